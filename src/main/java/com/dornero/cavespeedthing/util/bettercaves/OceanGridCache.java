/*
 * Marks each block of a chunk, plus a 2-block margin, as ocean or not, and shares the grids across
 * threads in one map keyed by dimension and chunk. getCacheForChunk drops a dimension's grids when
 * a new World object appears for its id. It then returns a stored grid, or builds one via
 * populate, which reads the biome provider's area and memoizes the dictionary test per biome.
 * CacheData answers point, neighbourhood and ring-distance queries on the grid.
 */
package com.dornero.cavespeedthing.util.bettercaves;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.util.EnumFacing;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeProvider;
import net.minecraftforge.common.BiomeDictionary;

/**
 * Per-chunk cache of a 20x20 ocean/non-ocean biome grid.
 *
 * <p>The cache packs dimension and chunk coordinates into one {@code long} key, stores a
 * compact boolean grid, and uses direct-array lookups for the smoothing/search helpers.
 */
public final class OceanGridCache {

    private OceanGridCache() {
    }

    /**
     * 16 chunk blocks plus a 2-block margin per side, so lookups may reach 2 blocks past a chunk
     * edge.
     */
    private static final int SIZE = 20;
    /**
     * Entry count above which a miss wipes the grid map.
     */
    private static final int CACHE_RESET_THRESHOLD = 50_000;

    private static final ConcurrentHashMap<Long, CacheData> CACHE =
            new ConcurrentHashMap<>(1 << 15);

    /** The world whose grids each dimension id holds, compared by reference. */
    private static final ConcurrentHashMap<Integer, World> WORLDS = new ConcurrentHashMap<>();

    private static final ConcurrentHashMap<Biome, Boolean> OCEAN_BIOME_CACHE =
            new ConcurrentHashMap<>(64);

    private static final AtomicLong totalCalls = new AtomicLong();
    private static final AtomicLong cacheHits = new AtomicLong();
    private static final AtomicLong missCount = new AtomicLong();

    /**
     * Two threads missing the same key may both build a grid, but putIfAbsent makes both return
     * the first one stored.
     */
    public static CacheData getCacheForChunk(final World world, final int chunkX,
                                             final int chunkZ) {
        final int dimension = world.field_73011_w.getDimension();
        // A world of another save can have the same dimension id, so a new world drops the grids
        // of the one before it.
        if (WORLDS.get(dimension) != world && WORLDS.put(dimension, world) != world) {
            clearDimension(dimension);
        }
        final long key = packKey(dimension, chunkX, chunkZ);
        final CacheData cached = CACHE.get(key);

        // Calls and hits are counted only while this is on; the logged miss figure is calls minus
        // hits.
        if (ForgeConfigHandler.server.logging.logOceanGridCacheStats) {
            final long total = totalCalls.incrementAndGet();
            if (cached != null) {
                cacheHits.incrementAndGet();
            }
            maybeLogStats(total);
        }

        if (cached != null) {
            return cached;
        }

        final long misses = missCount.incrementAndGet();
        // Check the size only on every 1024th miss.
        if ((misses & 1023) == 0 && CACHE.mappingCount() > CACHE_RESET_THRESHOLD) {
            // Best-effort cleanup only.
            CACHE.clear();
        }

        final CacheData created = populate(world, chunkX, chunkZ);
        final CacheData existing = CACHE.putIfAbsent(key, created);
        return existing != null ? existing : created;
    }

    /**
     * Dimension goes in bits 48-63, chunk X in 24-47 and chunk Z in 0-23; masking keeps a negative
     * value's sign bits out of the other fields, so dimension -1 becomes 0xFFFF.
     */
    private static long packKey(final int dimensionId, final int chunkX, final int chunkZ) {
        return ((dimensionId & 0xFFFFL) << 48)
                | ((chunkX & 0xFFFFFFL) << 24)
                | (chunkZ & 0xFFFFFFL);
    }

    public static void clear() {
        CACHE.clear();
        OCEAN_BIOME_CACHE.clear();
        totalCalls.set(0L);
        cacheHits.set(0L);
        missCount.set(0L);
    }

    /**
     * Matches the top 16 bits, the dimension field of packKey.
     */
    public static void clearDimension(final int dimensionId) {
        final long dimensionBits = (dimensionId & 0xFFFFL) << 48;
        CACHE.keySet().removeIf(key -> (key & 0xFFFF_0000_0000_0000L) == dimensionBits);
    }

    /**
     * Fill the 20x20 ocean grid, offset by -2 blocks from the chunk's block origin.
     */
    private static CacheData populate(final World world, final int chunkX, final int chunkZ) {
        // The grid starts 2 blocks west and north of the chunk origin: chunk 1 gives baseX 14, so
        // grid column 2 is block x 16.
        final int baseX = chunkX * 16 - 2;
        final int baseZ = chunkZ * 16 - 2;

        final Biome[] biomeBuffer = new Biome[SIZE * SIZE];
        final BiomeProvider provider = world.func_72959_q();
        provider.func_76931_a(biomeBuffer, baseX, baseZ, SIZE, SIZE, true);

        final boolean[] grid = new boolean[SIZE * SIZE];
        for (int gx = 0; gx < SIZE; gx++) {
            for (int gz = 0; gz < SIZE; gz++) {
                // The buffer is read with x varying fastest, while index stores grid with z
                // varying fastest.
                final Biome biome = biomeBuffer[gz * SIZE + gx];
                grid[index(gx, gz)] = isOceanBiome(biome);
            }
        }
        return new CacheData(grid);
    }

    /**
     * False results are stored too, so each biome normally needs one dictionary query.
     */
    private static boolean isOceanBiome(final Biome biome) {
        final Boolean cached = OCEAN_BIOME_CACHE.get(biome);
        if (cached != null) {
            return cached;
        }
        final boolean value = BiomeDictionary.hasType(biome, BiomeDictionary.Type.OCEAN);
        OCEAN_BIOME_CACHE.put(biome, value);
        return value;
    }

    /**
     * Cell (3, 5) is at 3 * 20 + 5 = 65; there is no bounds check.
     */
    private static int index(final int x, final int z) {
        return x * SIZE + z;
    }

    private static void maybeLogStats(final long total) {
        if (total == 0 || total % 5_000L != 0) {
            return;
        }
        final long hits = cacheHits.get();
        final double hitRate = total == 0 ? 0.0 : (100.0 * hits) / total;
        CaveSpeedThing.LOGGER.info(String.format(
                "OceanGridCache: %d calls, %d hits, %d misses (%.1f%% hit rate), %d entries cached",
                total, hits, total - hits, hitRate, CACHE.mappingCount()));
    }

    /**
     * Ocean classification of the 20x20 grid. Local chunk coordinates are stored shifted by +2.
     */
    public static final class CacheData {
        private final boolean[] grid;

        private CacheData(final boolean[] grid) {
            this.grid = grid;
        }

        /**
         * The offset is added to the chunk-local coordinate after the +2 shift, so localX +
         * offsetX must lie in -2..17.
         */
        public boolean isOcean(final int localX, final int localZ, final int offsetX, final int offsetZ) {
            return grid[index(localX + 2 + offsetX, localZ + 2 + offsetZ)];
        }

        /**
         * Fraction of cells within radius 2 whose ocean state matches the target.
         */
        public float calculateSmoothAmpFactor(final int localX, final int localZ, final boolean targetIsOcean) {
            // The 5x5 block around the cell, itself included, gives total 25, and 10 matches
            // return 0.4; the reach of 2 uses the whole margin, so localX and localZ must be
            // 0..15.
            final int radius = 2;
            int total = 0;
            int count = 0;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    total++;
                    final boolean isOcean = grid[index(localX + 2 + dx, localZ + 2 + dz)];
                    if (isOcean == targetIsOcean) {
                        count++;
                    }
                }
            }
            return (float) count / total;
        }

        /**
         * Searches outward ring by ring for the nearest cell matching the target state and returns its
         * distance divided by {@code 2 * radius}, or 1 if none is found.
         */
        public float ringSearchDistanceFactor(final int localX, final int localZ, final int radius,
                                              final boolean targetIsOcean) {
            // Ring i holds cells whose larger offset is i, and j steps from the side's midpoint to
            // its corner; offsets reach radius per axis, so only radius up to 2 stays in the grid;
            // with radius 2, a match at i 1, j 0 returns 1 / 4.
            for (int i = 1; i <= radius; i++) {
                for (int j = 0; j <= i; j++) {
                    for (final EnumFacing direction : EnumFacing.Plane.HORIZONTAL) {
                        final EnumFacing cw = direction.func_176746_e();

                        int dx = direction.func_82601_c() * i + cw.func_82601_c() * j;
                        int dz = direction.func_82599_e() * i + cw.func_82599_e() * j;
                        if (isOcean(localX, localZ, dx, dz) == targetIsOcean) {
                            return (float) (i + j) / (2 * radius);
                        }

                        // At j == 0 the counterclockwise cell is the midpoint already tested, and
                        // at j == i it is the clockwise corner of the direction counterclockwise
                        // from this one, so it is skipped.
                        if (j != 0 && i != j) {
                            final EnumFacing ccw = direction.func_176735_f();
                            dx = direction.func_82601_c() * i + ccw.func_82601_c() * j;
                            dz = direction.func_82599_e() * i + ccw.func_82599_e() * j;
                            if (isOcean(localX, localZ, dx, dz) == targetIsOcean) {
                                return (float) (i + j) / (2 * radius);
                            }
                        }
                    }
                }
            }
            return 1F;
        }
    }
}
