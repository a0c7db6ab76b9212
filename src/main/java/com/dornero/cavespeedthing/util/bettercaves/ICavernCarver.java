/*
 * Declares the hooks a cavern carver exposes: carving one chunk column with an extra smoothAmp
 * factor, and returning its noise generator.
 */
package com.dornero.cavespeedthing.util.bettercaves;

import net.minecraft.block.state.IBlockState;
import net.minecraft.world.chunk.ChunkPrimer;

public interface ICavernCarver
{
    void cavespeedthing$carveColumn(ChunkPrimer primer, int localX, int localZ, int topY, float smoothAmp, CaveNoiseColumn noiseColumn, IBlockState liquidBlock, boolean flooded);

    CaveNoiseGenerator cavespeedthing$getCaveNoiseGenerator();
}
