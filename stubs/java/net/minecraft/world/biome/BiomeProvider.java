package net.minecraft.world.biome;

import net.minecraft.init.Biomes;
import net.minecraft.util.math.BlockPos;

/**
 * Stand-in for Minecraft 1.12.2: a seeded biome layout of oceans and land, from smoothed value
 * noise per block; the 4-block layer takes the biome at each cell's centre.
 */
public class BiomeProvider {
    private final long seed;
    private final BiomeCache biomeCache = new BiomeCache(this);

    public BiomeProvider(long seed) {
        this.seed = seed;
    }

    /** One position, through the biome cache. */
    public Biome func_180631_a(BlockPos pos) {
        return biomeCache.getEntry(pos.func_177958_n(), pos.func_177952_p())
            .getBiome(pos.func_177958_n(), pos.func_177952_p());
    }

    /** Block biomes of an area, x fastest; an aligned 16x16 area comes from the cache when asked. */
    public Biome[] func_76931_a(Biome[] biomes, int x, int z, int width, int depth, boolean cacheFlag) {
        if (biomes == null || biomes.length < width * depth) {
            biomes = new Biome[width * depth];
        }
        if (cacheFlag && width == 16 && depth == 16 && (x & 15) == 0 && (z & 15) == 0) {
            System.arraycopy(biomeCache.getEntry(x, z).biomes, 0, biomes, 0, 256);
            return biomes;
        }
        for (int dz = 0; dz < depth; dz++) {
            for (int dx = 0; dx < width; dx++) {
                biomes[dx + dz * width] = biomeAt(x + dx, z + dz);
            }
        }
        return biomes;
    }

    /** The 4-block layer: one biome per 4x4 cell, x fastest, in cell coordinates. */
    public Biome[] func_76937_a(Biome[] biomes, int x, int z, int width, int height) {
        if (biomes == null || biomes.length < width * height) {
            biomes = new Biome[width * height];
        }
        for (int dz = 0; dz < height; dz++) {
            for (int dx = 0; dx < width; dx++) {
                biomes[dx + dz * width] = biomeAt(((x + dx) << 2) + 2, ((z + dz) << 2) + 2);
            }
        }
        return biomes;
    }

    public void cleanupCache() {
        biomeCache.cleanupCache();
    }

    Biome biomeAt(int x, int z) {
        if (valueNoise(x / 96.0, z / 96.0, seed) < 0.4) {
            return Biomes.OCEAN;
        }
        double kind = valueNoise(x / 64.0, z / 64.0, seed * 31 + 7);
        return kind < 0.35 ? Biomes.DESERT : kind < 0.65 ? Biomes.PLAINS : Biomes.FOREST;
    }

    private static double valueNoise(double x, double z, long seed) {
        long x0 = (long) Math.floor(x);
        long z0 = (long) Math.floor(z);
        double fx = smooth(x - x0);
        double fz = smooth(z - z0);
        double top = lattice(x0, z0, seed) * (1 - fx) + lattice(x0 + 1, z0, seed) * fx;
        double bottom = lattice(x0, z0 + 1, seed) * (1 - fx) + lattice(x0 + 1, z0 + 1, seed) * fx;
        return top * (1 - fz) + bottom * fz;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    /** A value in [0, 1) hashed from the lattice point and the seed. */
    private static double lattice(long x, long z, long seed) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
        return ((h ^ (h >>> 32)) >>> 11) * 0x1.0p-53;
    }
}
