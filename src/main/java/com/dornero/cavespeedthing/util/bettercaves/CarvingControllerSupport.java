package com.dornero.cavespeedthing.util.bettercaves;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.handlers.CarvingSplitStatsHandler;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;
import com.dornero.cavespeedthing.handlers.ThreadHandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.BiomeDictionary;

import org.apache.logging.log4j.Level;

/**
 * What the cave and cavern controller mixins share: the concurrency diagnostics around a chunk,
 * the split of its sub-chunk gathering tasks with their stats, and the gathering itself.
 */
public final class CarvingControllerSupport {

    /**
     * Columns per sub-chunk side, matching the interpolation coefficients of the noise cube.
     */
    public static final int SUB_CHUNK = 4;
    public static final int SUB_CHUNKS = (16 / SUB_CHUNK) * (16 / SUB_CHUNK);
    /**
     * Noise rows start at 1; y 0 is never carved.
     */
    private static final int MIN_Y = 1;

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

    /**
     * Looks up each column's flooded flag on the calling thread, in the order the sub-chunks are
     * gathered inline.
     */
    public static boolean[] floodedColumns(World world, int chunkX, int chunkZ, boolean floodedUnderground) {
        boolean[] flooded = new boolean[ChunkCarvingData.SIZE];
        for (int subChunk = 0; floodedUnderground && subChunk < SUB_CHUNKS; subChunk++) {
            int offsetX = (subChunk % (16 / SUB_CHUNK)) * SUB_CHUNK;
            int offsetZ = (subChunk / (16 / SUB_CHUNK)) * SUB_CHUNK;
            for (int x = offsetX; x < offsetX + SUB_CHUNK; x++) {
                for (int z = offsetZ; z < offsetZ + SUB_CHUNK; z++) {
                    flooded[ChunkCarvingData.index(x, z)] = FastBiomeTypeCache.hasType(
                        FastBiomeCache.getBiome(world, new BlockPos(chunkX * 16 + x, 0, chunkZ * 16 + z)), BiomeDictionary.Type.OCEAN);
                }
            }
        }
        return flooded;
    }

    /**
     * Stores every column of one sub-chunk. Each carver chosen in it interpolates one noise cube up
     * to the sub-chunk's highest surface; cube columns no column takes go back to the pool. With an
     * ocean grid (caverns) each column also gets its smoothAmp.
     */
    public static void gatherSubChunk(ChunkCarvingData data, int subChunk, int chunkX, int chunkZ,
                                      int[][] surfaceAltitudes, IBlockState[][] liquidBlocks, boolean[] flooded,
                                      IntBinaryOperator carverIndexAt, IntFunction<CaveNoiseGenerator> generators, int carverCount,
                                      OceanGridCache.CacheData oceanGrid) {
        int offsetX = (subChunk % (16 / SUB_CHUNK)) * SUB_CHUNK;
        int offsetZ = (subChunk / (16 / SUB_CHUNK)) * SUB_CHUNK;
        int minX = chunkX * 16 + offsetX;
        int minZ = chunkZ * 16 + offsetZ;

        int maxSurface = 0;
        for (int x = 0; x < SUB_CHUNK; x++) {
            for (int z = 0; z < SUB_CHUNK; z++) {
                maxSurface = Math.max(maxSurface, surfaceAltitudes[offsetX + x][offsetZ + z]);
            }
        }
        maxSurface = Math.min(maxSurface, 255);

        CaveNoiseGrid[] cubes = new CaveNoiseGrid[carverCount];
        for (int x = 0; x < SUB_CHUNK; x++) {
            for (int z = 0; z < SUB_CHUNK; z++) {
                int localX = offsetX + x;
                int localZ = offsetZ + z;
                int carverIndex = carverIndexAt.applyAsInt(minX + x, minZ + z);
                if (cubes[carverIndex] == null) {
                    cubes[carverIndex] = generators.apply(carverIndex)
                        .interpolateNoiseCube(minX, minZ, minX + SUB_CHUNK - 1, minZ + SUB_CHUNK - 1, MIN_Y, maxSurface);
                }
                CaveNoiseColumn noise = cubes[carverIndex].getArray(x)[z];
                cubes[carverIndex].getArray(x)[z] = null;

                if (oceanGrid == null) {
                    data.store(localX, localZ, carverIndex, surfaceAltitudes[localX][localZ], noise, liquidBlocks[localX][localZ],
                        flooded[ChunkCarvingData.index(localX, localZ)]);
                } else {
                    data.store(localX, localZ, carverIndex, surfaceAltitudes[localX][localZ],
                        oceanGrid.calculateSmoothAmpFactor(localX, localZ, false), noise, liquidBlocks[localX][localZ],
                        flooded[ChunkCarvingData.index(localX, localZ)]);
                }
            }
        }

        for (int carverIndex = 0; carverIndex < carverCount; carverIndex++) {
            if (cubes[carverIndex] == null) continue;
            for (int x = 0; x < SUB_CHUNK; x++) {
                for (int z = 0; z < SUB_CHUNK; z++) {
                    generators.apply(carverIndex).getColumnPool().release(cubes[carverIndex].getArray(x)[z]);
                }
            }
        }
    }
}
