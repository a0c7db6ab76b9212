package net.minecraft.world.gen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

/** Stand-in for Minecraft 1.12.2: the server's loaded chunks. */
public class ChunkProviderServer implements IChunkProvider {
    private final Map<Long, Chunk> loadedChunks = new ConcurrentHashMap<>();

    @Override
    public Chunk func_186026_b(int x, int z) {
        return loadedChunks.get(key(x, z));
    }

    /**
     * Vanilla's takes coordinates and reads disk; this stores the given chunk.
     */
    public void loadChunk(Chunk chunk) {
        loadedChunks.put(key(chunk.x, chunk.z), chunk);
    }

    private static long key(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }
}
