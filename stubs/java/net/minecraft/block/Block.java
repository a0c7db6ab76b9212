package net.minecraft.block;

import net.minecraft.block.state.IBlockState;

/** Stand-in for Minecraft 1.12.2: a block with one default state. */
public class Block {
    private final String name;
    private final IBlockState defaultState = () -> this;

    public Block(String name) {
        this.name = name;
    }

    public IBlockState func_176223_P() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
