package com.dornero.cavespeedthing.mixin.bettercaves;

import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseColumn;
import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseGrid;
import com.dornero.cavespeedthing.util.bettercaves.CarvingControllerSupport;
import com.dornero.cavespeedthing.util.bettercaves.ChunkCarvingData;
import com.dornero.cavespeedthing.util.bettercaves.FastBiomeCache;
import com.dornero.cavespeedthing.util.bettercaves.FastBiomeTypeCache;
import com.dornero.cavespeedthing.util.bettercaves.ICavernCarver;
import com.dornero.cavespeedthing.util.bettercaves.OceanGridCache;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarver;
import com.yungnickyoung.minecraft.bettercaves.world.carver.controller.CavernCarverController;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraftforge.common.BiomeDictionary;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Replaces the controller's per-chunk carve with two phases: the columns' noise is gathered per
 * 4x4 sub-chunk, possibly in parallel, into a ChunkCarvingData; then every stored column is carved
 * on the calling thread through the array-based carver path.
 */
@Mixin(value = CavernCarverController.class)
public abstract class CavernCarverControllerMixin {
    @Shadow(remap = false) @Final private World world;
    @Shadow(remap = false) @Final private List<CavernCarver> carvers;
    @Shadow(remap = false) @Final private boolean isFloodedUndergroundEnabled;

    @Shadow(remap = false)
    public abstract int getCarverIndex(int blockX, int blockZ);

    @Unique private static final String cavespeedthing$SITE = "CavernCarverController";
    /**
     * Noise rows start at 1; y 0 is never carved.
     */
    @Unique private static final int cavespeedthing$MIN_Y = 1;

    @Unique private final AtomicBoolean cavespeedthing$inProgress = new AtomicBoolean(false);
    /**
     * Reused for every chunk of this controller; a concurrent entry gets its own instead.
     */
    @Unique private final ChunkCarvingData cavespeedthing$data = new ChunkCarvingData();

    /**
     * @reason Gathers noise columns in parallel and carves them through cavespeedthing$carveColumn.
     */
    @Overwrite(remap = false)
    public void carveChunk(ChunkPrimer primer, int chunkX, int chunkZ, int[][] surfaceAltitudes, IBlockState[][] liquidBlocks) {
        CarvingControllerSupport.carveChunk(cavespeedthing$SITE, cavespeedthing$inProgress, cavespeedthing$data,
            data -> cavespeedthing$carveChunk(data, primer, chunkX, chunkZ, surfaceAltitudes, liquidBlocks));
    }

    @Unique
    private void cavespeedthing$carveChunk(ChunkCarvingData data, ChunkPrimer primer, int chunkX, int chunkZ, int[][] surfaceAltitudes, IBlockState[][] liquidBlocks) {
        CarvingControllerSupport.gather(cavespeedthing$SITE,
            subChunk -> cavespeedthing$gatherSubChunk(data, subChunk, chunkX, chunkZ, surfaceAltitudes, liquidBlocks));

        // The carvers keep per-carver scratch arrays, so carving stays on one thread at a time.
        synchronized (this) {
            for (int index = 0; index < ChunkCarvingData.SIZE; index++) {
                if (!data.present[index]) continue;
                ICavernCarver carver = (ICavernCarver) carvers.get(data.carverIndex[index]);
                carver.cavespeedthing$carveColumn(primer, index & 15, index >> 4, data.topY[index], data.smoothAmp[index], data.noise[index], data.liquid[index], data.flooded[index]);
                carver.cavespeedthing$getCaveNoiseGenerator().getColumnPool().release(data.noise[index]);
            }
        }
        data.clear();
    }

    /**
     * Stores every column of one sub-chunk. Each carver chosen in it interpolates one noise cube up
     * to the sub-chunk's highest surface; cube columns no column takes go back to the pool.
     */
    @Unique
    private void cavespeedthing$gatherSubChunk(ChunkCarvingData data, int subChunk, int chunkX, int chunkZ, int[][] surfaceAltitudes, IBlockState[][] liquidBlocks) {
        int size = CarvingControllerSupport.SUB_CHUNK;
        int offsetX = (subChunk % (16 / size)) * size;
        int offsetZ = (subChunk / (16 / size)) * size;
        int minX = chunkX * 16 + offsetX;
        int minZ = chunkZ * 16 + offsetZ;

        int maxSurface = 0;
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                maxSurface = Math.max(maxSurface, surfaceAltitudes[offsetX + x][offsetZ + z]);
            }
        }
        maxSurface = Math.min(maxSurface, 255);

        // smoothAmp is the share of non-ocean cells around the column, so caverns fade out near
        // oceans.
        OceanGridCache.CacheData oceanGrid = OceanGridCache.getCacheForChunk(world, chunkX, chunkZ);
        CaveNoiseGrid[] cubes = new CaveNoiseGrid[carvers.size()];
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                int localX = offsetX + x;
                int localZ = offsetZ + z;
                int carverIndex = getCarverIndex(minX + x, minZ + z);
                if (cubes[carverIndex] == null) {
                    cubes[carverIndex] = ((ICavernCarver) carvers.get(carverIndex)).cavespeedthing$getCaveNoiseGenerator()
                        .interpolateNoiseCube(minX, minZ, minX + size - 1, minZ + size - 1, cavespeedthing$MIN_Y, maxSurface);
                }
                CaveNoiseColumn noise = cubes[carverIndex].getArray(x)[z];
                cubes[carverIndex].getArray(x)[z] = null;

                boolean flooded = isFloodedUndergroundEnabled && FastBiomeTypeCache.hasType(
                    FastBiomeCache.getBiome(world, new BlockPos(minX + x, 0, minZ + z)), BiomeDictionary.Type.OCEAN);
                data.store(localX, localZ, carverIndex, surfaceAltitudes[localX][localZ],
                    oceanGrid.calculateSmoothAmpFactor(localX, localZ, false), noise, liquidBlocks[localX][localZ], flooded);
            }
        }

        for (int carverIndex = 0; carverIndex < cubes.length; carverIndex++) {
            if (cubes[carverIndex] == null) continue;
            for (int x = 0; x < size; x++) {
                for (int z = 0; z < size; z++) {
                    ((ICavernCarver) carvers.get(carverIndex)).cavespeedthing$getCaveNoiseGenerator().getColumnPool().release(cubes[carverIndex].getArray(x)[z]);
                }
            }
        }
    }
}
