/*
 * Replaces the cavern carver's column carving with an array-based version that takes chunk-local
 * coordinates, a smoothing amplitude and a CaveNoiseColumn, and replaces its noise generator with
 * a CaveNoiseGenerator built in the constructor. cavespeedthing$carveColumn checks bounds, lowers
 * topY by two, works out the top and bottom transition rows, fills a reused 256-entry threshold
 * buffer for bottomY..topY, and then carves or paints the column top-down. Unlike the cave carver,
 * this carver digs a block when the product of all generators' noise at that row falls below the
 * threshold. The overwritten originals throw UnsupportedOperationException, so only the
 * ICavernCarver path runs.
 */
package com.dornero.cavespeedthing.mixin.bettercaves;

import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseColumn;
import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseGenerator;
import com.dornero.cavespeedthing.util.bettercaves.ICavernCarver;
import com.yungnickyoung.minecraft.bettercaves.enums.CavernType;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseColumn;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseGen;
import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverSettings;
import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverUtils;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarver;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarverBuilder;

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

@Mixin(value = CavernCarver.class)
public abstract class CavernCarverMixin implements ICavernCarver {
    @Shadow(remap = false) private CarverSettings settings;
    @Shadow(remap = false) private NoiseGen noiseGen;
    @Shadow(remap = false) private int bottomY;
    @Shadow(remap = false) private CavernType cavernType;
    @Shadow(remap = false) private World world;

    /**
     * Built by the constructor hook and returned by cavespeedthing$getCaveNoiseGenerator in place
     * of the shadowed noiseGen.
     */
    @Unique private CaveNoiseGenerator cavespeedthing$noiseGenerator;

    @Unique private final BlockPos.MutableBlockPos cavespeedthing$pos = new BlockPos.MutableBlockPos();
    /**
     * Indexed by y across 0..255. Each call writes only bottomY..topY, and the carving loops read
     * only that range.
     */
    @Unique private final float[] cavespeedthing$thresholds = new float[256];

    /**
     * At the constructor's tail, settings is already assigned, and the generator's arguments come
     * from it.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void cavespeedthing$initNoiseGenerator(CavernCarverBuilder builder, CallbackInfo ci) {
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
    public void carveColumn(ChunkPrimer primer, BlockPos colPos, int topY, float smoothAmp, NoiseColumn noises, IBlockState liquidBlock, boolean flooded) {
        // Any remaining caller of the BlockPos/NoiseColumn signature fails here instead of running
        // without the removed generator.
        throw new UnsupportedOperationException("carveColumn(BlockPos, NoiseColumn) is disabled by CaveSpeedThing; use cavespeedthing$carveColumn instead");
    }

    @Override
    @Unique
    public void cavespeedthing$carveColumn(ChunkPrimer primer, int localX, int localZ, int topY, float smoothAmp, CaveNoiseColumn noises, IBlockState liquidBlock, boolean flooded) {
        // Range check
        if (bottomY < 0 || bottomY > 255) return;
        // Local coordinates outside 0..15 would leave the chunk column, and a bottomY outside
        // 0..255 would index past the threshold buffer.
        if (localX < 0 || localX > 15 || localZ < 0 || localZ > 15) return;

        // Get top and bottom of cavern
        if (topY > 255) return;
        // Only values above 255 are rejected. If topY falls below bottomY after lowering it by
        // two, the loops visit no rows.
        topY -= 2;

        // Thresholds shrink to zero over the six rows below topY. With topY 60 the boundary is 54,
        // and row 57 gets factor (57 − 60)/(54 − 60) = 0.5.
        int topTransitionBoundary = Math.max(topY - 6, 1);
        int bottomTransitionBoundary = bottomY + 3;
        // Floored caverns get a taller bottom ramp: 8 rows above liquidAltitude when bottomY lies
        // below it, otherwise 7 rows above bottomY.
        if (cavernType == CavernType.FLOORED)
            bottomTransitionBoundary = (bottomY < settings.getLiquidAltitude())
                ? settings.getLiquidAltitude() + 8
                : bottomY + 7;
        // Keeps the boundary within the 0..255 column height.
        bottomTransitionBoundary = Math.min(bottomTransitionBoundary, 255);

        int numGens = noises.getNumGenerators();
        int liquidAltitude = settings.getLiquidAltitude();

        // Generate thresholds array
        float[] thresholds = cavespeedthing$generateThresholdsArray(topY, bottomY, smoothAmp, topTransitionBoundary, bottomTransitionBoundary);

        // The debug path paints every visited row with debugDigBlock and the dig decision, and
        // ignores flooded.
        if (settings.isEnableDebugVisualizer()) {
            cavespeedthing$carveColumnDebug(primer, localX, localZ, topY, noises, liquidBlock, thresholds, numGens, liquidAltitude);
        } else {
            cavespeedthing$carveColumnNormal(primer, localX, localZ, topY, noises, liquidBlock, flooded, thresholds, numGens, liquidAltitude);
        }
    }

    @Unique
    private float[] cavespeedthing$generateThresholdsArray(int topY, int bottomY, float smoothAmp, int topTransitionBoundary, int bottomTransitionBoundary) {
        float noiseThresholdBase = settings.getNoiseThreshold();
        float[] thresholds = cavespeedthing$thresholds;

        // A row can fall in both ramps, and then their factors multiply.
        for (int y = bottomY; y <= topY; y++) {
            float noiseThreshold = noiseThresholdBase;

            if (y >= topTransitionBoundary) {
                noiseThreshold *= ((float)(y - topY) / (topTransitionBoundary - topY));
            }

            if (y < bottomTransitionBoundary) {
                // Ramps from zero at bottomY to the full threshold at the boundary. With bottomY
                // 10 and boundary 13, row 11 gets factor 1/3.
                noiseThreshold *= ((float)(y - bottomY) / (bottomTransitionBoundary - bottomY));
            }

            // An amplitude of 1 or more leaves the threshold alone, while a smaller one scales it
            // down, so that column digs fewer blocks.
            if (smoothAmp < 1.0F) {
                noiseThreshold *= smoothAmp;
            }

            thresholds[y] = noiseThreshold;
        }
        return thresholds;
    }

    @Unique
    private void cavespeedthing$carveColumnNormal(ChunkPrimer primer, int localX, int localZ, int topY, CaveNoiseColumn noises, IBlockState liquidBlock, boolean flooded, float[] thresholds, int numGens, int liquidAltitude) {
        final int seaLevel = world.func_181545_F();
        final boolean replaceFloatingGravel = settings.isReplaceFloatingGravel();
        final World digWorld = settings.getWorld();

        BlockPos.MutableBlockPos pos = cavespeedthing$pos;

        for (int y = topY; y >= bottomY; y--) {
            // Without a liquid block the loop stops at liquidAltitude, leaving every row at or
            // below it untouched.
            if (y <= liquidAltitude && liquidBlock == null) break;

            // The product starts at 1, so with no generators it stays 1.
            float noise = 1.0F;
            for (int g = 0; g < numGens; g++) {
                noise *= (float) noises.get(y, g);
            }

            // Low products are dug, and where a ramp brings the threshold to zero, only negative
            // products qualify.
            if (noise < thresholds[y]) {
                // In a flooded column, rows below seaLevel take field_150355_j's default state and
                // the rest take field_150350_a's.
                IBlockState airBlockState =
                    (flooded && y < seaLevel)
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

            float noise = 1.0F;
            for (int g = 0; g < numGens; g++) {
                noise *= (float) noises.get(y, g);
            }
            // Same test as the normal loop, so the debug view matches what would be carved.
            boolean digBlock = noise < thresholds[y];

            pos.func_181079_c(localX, y, localZ);
            CarverUtils.debugDigBlock(primer, pos, debugBlock, digBlock);
        }
    }


    /**
     * @reason Remove old noise generator getter.
     */
    @Overwrite(remap = false)
    public NoiseGen getNoiseGen() {
        throw new UnsupportedOperationException("getNoiseGen() is disabled by CaveSpeedThing; use cavespeedthing$getCaveNoiseGenerator instead");
    }

    @Override
    @Unique
    public CaveNoiseGenerator cavespeedthing$getCaveNoiseGenerator() {
        // Callers reach the generator built in the constructor through this instead of
        // getNoiseGen.
        return cavespeedthing$noiseGenerator;
    }
}
