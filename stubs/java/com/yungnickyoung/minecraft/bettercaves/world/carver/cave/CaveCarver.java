package com.yungnickyoung.minecraft.bettercaves.world.carver.cave;

import com.yungnickyoung.minecraft.bettercaves.noise.NoiseColumn;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseGen;
import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverSettings;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

/**
 * Stand-in for Better Caves' cave carver: its settings and fields. The column methods that
 * CaveSpeedThing overwrites keep short stand-in bodies.
 */
public class CaveCarver {
    private CarverSettings settings;
    private int bottomY;
    private int surfaceCutoff;
    private boolean enableYAdjust;
    private World world;
    private float yAdjustF1;
    private float yAdjustF2;
    private NoiseGen noiseGen;

    public CaveCarver(CaveCarverBuilder builder) {
        this.settings = builder.settings;
        this.world = settings.getWorld();
        this.bottomY = builder.bottomY;
        this.surfaceCutoff = builder.surfaceCutoff;
        this.enableYAdjust = builder.enableYAdjust;
        this.yAdjustF1 = builder.yAdjustF1;
        this.yAdjustF2 = builder.yAdjustF2;
        this.noiseGen = new NoiseGen();
    }

    /**
     * Writes nothing to the primer here, unlike Better Caves, whose carveColumn carves the
     * column's caves; liquidBlock and flooded are ignored.
     */
    public void carveColumn(ChunkPrimer primer, BlockPos colPos, int topY, NoiseColumn noises, IBlockState liquidBlock, boolean flooded) {
        preprocessCaveNoiseCol(noises, topY, bottomY, generateThresholds(topY, bottomY, topY - surfaceCutoff), settings.getNumGens());
    }

    private void preprocessCaveNoiseCol(NoiseColumn noises, int topY, int bottomY, Map<Integer, Float> thresholds, int numGens) {
    }

    /**
     * transitionBoundary is ignored here: every y from bottomY to topY gets the one noise
     * threshold.
     */
    private Map<Integer, Float> generateThresholds(int topY, int bottomY, int transitionBoundary) {
        Map<Integer, Float> thresholds = new HashMap<>();
        for (int y = bottomY; y <= topY; y++) {
            thresholds.put(y, settings.getNoiseThreshold());
        }
        return thresholds;
    }

    public NoiseGen getNoiseGen() {
        return noiseGen;
    }
}
