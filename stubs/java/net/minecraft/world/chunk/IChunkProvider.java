package net.minecraft.world.chunk;

/** Stand-in for Minecraft 1.12.2: a world's chunks. */
public interface IChunkProvider {
    /** The chunk if it is loaded, else null; never loads or generates it. */
    Chunk func_186026_b(int x, int z);
}
