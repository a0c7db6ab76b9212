package com.yungnickyoung.minecraft.bettercaves.world.carver.controller;

import com.yungnickyoung.minecraft.bettercaves.noise.NoiseColumn;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarver;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

/**
 * Stand-in for Better Caves' cavern controller: its carvers, a seeded choice of carver per column
 * (regions of 32x32 blocks) and whether flooded underground is on. The per-chunk carve method that
 * CaveSpeedThing replaces keeps a short stand-in body.
 */
public class CavernCarverController {
    private final World world;
    private final List<CavernCarver> carvers;
    private final boolean isFloodedUndergroundEnabled;

    public CavernCarverController(World world, boolean isFloodedUndergroundEnabled, CavernCarver... carvers) {
        this.world = world;
        this.isFloodedUndergroundEnabled = isFloodedUndergroundEnabled;
        this.carvers = Arrays.asList(carvers);
    }

    public int getCarverIndex(int blockX, int blockZ) {
        return new Random(world.func_72905_C() ^ (blockX >> 5) * 341873128712L ^ (blockZ >> 5) * 132897987541L)
            .nextInt(carvers.size());
    }

    /** Carves the chunk's columns down from their surface altitudes. */
    public void carveChunk(ChunkPrimer primer, int chunkX, int chunkZ, int[][] surfaceAltitudes, IBlockState[][] liquidBlocks) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                BlockPos pos = new BlockPos(chunkX * 16 + x, 0, chunkZ * 16 + z);
                carvers.get(getCarverIndex(pos.func_177958_n(), pos.func_177952_p()))
                    .carveColumn(primer, pos, surfaceAltitudes[x][z], 1.0F, new NoiseColumn(), liquidBlocks[x][z], isFloodedUndergroundEnabled);
            }
        }
    }
}
