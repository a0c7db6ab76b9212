package com.dornero.cavespeedthing.util.bettercaves;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeProvider;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.ChunkProviderServer;

/**
 * Small chunk cache for biome lookups, held in the calling thread's worldgen context.
 */
public final class FastBiomeCache
{
    private FastBiomeCache() {}

    /**
     * The cache is per thread, so it needs no locking, and threads never share entries.
     */
    public static Biome getBiome(World world, BlockPos pos)
    {
        return WorldgenContext.get().biomeCache.get(world, pos);
    }

    static class Cache
    {
        /**
         * SLOTS is a power of two so a mask picks the slot. A colliding key simply evicts the
         * previous entry.
         */
        private static final int SLOTS = 64;
        private static final int SLOT_MASK = SLOTS - 1;

        private World lastWorld;
        private final long[] chunkKeys = new long[SLOTS];
        private final Chunk[] chunks = new Chunk[SLOTS];
        private final long[] fallbackKeys = new long[SLOTS];
        private final Biome[] fallbackBiomes = new Biome[SLOTS];

        Cache()
        {
            clear();
        }

        private void clear()
        {
            for (int i = 0; i < SLOTS; i++)
            {
                // Long.MIN_VALUE marks an empty slot. Chunk coordinates from an int block position
                // shifted by 4 stay within about ±2^27, and block coordinates within the world
                // border, so no real key equals it.
                this.chunkKeys[i] = Long.MIN_VALUE;
                this.chunks[i] = null;
                this.fallbackKeys[i] = Long.MIN_VALUE;
                this.fallbackBiomes[i] = null;
            }
        }

        Biome get(World world, BlockPos pos)
        {
            int cx = pos.func_177958_n() >> 4;
            int cz = pos.func_177952_p() >> 4;
            // Keys carry no world identity, so switching worlds drops every entry.
            if (world != this.lastWorld)
            {
                this.lastWorld = world;
                clear();
            }

            // cx goes in the low 32 bits and cz in the high 32. Masking first stops a negative cx
            // from sign-extending over cz.
            long key = (cx & 0xffffffffL) | ((cz & 0xffffffffL) << 32);
            // Folding the two halves together lets both coordinates affect the slot.
            int slot = (int) ((key ^ (key >>> 32)) & SLOT_MASK);

            BiomeProvider provider = world.func_72959_q();

            // Both a cold slot and a slot holding another chunk land here.
            if (this.chunkKeys[slot] != key)
            {
                // The fallback is a single position's biome, so it is kept for that block column only.
                long column = (pos.func_177958_n() & 0xffffffffL) | ((pos.func_177952_p() & 0xffffffffL) << 32);
                Chunk loadedChunk = null;
                // Only touch already loaded chunks; fall back to the provider when none is loaded.
                if (world.func_72863_F() instanceof ChunkProviderServer)
                {
                    loadedChunk = ((ChunkProviderServer) world.func_72863_F()).func_186026_b(cx, cz); // never loads the chunk synchronously
                }
                else if (world.func_175667_e(pos))
                {
                    loadedChunk = world.func_175726_f(pos); // the chunk is already loaded here
                }

                // The chunk slot is left untouched, so the next call tries the chunk again before
                // it reuses the fallback.
                if (loadedChunk == null)
                {
                    if (this.fallbackKeys[slot] == column)
                    {
                        return this.fallbackBiomes[slot]; // avoid repeating provider calls while the chunk is still unavailable
                    }

                    Biome fallback = provider.func_180631_a(pos); // location-only lookup through the world's provider
                    this.fallbackKeys[slot] = column;
                    this.fallbackBiomes[slot] = fallback;
                    return fallback;
                }

                this.chunkKeys[slot] = key;
                this.chunks[slot] = loadedChunk;
                if (this.fallbackKeys[slot] == column)
                {
                    this.fallbackKeys[slot] = Long.MIN_VALUE; // the chunk-backed lookup supersedes an earlier fallback result for this column
                    this.fallbackBiomes[slot] = null;
                }
            }

            Chunk chunk = this.chunks[slot];
            if (chunk == null)
            {
                return provider.func_180631_a(pos);
            }

            return chunk.func_177411_a(pos, provider);
        }
    }
}
