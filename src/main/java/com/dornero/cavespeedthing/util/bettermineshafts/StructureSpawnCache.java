package com.dornero.cavespeedthing.util.bettermineshafts;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import net.minecraft.world.World;

/**
 * Chunk-level spawn-check result cache for BetterMineshafts, reset when the world changes.
 *
 * <p><b>Bounds:</b> caps at {@link #MAX_CAPACITY}; when full, wipes entirely.
 */
public final class StructureSpawnCache {

    private StructureSpawnCache() {
    }

    private static final int INITIAL_CAPACITY = 1 << 12;
    private static final int MAX_CAPACITY = 1 << 16;

    /** Sentinel for "not cached in this world". Must stay distinct from both 0 and 1. */
    public static final byte UNCACHED = -1;
    public static final byte SPAWN_FALSE = 0;
    public static final byte SPAWN_TRUE = 1;

    private static final Long2ByteOpenHashMap CACHE = makeCache();

    private static Long2ByteOpenHashMap makeCache() {
        final Long2ByteOpenHashMap map = new Long2ByteOpenHashMap(INITIAL_CAPACITY);
        // Missing keys return UNCACHED, so get() needs no containsKey check.
        map.defaultReturnValue(UNCACHED);
        return map;
    }

    /**
     * Compared by reference, as a world of another save can have the same dimension id. Starting
     * at null makes the first get or put adopt its world. The cache is empty at that point anyway.
     */
    private static World lastWorld;

    private static long totalCalls;
    private static long cacheHits;

    /** @return {@link #UNCACHED}, {@link #SPAWN_FALSE}, or {@link #SPAWN_TRUE}. */
    public static byte get(final World world, final int chunkX, final int chunkZ) {
        // Keys carry no world identity, so only one world's results live here, and alternating
        // worlds clears it on every switch.
        if (world != lastWorld) {
            lastWorld = world;
            CACHE.clear();
            totalCalls = 0;
            cacheHits = 0;
        }
        totalCalls++;

        final byte cached = CACHE.get(key(chunkX, chunkZ));
        if (cached == UNCACHED) {
            maybeLogStats();
            return UNCACHED;
        }
        cacheHits++;
        maybeLogStats();
        return cached;
    }

    public static void put(final World world, final int chunkX, final int chunkZ,
                           final boolean result) {
        // This repeats the reset in get(), so a put from a new world never lands among the
        // previous world's results.
        if (world != lastWorld) {
            lastWorld = world;
            CACHE.clear();
            totalCalls = 0;
            cacheHits = 0;
        }
        // Clears even when the key already exists, so overwriting at capacity also wipes
        // everything.
        if (CACHE.size() >= MAX_CAPACITY) {
            CACHE.clear();
        }
        CACHE.put(key(chunkX, chunkZ), result ? SPAWN_TRUE : SPAWN_FALSE);
    }

    private static long key(final int chunkX, final int chunkZ) {
        return (chunkX & 0xFFFF_FFFFL) | ((chunkZ & 0xFFFF_FFFFL) << 32);
    }

    private static void maybeLogStats() {
        if (!ForgeConfigHandler.server.logging.logSpawnCacheStats) {
            return;
        }
        // Logs on every 100,000th get since the last reset. Puts do not advance the count.
        if (totalCalls % 100_000 != 0) {
            return;
        }
        final double hitRate = totalCalls == 0 ? 0.0 : 100.0 * cacheHits / totalCalls;
        CaveSpeedThing.LOGGER.info(
                "StructureSpawnCache: {} calls, {} cache hits ({}%), {} entries cached",
                totalCalls, cacheHits, (int) (hitRate * 10) / 10.0, CACHE.size());
    }
}
