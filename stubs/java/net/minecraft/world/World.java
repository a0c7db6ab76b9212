package net.minecraft.world;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeProvider;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.gen.ChunkProviderServer;

/** Stand-in for Minecraft 1.12.2: a server world of one dimension, from a seed. */
public class World {
    public final WorldProvider field_73011_w;
    private final long seed;
    private final BiomeProvider biomeProvider;
    private final ChunkProviderServer chunkProvider = new ChunkProviderServer();

    public World(long seed, int dimension) {
        this.seed = seed;
        this.field_73011_w = new WorldProvider(dimension);
        this.biomeProvider = new BiomeProvider(seed);
    }

    /** Sea level. */
    public int func_181545_F() {
        return 63;
    }

    public long func_72905_C() {
        return seed;
    }

    public BiomeProvider func_72959_q() {
        return biomeProvider;
    }

    public IChunkProvider func_72863_F() {
        return chunkProvider;
    }

    /** Whether the chunk holding the position is loaded. */
    public boolean func_175667_e(BlockPos pos) {
        return chunkProvider.func_186026_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4) != null;
    }

    /** The loaded chunk holding the position. */
    public Chunk func_175726_f(BlockPos pos) {
        return chunkProvider.func_186026_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    /** The biome at a position: from its chunk when loaded, else from the biome provider. */
    public Biome func_180494_b(BlockPos pos) {
        Chunk chunk = func_175726_f(pos);
        return chunk != null ? chunk.func_177411_a(pos, func_72959_q()) : func_72959_q().func_180631_a(pos);
    }
}
