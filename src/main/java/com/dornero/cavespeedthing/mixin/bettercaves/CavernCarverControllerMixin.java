package com.dornero.cavespeedthing.mixin.bettercaves;

import com.dornero.cavespeedthing.util.bettercaves.CarvingControllerSupport;
import com.dornero.cavespeedthing.util.bettercaves.ChunkCarvingData;
import com.dornero.cavespeedthing.util.bettercaves.ICavernCarver;
import com.dornero.cavespeedthing.util.bettercaves.OceanGridCache;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarver;
import com.yungnickyoung.minecraft.bettercaves.world.carver.controller.CavernCarverController;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.block.state.IBlockState;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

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
        // smoothAmp is the share of non-ocean cells around the column, so caverns fade out near
        // oceans.
        OceanGridCache.CacheData oceanGrid = OceanGridCache.getCacheForChunk(world, chunkX, chunkZ);
        boolean[] flooded = CarvingControllerSupport.floodedColumns(world, chunkX, chunkZ, isFloodedUndergroundEnabled);
        CarvingControllerSupport.gather(cavespeedthing$SITE,
            subChunk -> CarvingControllerSupport.gatherSubChunk(data, subChunk, chunkX, chunkZ, surfaceAltitudes, liquidBlocks,
                flooded, this::getCarverIndex,
                carverIndex -> ((ICavernCarver) carvers.get(carverIndex)).cavespeedthing$getCaveNoiseGenerator(), carvers.size(), oceanGrid));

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
}
