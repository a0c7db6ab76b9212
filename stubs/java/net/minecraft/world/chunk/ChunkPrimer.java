package net.minecraft.world.chunk;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;

/** Stand-in for Minecraft 1.12.2: the block states of one 16x256x16 chunk being generated. */
public class ChunkPrimer {
    private static final IBlockState AIR = Blocks.field_150350_a.func_176223_P();
    /**
     * Holds states directly, unlike Minecraft's char array of state ids.
     */
    private final IBlockState[] data = new IBlockState[65536];

    public IBlockState func_177856_a(int x, int y, int z) {
        IBlockState state = data[x << 12 | z << 8 | y];
        return state == null ? AIR : state;
    }

    public void func_177855_a(int x, int y, int z, IBlockState state) {
        data[x << 12 | z << 8 | y] = state;
    }
}
