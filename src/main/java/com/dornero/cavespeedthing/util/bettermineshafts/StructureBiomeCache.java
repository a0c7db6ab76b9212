package com.dornero.cavespeedthing.util.bettermineshafts;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;
import com.dornero.cavespeedthing.util.bettercaves.FastBiomeCache;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.ChunkProviderServer;

/**
 * Structure-biome cache used by the BetterMineshafts spawn checks.
 *
 * <p>Loaded chunks: the biome is served by {@link FastBiomeCache}.
 *
 * <p>Unloaded chunks: biomes are cached per 4x4-block cell. With
 * {@code mineshaftBiomeApproximationEnabled}, a miss fetches a whole aligned square of cells
 * ({@code mineshaftBiomePrefetchChunks} chunks per side, at most {@link #MAX_PREFETCH_CELLS} cells)
 * from the biome provider at once; otherwise the provider is asked for the single position.
 * The whole cache is cleared when the world changes or when it reaches {@link #MAX_CAPACITY} entries.
 */
public final class StructureBiomeCache {

    private StructureBiomeCache() {
    }

    private static final int INITIAL_CAPACITY = 1 << 13;
    private static final int MAX_CAPACITY = 1 << 20;
    private static final int CELLS_PER_CHUNK = 4;
    private static final int MAX_PREFETCH_CELLS = 128;

    private static final Long2ObjectOpenHashMap<Biome> CACHE = new Long2ObjectOpenHashMap<>(INITIAL_CAPACITY);

    /**
     * Compared by reference: any other World instance clears the cache and all counters.
     */
    private static World lastWorld;

    private static long totalCalls;
    private static long cacheHits;
    private static long loadedChunkHits;
    private static long providerCalls;

    /**
     * Get the biome at {@code pos}, using the loaded-chunk path when available and falling back to the
     * cell cache when it is not.
     *
     * @param world the world to query
     * @param pos   the queried position (chunk derived internally)
     * @return the biome
     */
    public static Biome getBiome(final World world, final BlockPos pos) {
        if (world != lastWorld) {
            lastWorld = world;
            CACHE.clear();
            totalCalls = 0;
            cacheHits = 0;
            loadedChunkHits = 0;
            providerCalls = 0;
        }
        // Counted before branching, so every path below calls maybeLogStats exactly once.
        totalCalls++;

        final int cx = pos.func_177958_n() >> 4;
        final int cz = pos.func_177952_p() >> 4;
        Chunk chunk = null;
        if (world.func_72863_F() instanceof ChunkProviderServer) {
            chunk = ((ChunkProviderServer) world.func_72863_F()).func_186026_b(cx, cz);
        } else if (world.func_175667_e(pos)) {
            chunk = world.func_175726_f(pos);
        }

        // A non-null chunk takes the loaded path and never touches CACHE.
        if (chunk != null) {
            loadedChunkHits++;
            final Biome biome = FastBiomeCache.getBiome(world, pos);
            maybeLogStats();
            return biome;
        }

        // Unloaded chunk: look up by 4x4-block cell.
        final int bx = pos.func_177958_n() >> 2;
        final int bz = pos.func_177952_p() >> 2;
        // The shifts floor negatives, so blocks -4..-1 all map to cell -1. Each cell coordinate
        // gets 32 bits in the key, so distinct cells never collide.
        final long key = cacheKey(bx, bz);
        final Biome cached = CACHE.get(key);
        if (cached != null) {
            cacheHits++;
            maybeLogStats();
            return cached;
        }

        providerCalls++;
        // Checked before the fetch, so a prefetch can add up to 128 x 128 = 16,384 entries beyond
        // MAX_CAPACITY before the next clear.
        if (CACHE.size() >= MAX_CAPACITY) {
            CACHE.clear();
        }

        final Biome biome = ForgeConfigHandler.server.mineshaftBiomeApproximationEnabled
                ? getBiomeUnloadedFast(world, bx, bz)
                : world.func_72959_q().func_180631_a(pos);
        // The biome found for the first queried block is then served for its whole 4x4 cell.
        CACHE.put(key, biome);
        maybeLogStats();
        return biome;
    }

    private static Biome getBiomeUnloadedFast(final World world, final int bx, final int bz) {
        // Cells per side are clamped to 4..128. For example, 8 chunks give 32 cells, and 40 give
        // 160, capped at 128. A config value below 1 counts as 1.
        final int regionSize = Math.min(MAX_PREFETCH_CELLS,
                Math.max(1, ForgeConfigHandler.server.mineshaftBiomePrefetchChunks) * CELLS_PER_CHUNK);
        // floorDiv aligns negative cells to the same grid: bx -5 with regionSize 32 gives origin
        // -32, not 0.
        final int originBx = Math.floorDiv(bx, regionSize) * regionSize;
        final int originBz = Math.floorDiv(bz, regionSize) * regionSize;

        final Biome[] region = world.func_72959_q().func_76937_a(null, originBx, originBz, regionSize, regionSize);
        Biome requested = null;
        for (int dz = 0; dz < regionSize; dz++) {
            final int cellBz = originBz + dz;
            for (int dx = 0; dx < regionSize; dx++) {
                // Read x-fastest. Null entries are skipped and not cached.
                final Biome regionBiome = region[dx + dz * regionSize];
                if (regionBiome == null) {
                    continue;
                }
                final int cellBx = originBx + dx;
                if (cellBx == bx && cellBz == bz) {
                    requested = regionBiome;
                }
                CACHE.put(cacheKey(cellBx, cellBz), regionBiome);
            }
        }

        if (requested != null) {
            return requested;
        }

        // Fall back to a single lookup if the region did not yield the requested cell.
        return world.func_72959_q().func_180631_a(new BlockPos(bx << 2, 0, bz << 2));
    }

    private static long cacheKey(final int bx, final int bz) {
        return (bx & 0xFFFF_FFFFL) | ((bz & 0xFFFF_FFFFL) << 32);
    }

    /** Prints a one-line throughput summary every 5000 calls. */
    private static void maybeLogStats() {
        if (!ForgeConfigHandler.server.logging.logBiomeCacheStats) {
            return;
        }
        if (totalCalls % 5000 != 0) {
            return;
        }
        // Truncated to one decimal below, so 87.46 is logged as 87.4.
        final double hitRate = totalCalls == 0 ? 0.0 : 100.0 * (cacheHits + loadedChunkHits) / totalCalls;
        CaveSpeedThing.LOGGER.info(
                "StructureBiomeCache: {} calls, {} loaded-chunk hits, {} cache hits ({}% combined), {} provider calls, {} entries cached",
                totalCalls, loadedChunkHits, cacheHits, (int) (hitRate * 10) / 10.0, providerCalls, CACHE.size());
    }
}
