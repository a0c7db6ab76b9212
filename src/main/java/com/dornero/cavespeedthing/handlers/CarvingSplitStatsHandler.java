/*
 * Accumulates timing totals for carving work that either ran in one piece (fallback) or was split
 * across threads (parallel), keyed by a site string the caller chooses. Both record methods always
 * update the atomic counters for their site. A per-call line, and a summary of averages every 2000
 * calls per site, are printed only while the carving-stats logging flag is on. Counters are shared
 * by all threads and are never reset, so averages cover every call since startup.
 */
package com.dornero.cavespeedthing.handlers;

import com.dornero.cavespeedthing.CaveSpeedThing;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CarvingSplitStatsHandler {

  /**
   * A site's summary prints when its combined parallel plus fallback count is an exact multiple of
   * this, e.g. at 2000, 4000 or 6000 calls.
   */
  private static final int SUMMARY_INTERVAL = 2_000;
  /**
   * A concurrent map lets worker threads add new sites at the same time, and computeIfAbsent
   * creates a SiteStats only once per key.
   */
  private static final ConcurrentHashMap<String, SiteStats> sites = new ConcurrentHashMap<>();

  private CarvingSplitStatsHandler() {}

  private static SiteStats siteFor(String site) {
    return sites.computeIfAbsent(site, k -> new SiteStats());
  }

  public static void recordFallback(String site, int totalTasks, long computeNanos) {
    SiteStats stats = siteFor(site);
    stats.fallbackCalls.incrementAndGet();
    stats.fallbackComputeNanos.addAndGet(computeNanos);

    if (ForgeConfigHandler.server.logging.logCarvingSplitStats) {
      CaveSpeedThing.LOGGER.info(
          String.format(
              "Carving split [%s]: tasks=%d splits=1 parallel=false compute=%.3fms wait=0.000ms",
              site, totalTasks, computeNanos / 1_000_000.0));
      // The summary check sits inside the logging branch, so no summary prints while the flag is
      // off, even though the counts keep growing.
      maybeLogSummary(site, stats);
    }
  }

  public static void recordParallel(
      String site, int totalTasks, int splits, long computeNanos, long waitNanos) {
    SiteStats stats = siteFor(site);
    stats.parallelCalls.incrementAndGet();
    stats.parallelComputeNanos.addAndGet(computeNanos);
    stats.parallelWaitNanos.addAndGet(waitNanos);

    if (ForgeConfigHandler.server.logging.logCarvingSplitStats) {
      CaveSpeedThing.LOGGER.info(
          String.format(
              "Carving split [%s]: tasks=%d splits=%d parallel=true compute=%.3fms wait=%.3fms",
              site,
              totalTasks,
              splits,
              computeNanos / 1_000_000.0,
              waitNanos / 1_000_000.0));
      maybeLogSummary(site, stats);
    }
  }

  /**
   * Each average divides a nanosecond total by its call count and converts to milliseconds:
   * 30,000,000 ns over 10 calls gives 3.000ms. A zero count yields 0.0 instead of dividing by
   * zero.
   */
  private static void maybeLogSummary(String site, SiteStats stats) {
    long total = stats.parallelCalls.get() + stats.fallbackCalls.get();
    if (total == 0 || total % SUMMARY_INTERVAL != 0) return;

    long pCalls = stats.parallelCalls.get();
    long fCalls = stats.fallbackCalls.get();
    double avgParallelCompute =
        pCalls > 0 ? (double) stats.parallelComputeNanos.get() / pCalls / 1_000_000.0 : 0.0;
    double avgParallelWait =
        pCalls > 0 ? (double) stats.parallelWaitNanos.get() / pCalls / 1_000_000.0 : 0.0;
    double avgFallbackCompute =
        fCalls > 0 ? (double) stats.fallbackComputeNanos.get() / fCalls / 1_000_000.0 : 0.0;

    CaveSpeedThing.LOGGER.info(
        String.format(
            "Carving split summary [%s]: parallel=%d fallback=%d avgParallelCompute=%.3fms avgParallelWait=%.3fms avgParallelTotal=%.3fms avgFallbackCompute=%.3fms",
            site,
            pCalls,
            fCalls,
            avgParallelCompute,
            avgParallelWait,
            avgParallelCompute + avgParallelWait,
            avgFallbackCompute));
  }

  private static final class SiteStats {
    private final AtomicLong parallelCalls = new AtomicLong();
    private final AtomicLong fallbackCalls = new AtomicLong();
    private final AtomicLong parallelComputeNanos = new AtomicLong();
    private final AtomicLong parallelWaitNanos = new AtomicLong();
    private final AtomicLong fallbackComputeNanos = new AtomicLong();
  }
}
