/*
 * Keeps one process-wide set of atomic totals for noise splitting, split into fallback and
 * parallel calls, and updates them on every record call. While the noise-split logging flag is on,
 * each call also prints a line, and every 5000 combined calls a summary of averages is printed.
 * The totals are shared by all threads and never reset.
 */
package com.dornero.cavespeedthing.handlers;

import com.dornero.cavespeedthing.CaveSpeedThing;

import java.util.concurrent.atomic.AtomicLong;

public final class NoiseSplitStatsHandler {

  private static final int SUMMARY_INTERVAL = 5_000;

  /**
   * These static counters are shared across all generating threads, so each update uses atomic
   * increments or adds.
   */
  private static final AtomicLong parallelCalls = new AtomicLong();
  private static final AtomicLong fallbackCalls = new AtomicLong();
  private static final AtomicLong parallelComputeNanos = new AtomicLong();
  private static final AtomicLong parallelWaitNanos = new AtomicLong();
  private static final AtomicLong fallbackComputeNanos = new AtomicLong();

  private NoiseSplitStatsHandler() {}

  public static void recordFallback(long workload, long computeNanos) {
    fallbackCalls.incrementAndGet();
    fallbackComputeNanos.addAndGet(computeNanos);

    if (ForgeConfigHandler.server.logging.logNoiseSplitStats) {
      CaveSpeedThing.LOGGER.info(
          String.format(
              "Noise split: work=%d splits=1 parallel=false compute=%.3fms wait=0.000ms",
              workload, computeNanos / 1_000_000.0));
      maybeLogSummary();
    }
  }

  public static void recordParallel(
      long workload, int octaves, int splits, long computeNanos, long waitNanos) {
    parallelCalls.incrementAndGet();
    parallelComputeNanos.addAndGet(computeNanos);
    parallelWaitNanos.addAndGet(waitNanos);

    if (ForgeConfigHandler.server.logging.logNoiseSplitStats) {
      // This is computed only for the log line: the ceiling of octaves over splits, but at least
      // 1. For example, 10 octaves in 3 splits logs 4 per split, and a split count of zero logs
      // all octaves as one split.
      int octavesPerSplit =
          splits > 0 ? Math.max(1, (octaves + splits - 1) / splits) : octaves;
      CaveSpeedThing.LOGGER.info(
          String.format(
              "Noise split: work=%d octaves=%d splits=%d octavesPerSplit=%d parallel=true compute=%.3fms wait=%.3fms",
              workload,
              octaves,
              splits,
              octavesPerSplit,
              computeNanos / 1_000_000.0,
              waitNanos / 1_000_000.0));
      maybeLogSummary();
    }
  }

  /**
   * The summary fires only when the combined count is a multiple of 5000. For example, 1000
   * parallel calls totalling 2,000,000,000 ns of compute give avgParallelCompute 2.000ms, and a
   * type with zero calls reports 0.0.
   */
  private static void maybeLogSummary() {
    long total = parallelCalls.get() + fallbackCalls.get();
    if (total == 0 || total % SUMMARY_INTERVAL != 0) return;

    long pCalls = parallelCalls.get();
    long fCalls = fallbackCalls.get();
    double avgParallelCompute =
        pCalls > 0 ? (double) parallelComputeNanos.get() / pCalls / 1_000_000.0 : 0.0;
    double avgParallelWait =
        pCalls > 0 ? (double) parallelWaitNanos.get() / pCalls / 1_000_000.0 : 0.0;
    double avgFallbackCompute =
        fCalls > 0 ? (double) fallbackComputeNanos.get() / fCalls / 1_000_000.0 : 0.0;

    CaveSpeedThing.LOGGER.info(
        String.format(
            "Noise split summary: parallel=%d fallback=%d avgParallelCompute=%.3fms avgParallelWait=%.3fms avgFallbackCompute=%.3fms",
            pCalls, fCalls, avgParallelCompute, avgParallelWait, avgFallbackCompute));
  }
}
