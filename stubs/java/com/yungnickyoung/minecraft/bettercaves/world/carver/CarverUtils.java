package com.yungnickyoung.minecraft.bettercaves.world.carver;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

/** Stand-in for Better Caves: digging one block of a chunk, positions local to the chunk. */
public final class CarverUtils {
    private CarverUtils() {}

    /**
     * Bedrock and liquids stay; at or below the liquid altitude the block becomes the liquid block,
     * above it the given air state.
     */
    public static void digBlock(World world, ChunkPrimer primer, BlockPos pos, IBlockState airBlockState,
                                IBlockState liquidBlockState, int liquidAltitude, boolean replaceFloatingGravel) {
        int x = pos.func_177958_n();
        int y = pos.func_177956_o();
        int z = pos.func_177952_p();
        IBlockState current = primer.func_177856_a(x, y, z);
        if (current == Blocks.field_150357_h.func_176223_P() || current == Blocks.field_150355_j.func_176223_P()
            || current == Blocks.field_150353_l.func_176223_P()) {
            return;
        }
        primer.func_177855_a(x, y, z, y <= liquidAltitude ? liquidBlockState : airBlockState);
    }

    /** The debug visualizer shows dug blocks as the debug block and everything else as air. */
    public static void debugDigBlock(ChunkPrimer primer, BlockPos pos, IBlockState debugBlock, boolean digBlock) {
        primer.func_177855_a(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
            digBlock ? debugBlock : Blocks.field_150350_a.func_176223_P());
    }
}
