package net.minecraft.init;

import net.minecraft.block.Block;

/** Stand-in for Minecraft 1.12.2: the blocks world generation here uses. */
public final class Blocks {
    /**
     * Built here directly; the game reads its block registry.
     */
    public static final Block field_150350_a = new Block("air");
    public static final Block field_150348_b = new Block("stone");
    public static final Block field_150355_j = new Block("water");
    public static final Block field_150353_l = new Block("lava");
    public static final Block field_150357_h = new Block("bedrock");
    public static final Block field_150359_w = new Block("glass");

    private Blocks() {}
}
