package net.minecraft.world.chunk;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeProvider;

/** Stand-in for Minecraft 1.12.2: a generated chunk with its blocks and biomes. */
public class Chunk {
    public final int x;
    public final int z;
    private final ChunkPrimer primer;
    private final Biome[] biomes;

    public Chunk(ChunkPrimer primer, Biome[] biomes, int x, int z) {
        this.primer = primer;
        this.biomes = biomes;
        this.x = x;
        this.z = z;
    }

    public ChunkPrimer getPrimer() {
        return primer;
    }

    public Biome func_177411_a(BlockPos pos, BiomeProvider provider) {
        // Unlike vanilla, a missing biome is fetched again on each call and never stored back.
        Biome biome = biomes[(pos.func_177952_p() & 15) << 4 | (pos.func_177958_n() & 15)];
        return biome != null ? biome : provider.func_180631_a(pos);
    }
}
