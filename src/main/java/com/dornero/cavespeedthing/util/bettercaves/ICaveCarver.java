/*
 * Declares the hooks a cave carver exposes: carving one chunk column from a noise column with a
 * liquid and flood flag, and returning its noise generator.
 */
package com.dornero.cavespeedthing.util.bettercaves;

import net.minecraft.block.state.IBlockState;
import net.minecraft.world.chunk.ChunkPrimer;

public interface ICaveCarver
{
    void cavespeedthing$carveColumn(ChunkPrimer primer, int localX, int localZ, int topY, CaveNoiseColumn noiseColumn, IBlockState liquid, boolean floodWithLiquid);

    CaveNoiseGenerator cavespeedthing$getCaveNoiseGenerator();
}
