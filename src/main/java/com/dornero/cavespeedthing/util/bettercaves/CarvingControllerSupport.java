package com.dornero.cavespeedthing.util.bettercaves;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.handlers.CarvingSplitStatsHandler;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;
import com.dornero.cavespeedthing.handlers.ThreadHandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.apache.logging.log4j.Level;

/**
 * What the cave and cavern controller mixins share: the concurrency diagnostics around a chunk,
 * and the split of its sub-chunk gathering tasks with their stats.
 */
public final class CarvingControllerSupport {

    /**
     * Columns per sub-chunk side, matching the interpolation coefficients of the noise cube.
     */
    public static final int SUB_CHUNK = 4;
    public static final int SUB_CHUNKS = (16 / SUB_CHUNK) * (16 / SUB_CHUNK);

    // One-time logs, once per site.
    private static final Set<String> loggedActive = ConcurrentHashMap.newKeySet();
    private static final Set<String> loggedReentrancy = ConcurrentHashMap.newKeySet();

    private CarvingControllerSupport() {}

    /**
     * Carves a chunk with the controller's shared data. With concurrency diagnostics on, an entry
     * while another call on the same controller holds inProgress is logged once per site and
     * carves with its own data.
     */
    public static void carveChunk(String site, AtomicBoolean inProgress, ChunkCarvingData shared, Consumer<ChunkCarvingData> carve) {
        if (!ForgeConfigHandler.server.enableConcurrencyDiagnostics) {
            carve.accept(shared);
            return;
        }
        if (loggedActive.add(site)) {
            CaveSpeedThing.LOGGER.info("CaveSpeedThing: " + site + "Mixin is active and firing.");
        }
        if (!inProgress.compareAndSet(false, true)) {
            if (loggedReentrancy.add(site)) {
                CaveSpeedThing.LOGGER.log(Level.WARN,
                    "CaveSpeedThing: " + site + ".carveChunk() was re-entered concurrently on the same controller. "
                        + "This should never happen under normal Forge/vanilla world generation - the concurrent chunk is carved "
                        + "with its own column data. If you see this warning, some other mod is likely generating chunks concurrently "
                        + "for this dimension (e.g. a chunk pregenerator); please report it.");
            }
            carve.accept(new ChunkCarvingData());
            return;
        }
        // The finally clears the flag even if carving throws, so one failure does not make every
        // later call look like a re-entry.
        try {
            carve.accept(shared);
        }
        finally {
            inProgress.set(false);
        }
    }

    /**
     * Runs the sub-chunk tasks, split across the pool when 'Enable Parallel Cave/Cavern Carving' is
     * on, and records the call under site.
     */
    public static void gather(String site, IntConsumer subChunkTask) {
        ThreadHandler.SplitStats stats = new ThreadHandler.SplitStats();
        // With parallel carving off, a threshold no call reaches keeps every task inline, and the
        // stats record a fallback.
        ThreadHandler.runSplitInline(
            SUB_CHUNKS,
            ForgeConfigHandler.server.carvingParallelEnabled ? 2 : Integer.MAX_VALUE,
            4,
            ForgeConfigHandler.server.carvingMaxShares,
            subChunkTask,
            stats);
        if (stats.parallelChosen) {
            CarvingSplitStatsHandler.recordParallel(site, SUB_CHUNKS, stats.splitCount, stats.computeNanos, stats.waitNanos);
        } else {
            CarvingSplitStatsHandler.recordFallback(site, SUB_CHUNKS, stats.computeNanos);
        }
    }
}
