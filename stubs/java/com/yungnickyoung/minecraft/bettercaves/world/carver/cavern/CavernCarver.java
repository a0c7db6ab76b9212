package com.yungnickyoung.minecraft.bettercaves.world.carver.cavern;

import com.yungnickyoung.minecraft.bettercaves.enums.CavernType;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseColumn;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseGen;
import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverSettings;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

/**
 * Stand-in for Better Caves' cavern carver: its settings and fields. The column methods that
 * CaveSpeedThing overwrites keep short stand-in bodies.
 */
public class CavernCarver {
    private CarverSettings settings;
    private NoiseGen noiseGen;
    private int bottomY;
    private CavernType cavernType;
    private World world;

    public CavernCarver(CavernCarverBuilder builder) {
        this.settings = builder.settings;
        this.world = settings.getWorld();
        this.bottomY = builder.bottomY;
        this.cavernType = builder.cavernType;
        this.noiseGen = new NoiseGen();
    }

    /**
     * Empty here, so no cavern is carved, whereas Better Caves' carveColumn carves the column.
     */
    public void carveColumn(ChunkPrimer primer, BlockPos colPos, int topY, float smoothAmp, NoiseColumn noises, IBlockState liquidBlock, boolean flooded) {
    }

    public NoiseGen getNoiseGen() {
        return noiseGen;
    }
}
