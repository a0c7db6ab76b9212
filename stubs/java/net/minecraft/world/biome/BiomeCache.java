package net.minecraft.world.biome;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Minecraft 1.12.2: per-chunk blocks of biomes, kept while in use. Not safe for
 * several threads by itself.
 */
public class BiomeCache {
    private final BiomeProvider provider;
    private final Long2ObjectOpenHashMap<Block> cacheMap = new Long2ObjectOpenHashMap<>();
    private final List<Block> cache = new ArrayList<>();

    public BiomeCache(BiomeProvider provider) {
        this.provider = provider;
    }

    public Block getEntry(int x, int z) {
        x >>= 4;
        z >>= 4;
        long key = (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
        Block block = cacheMap.get(key);
        if (block == null) {
            block = new Block(x, z);
            cacheMap.put(key, block);
            cache.add(block);
        }
        block.lastAccessTime = System.currentTimeMillis();
        return block;
    }

    /** Drops the blocks not used in the last 7.5 seconds. */
    public void cleanupCache() {
        // Vanilla runs this scan at most once per 7.5 seconds and drops blocks idle for over 30
        // seconds; this stub scans on every call and uses the 7.5-second limit itself.
        long now = System.currentTimeMillis();
        for (Iterator<Block> it = cache.iterator(); it.hasNext(); ) {
            Block block = it.next();
            if (now - block.lastAccessTime > 7500L) {
                it.remove();
                cacheMap.remove((block.x & 0xFFFFFFFFL) | (block.z & 0xFFFFFFFFL) << 32);
            }
        }
    }

    public class Block {
        public final Biome[] biomes = new Biome[256];
        public final int x;
        public final int z;
        long lastAccessTime;

        Block(int x, int z) {
            this.x = x;
            this.z = z;
            provider.func_76931_a(biomes, x << 4, z << 4, 16, 16, false);
        }

        public Biome getBiome(int x, int z) {
            return biomes[(x & 15) | (z & 15) << 4];
        }
    }
}
