/*
 * Splits a range of integer task indices into contiguous shares. All but the last share run on a
 * lazily created shared ForkJoinPool, the last runs on the calling thread, and then the pool
 * shares are joined. Small ranges, an undersized pool or a single share fall back to running every
 * index inline in order. The shorter overloads fill in defaults (threshold 32, oversplit 4, no
 * share cap, no stats) and all end in the six-argument version. If the caller passes a SplitStats,
 * that version records whether splitting happened and how long computing and waiting took.
 */
package com.dornero.cavespeedthing.handlers;

import com.dornero.cavespeedthing.CaveSpeedThing;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;

public class ThreadHandler {

  /**
   * The field is volatile so that the double-checked lazy init in getCarvingPool publishes a fully
   * built pool to other threads.
   */
  private static volatile ForkJoinPool carvingPool = null;

  /**
   * Calling this creates the pool if it does not exist yet.
   */
  public static int getPoolSize() {
    return getCarvingPool().getParallelism();
  }

  public static ForkJoinPool getCarvingPool() {

    ForkJoinPool local = carvingPool;
    // The second read under the lock stops two threads that both saw null from each creating a
    // pool.
    if (local == null) {
      synchronized (ThreadHandler.class) {
        local = carvingPool;
        if (local == null) {
          // One worker fewer than the available logical cores, at least one.
          int parallelism = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
          local = new ForkJoinPool(parallelism);
          carvingPool = local;
        }
      }
    }
    return local;
  }

  public static void runSplitInline(int totalTasks, IntConsumer taskRunner) {
    runSplitInline(totalTasks, 32, 4, taskRunner);
  }

  public static void runSplitInline(
      int totalTasks, int minParallelThreshold, IntConsumer taskRunner) {
    runSplitInline(totalTasks, minParallelThreshold, 4, taskRunner, null);
  }

  public static void runSplitInline(
      int totalTasks, int minParallelThreshold, IntConsumer taskRunner, SplitStats stats) {
    runSplitInline(totalTasks, minParallelThreshold, 4, taskRunner, stats);
  }

  public static void runSplitInline(
      int totalTasks, int minParallelThreshold, int oversplitFactor, IntConsumer taskRunner) {
    runSplitInline(totalTasks, minParallelThreshold, oversplitFactor, taskRunner, null);
  }

  /**
   * This flag keeps the too-small-pool message to one log line for the JVM, even when many threads
   * reach that path.
   */
  private static final AtomicBoolean loggedPoolSizeGate = new AtomicBoolean(false);

  public static void runSplitInline(
      int totalTasks,
      int minParallelThreshold,
      int oversplitFactor,
      IntConsumer taskRunner,
      SplitStats stats) {
    runSplitInline(
        totalTasks,
        minParallelThreshold,
        oversplitFactor,
        Integer.MAX_VALUE,
        taskRunner,
        stats);
  }

  // maxShares caps the number of parallel shares a call is split into,
  // in addition to parallelism * oversplitFactor.
  public static void runSplitInline(
      int totalTasks,
      int minParallelThreshold,
      int oversplitFactor,
      int maxShares,
      IntConsumer taskRunner,
      SplitStats stats) {
    if (totalTasks <= 0) {
      return;
    }

    // With the default threshold of 32, a call with 20 indices stays inline. The noise path passes
    // 2, so it splits whenever it has at least two indices.
    if (totalTasks < minParallelThreshold) {
      runInline(totalTasks, taskRunner, stats);
      return;
    }

    ForkJoinPool pool = getCarvingPool();

    // Splitting is disabled when threadPoolMinimumSize is higher than the pool's parallelism.
    int required = ForgeConfigHandler.server.threadPoolMinimumSize;
    if (pool.getParallelism() < required) {
      if (loggedPoolSizeGate.compareAndSet(false, true)) {
        CaveSpeedThing.LOGGER.info(
            String.format(
                "CaveSpeedThing: parallel task splitting disabled - carving pool size (%d, from availableProcessors()-1) is below 'Minimum CPU Threads' (%d). All runSplitInline callers (noise, cave/cavern carving) will run single-threaded until this box has more cores or that config value is lowered.",
                pool.getParallelism(), required));
      }
      runInline(totalTasks, taskRunner, stats);
      return;
    }

    int factor = Math.max(1, oversplitFactor);
    int cap = Math.max(1, maxShares);
    // Example: parallelism 7, factor 4, cap 8 and 30 tasks give min(28, 8, 30) = 8 shares. Shares
    // never outnumber tasks, so each share gets at least one index.
    int shares = Math.min(Math.min(pool.getParallelism() * factor, cap), totalTasks);

    if (shares <= 1) {
      runInline(totalTasks, taskRunner, stats);
      return;
    }

    // Indices are dealt out as evenly as possible. With 30 tasks over 8 shares, base is 3 and
    // extra is 6, so shares 0 to 5 get 4 indices and shares 6 and 7 get 3, covering 0 to 29 with
    // no gaps.
    int base = totalTasks / shares;
    int extra = totalTasks % shares;

    // The array is one shorter than the share count because the final share runs on this thread,
    // not in the pool.
    ForkJoinTask<?>[] tasks = new ForkJoinTask<?>[shares - 1];
    int index = 0;

    long computeStart = stats != null ? System.nanoTime() : 0L;

    for (int share = 0; share < shares; share++) {
      int count = base + (share < extra ? 1 : 0);
      int start = index;
      int end = index + count;
      index = end;

      if (share == shares - 1) {
        // Run the last share on the calling thread.
        for (int i = start; i < end; i++) {
          taskRunner.accept(i);
        }
      } else {
        tasks[share] =
            pool.submit(
                () -> {
                  for (int i = start; i < end; i++) {
                    taskRunner.accept(i);
                  }
                });
      }
    }

    // computeNanos covers submitting the pool shares and running the caller's share. waitNanos is
    // the time spent blocked in join for the pool shares.
    long waitStart = stats != null ? System.nanoTime() : 0L;

    for (ForkJoinTask<?> task : tasks) {
      // join passes an exception thrown by taskRunner inside that share on to the caller of
      // runSplitInline.
      task.join();
    }

    if (stats != null) {
      stats.parallelChosen = true;
      stats.splitCount = shares;
      stats.computeNanos = waitStart - computeStart;
      stats.waitNanos = System.nanoTime() - waitStart;
    }
  }

  /**
   * Runs indices 0 to totalTasks-1 in order on the current thread and records one split with zero
   * wait time.
   */
  private static void runInline(int totalTasks, IntConsumer taskRunner, SplitStats stats) {
    long start = stats != null ? System.nanoTime() : 0L;
    for (int i = 0; i < totalTasks; i++) {
      taskRunner.accept(i);
    }
    if (stats != null) {
      stats.parallelChosen = false;
      stats.splitCount = 1;
      stats.computeNanos = System.nanoTime() - start;
      stats.waitNanos = 0L;
    }
  }

  /**
   * runSplitInline writes these fields on the calling thread just before it returns, so the caller
   * can read them after the call.
   */
  public static final class SplitStats {
    public boolean parallelChosen;
    public int splitCount;
    public long computeNanos;
    public long waitNanos;
  }
}
