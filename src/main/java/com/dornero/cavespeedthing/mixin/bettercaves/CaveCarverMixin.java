/*
 * Replaces the cave carver's map-based threshold and noise-column code with array-based versions
 * that take chunk-local coordinates and a CaveNoiseColumn, and swaps its noise generator for a
 * CaveNoiseGenerator built at construction. cavespeedthing$carveColumn checks its bounds, fills a
 * per-instance threshold buffer for bottomY..topY, optionally smooths the noise column against
 * those thresholds, and then carves or paints the column top-down through the normal or debug
 * loop. The overwritten original methods throw UnsupportedOperationException, so callers must go
 * through the ICaveCarver methods instead. Every call reuses the same position and threshold
 * buffers held in instance fields.
 */
package com.dornero.cavespeedthing.mixin.bettercaves;

import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseColumn;
import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseGenerator;
import com.dornero.cavespeedthing.util.bettercaves.ICaveCarver;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseColumn;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseGen;
import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverSettings;
import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverUtils;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cave.CaveCarver;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cave.CaveCarverBuilder;

import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CaveCarver.class)
public abstract class CaveCarverMixin implements ICaveCarver {
    @Shadow(remap = false) private CarverSettings settings;
    @Shadow(remap = false) private int bottomY;
    @Shadow(remap = false) private int surfaceCutoff;
    @Shadow(remap = false) private boolean enableYAdjust;
    @Shadow(remap = false) private World world;
    @Shadow(remap = false) private float yAdjustF1;
    @Shadow(remap = false) private float yAdjustF2;
    @Shadow(remap = false) private NoiseGen noiseGen;

    /**
     * Built once by the constructor hook and returned by cavespeedthing$getCaveNoiseGenerator; it
     * takes the place of the shadowed noiseGen.
     */
    @Unique private CaveNoiseGenerator cavespeedthing$noiseGenerator;

    /**
     * Both carving loops pass this to digBlock or debugDigBlock, setting its coordinates before
     * each call instead of allocating a BlockPos per block.
     */
    @Unique private final BlockPos.MutableBlockPos cavespeedthing$pos = new BlockPos.MutableBlockPos();
    /**
     * Indexed directly by y, so it spans the whole 0..255 range that the checks in
     * cavespeedthing$carveColumn allow. Each call rewrites only bottomY..topY, and the loops read
     * only that range; the other entries keep values from earlier calls.
     */
    @Unique private final float[] cavespeedthing$thresholds = new float[256];

    /**
     * Runs at the end of the constructor, after settings has been assigned, so the generator can
     * be built from it.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void cavespeedthing$initNoiseGenerator(CaveCarverBuilder builder, CallbackInfo ci) {
        cavespeedthing$noiseGenerator = new CaveNoiseGenerator(
            settings.getWorld(),
            settings.isFastNoise(),
            settings.getNoiseSettings(),
            settings.getNumGens(),
            settings.getyCompression(),
            settings.getXzCompression()
        );
        noiseGen = null; // Free original noise gen
    }

    /**
     * @reason Replaced by the array-based cavespeedthing$carveColumn.
     */
    @Overwrite(remap = false)
    public void carveColumn(ChunkPrimer primer, BlockPos colPos, int topY, NoiseColumn noises, IBlockState liquidBlock, boolean flooded) {
        // Throwing instead of delegating makes any remaining caller of the BlockPos/NoiseColumn
        // signature fail at once rather than carve with the removed noise generator.
        throw new UnsupportedOperationException("carveColumn(BlockPos, NoiseColumn) is disabled by CaveSpeedThing; use cavespeedthing$carveColumn instead");
    }

    @Override
    @Unique
    public void cavespeedthing$carveColumn(ChunkPrimer primer, int localX, int localZ, int topY, CaveNoiseColumn noises, IBlockState liquidBlock, boolean flooded) {
        // Range check
        if (bottomY < 0 || bottomY > 255) return;
        // Bounds outside 0..255 would index past the 256-entry threshold buffer, and local
        // coordinates outside 0..15 leave the chunk column, so such calls carve nothing.
        if (topY < 0 || topY > 255) return;
        if (localX < 0 || localX > 15 || localZ < 0 || localZ > 15) return;

        // Rows from this boundary up to topY get a raised threshold, and the floor of 1 keeps the
        // boundary positive when topY is near or below surfaceCutoff. For topY 100 and
        // surfaceCutoff 10 it is 90.
        int transitionBoundary = Math.max(topY - surfaceCutoff, 1);
        
        // Generate thresholds array
        float[] thresholds = cavespeedthing$generateThresholdsArray(topY, bottomY, transitionBoundary);

        // Preprocess
        if (enableYAdjust) {
            // Needs the thresholds already built, because it smooths only rows whose noise passes
            // them.
            cavespeedthing$preprocessCaveNoiseColArray(noises, topY, bottomY, thresholds);
        }

        int liquidAltitude = settings.getLiquidAltitude();
        int numGens = noises.getNumGenerators();

        // The debug path marks every visited block through debugDigBlock with the dig decision
        // instead of carving, and ignores flooded.
        if (settings.isEnableDebugVisualizer()) {
            cavespeedthing$carveColumnDebug(primer, localX, localZ, topY, noises, liquidBlock, thresholds, numGens, liquidAltitude);
        } else {
            cavespeedthing$carveColumnNormal(primer, localX, localZ, topY, noises, liquidBlock, flooded, thresholds, numGens, liquidAltitude);
        }
    }

    @Unique
    private void cavespeedthing$carveColumnNormal(ChunkPrimer primer, int localX, int localZ, int topY, CaveNoiseColumn noises, IBlockState liquidBlock, boolean flooded, float[] thresholds, int numGens, int liquidAltitude) {
        final int seaLevel = world.func_181545_F();
        final boolean replaceFloatingGravel = settings.isReplaceFloatingGravel();
        final World digWorld = settings.getWorld();
        
        BlockPos.MutableBlockPos pos = cavespeedthing$pos;

        for (int y = topY; y >= bottomY; y--) {
            // Without a liquid block nothing is carved at or below liquidAltitude, and because y
            // only falls, the loop can stop at the first such row.
            if (y <= liquidAltitude && liquidBlock == null) break;

            boolean digBlock = true;
            // A block is dug only when every generator's noise is at or above the row's threshold,
            // so the first value below it settles the row.
            for (int g = 0; g < numGens; g++) {
                if (noises.get(y, g) < thresholds[y]) {
                    digBlock = false;
                    break;
                }
            }

            if (digBlock) {
                // In a flooded column, rows below seaLevel are filled with field_150355_j's
                // default state and all other rows with field_150350_a's.
                IBlockState airBlockState = (flooded && y < seaLevel)
                    ? Blocks.field_150355_j.func_176223_P()
                    : Blocks.field_150350_a.func_176223_P();

                pos.func_181079_c(localX, y, localZ);
                CarverUtils.digBlock(digWorld, primer, pos, airBlockState, liquidBlock, liquidAltitude, replaceFloatingGravel);
            }
        }
    }

    @Unique
    private void cavespeedthing$carveColumnDebug(ChunkPrimer primer, int localX, int localZ, int topY, CaveNoiseColumn noises, IBlockState liquidBlock, float[] thresholds, int numGens, int liquidAltitude) {
        BlockPos.MutableBlockPos pos = cavespeedthing$pos;
        IBlockState debugBlock = settings.getDebugBlock();

        for (int y = topY; y >= bottomY; y--) {
            if (y <= liquidAltitude && liquidBlock == null) break;

            boolean digBlock = true;
            for (int g = 0; g < numGens; g++) {
                if (noises.get(y, g) < thresholds[y]) {
                    digBlock = false;
                    break;
                }
            }

            // Set for every row, dug or not, because debugDigBlock is called for each row the loop
            // reaches.
            pos.func_181079_c(localX, y, localZ);
            CarverUtils.debugDigBlock(primer, pos, debugBlock, digBlock);
        }
    }

    /**
     * @reason Replaced by the array-based cavespeedthing$preprocessCaveNoiseColArray.
     */
    @Overwrite(remap = false)
    private void preprocessCaveNoiseCol(NoiseColumn noises, int topY, int bottomY, Map<Integer, Float> thresholds, int numGens) {
        // Like carveColumn, this fails at once so the Map-based path cannot run.
        throw new UnsupportedOperationException("preprocessCaveNoiseCol(Map) is disabled by CaveSpeedThing; use cavespeedthing$preprocessCaveNoiseColArray instead");
    }

    @Unique
    private void cavespeedthing$preprocessCaveNoiseColArray(CaveNoiseColumn noises, int topY, int bottomY, float[] thresholds) {
        int numGens = noises.getNumGenerators();
        // Runs from the top down, so when a row is smoothed, the one or two rows above it have
        // already been adjusted.
        for (int realY = topY; realY >= bottomY; realY--) {
            boolean valid = true;
            for (int g=0; g<numGens; g++) {
                if (noises.get(realY, g) < thresholds[realY]) {
                    valid = false;
                    break;
                }
            }

            if (valid) {
                // Blends in the row one above with weight yAdjustF1; the topY guard keeps realY +
                // 1 inside the column.
                if (realY < topY) {
                    noises.blendRowInto(realY + 1, realY, yAdjustF1);
                }
                // Blends in the row two above with weight yAdjustF2. It is skipped for the two
                // highest rows so that realY + 2 stays within topY.
                if (realY < topY - 1) {
                    noises.blendRowInto(realY + 2, realY, yAdjustF2);
                }
            }
        }
    }

    /**
     * @reason Replaced by the array-based cavespeedthing$generateThresholdsArray.
     */
    @Overwrite(remap = false)
    private Map<Integer, Float> generateThresholds(int topY, int bottomY, int transitionBoundary) {
        throw new UnsupportedOperationException("generateThresholds(Map) is disabled by CaveSpeedThing; use cavespeedthing$generateThresholdsArray instead");
    }

    @Unique
    private float[] cavespeedthing$generateThresholdsArray(int topY, int bottomY, int transitionBoundary) {
        float[] thresholds = cavespeedthing$thresholds;
        for (int realY = bottomY; realY <= topY; realY++) {
            float noiseThreshold = settings.getNoiseThreshold();
            if (realY >= transitionBoundary) {
                // Raises the base threshold linearly, reaching 30% more at topY. With
                // transitionBoundary 90 and topY 100, row 95 gets factor 1 + 0.3 × 5/10 = 1.15.
                noiseThreshold *= (1.0F + 0.3F * ((float)(realY - transitionBoundary) / (topY - transitionBoundary)));
            }
            thresholds[realY] = noiseThreshold;
        }
        return thresholds;
    }
    
    /**
     * @reason Remove old noise generator.
     */
    @Overwrite(remap = false)
    public NoiseGen getNoiseGen() {
        throw new UnsupportedOperationException("getNoiseGen() is disabled by CaveSpeedThing; use cavespeedthing$getCaveNoiseGenerator instead");
    }

    @Override
    @Unique
    public CaveNoiseGenerator cavespeedthing$getCaveNoiseGenerator() {
        // Callers use this in place of getNoiseGen to reach the generator built by the constructor
        // hook.
        return cavespeedthing$noiseGenerator;
    }
}
