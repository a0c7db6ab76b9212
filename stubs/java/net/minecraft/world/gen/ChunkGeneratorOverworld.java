package net.minecraft.world.gen;

import com.yungnickyoung.minecraft.bettercaves.world.MapGenBetterCaves;
import com.yungnickyoung.minecraft.bettermineshafts.world.MapGenBetterMineshaft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;

import zone.rong.mixinbooter.service.ModDiscoverer;

/**
 * Stand-in for Minecraft 1.12.2's overworld generator: terrain from octave noise on a 5x33x5 grid
 * (the vanilla sizes) shaped by the biomes' heights, then the installed mods' generators.
 */
public class ChunkGeneratorOverworld {
    private final World world;
    private final NoiseGeneratorOctaves minLimitNoise;
    private final NoiseGeneratorOctaves maxLimitNoise;
    private final NoiseGeneratorOctaves mainNoise;
    private final NoiseGeneratorOctaves depthNoise;
    private final MapGenBetterCaves caves;
    private final MapGenBetterMineshaft mineshafts;
    /** What the mods' generators did in the last chunk. */
    public final Map<String, Integer> report = new LinkedHashMap<>();

    public ChunkGeneratorOverworld(World world) {
        this.world = world;
        Random random = new Random(world.func_72905_C());
        this.minLimitNoise = new NoiseGeneratorOctaves(random, 16);
        this.maxLimitNoise = new NoiseGeneratorOctaves(random, 16);
        this.mainNoise = new NoiseGeneratorOctaves(random, 8);
        this.depthNoise = new NoiseGeneratorOctaves(random, 16);
        this.caves = ModDiscoverer.isModPresent("bettercaves") ? new MapGenBetterCaves(world) : null;
        this.mineshafts = ModDiscoverer.isModPresent("bettermineshafts") ? new MapGenBetterMineshaft(world) : null;
    }

    /**
     * Vanilla also lays the biomes' surface blocks and carves its own caves, ravines and
     * structures at this step; this stub only runs the two mods' generators, when present, and
     * records their results in report.
     */
    public Chunk generateChunk(int chunkX, int chunkZ) {
        ChunkPrimer primer = new ChunkPrimer();
        setBlocksInChunk(chunkX, chunkZ, primer);
        report.clear();
        if (caves != null) {
            caves.generate(primer, chunkX, chunkZ, report);
        }
        if (mineshafts != null) {
            report.put("mineshafts-within-8", mineshafts.generate(chunkX, chunkZ));
            report.put("mineshaft-start", mineshafts.hasStartAt(chunkX, chunkZ) ? 1 : 0);
        }
        Biome[] biomes = world.func_72959_q().func_76931_a(null, chunkX * 16, chunkZ * 16, 16, 16, true);
        return new Chunk(primer, biomes, chunkX, chunkZ);
    }

    private void setBlocksInChunk(int chunkX, int chunkZ, ChunkPrimer primer) {
        double[] density = density(chunkX * 4, chunkZ * 4);
        IBlockState stone = Blocks.field_150348_b.func_176223_P();
        IBlockState water = Blocks.field_150355_j.func_176223_P();
        int seaLevel = world.func_181545_F();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < 256; y++) {
                    double value = trilinear(density, x / 4.0, y / 8.0, z / 4.0);
                    // Vanilla spreads bedrock over y 0 to 4 at random; here only y 0 gets it.
                    if (y == 0) {
                        primer.func_177855_a(x, y, z, Blocks.field_150357_h.func_176223_P());
                    } else if (value > 0.0) {
                        primer.func_177855_a(x, y, z, stone);
                    } else if (y < seaLevel) {
                        primer.func_177855_a(x, y, z, water);
                    }
                }
            }
        }
    }

    /** Density at the 5x33x5 grid points, x outermost and y innermost; positive is solid. */
    private double[] density(int x, int z) {
        double[] depth = depthNoise.generateNoiseOctaves(null, x, 10, z, 5, 1, 5, 200.0, 1.0, 200.0);
        double[] main = mainNoise.generateNoiseOctaves(null, x, 0, z, 5, 33, 5, 8.555, 4.278, 8.555);
        double[] min = minLimitNoise.generateNoiseOctaves(null, x, 0, z, 5, 33, 5, 684.412, 684.412, 684.412);
        double[] max = maxLimitNoise.generateNoiseOctaves(null, x, 0, z, 5, 33, 5, 684.412, 684.412, 684.412);
        // Vanilla reads a 10x10 area of the 4-block layer and blends heights over each column's
        // 5x5 neighbourhood with weights; this stub takes one biome per grid column, unblended.
        Biome[] biomes = world.func_72959_q().func_76937_a(null, x, z, 5, 5);
        double[] density = new double[5 * 33 * 5];
        for (int i = 0; i < 5; i++) {
            for (int k = 0; k < 5; k++) {
                Biome biome = biomes[i + k * 5];
                double ground = 8.0 + biome.func_185355_j() * 2.0 + depth[i * 5 + k] / 8000.0;
                double variation = 0.2 + biome.func_185360_m() * 4.0;
                for (int j = 0; j < 33; j++) {
                    int index = (i * 5 + k) * 33 + j;
                    double blend = Math.max(0.0, Math.min(1.0, (main[index] / 10.0 + 1.0) / 2.0));
                    double noise = (min[index] + (max[index] - min[index]) * blend) / 512.0 / 100.0;
                    density[index] = noise * variation - (j - ground);
                }
            }
        }
        return density;
    }

    private static double trilinear(double[] grid, double x, double y, double z) {
        int i = Math.min((int) x, 3);
        int j = Math.min((int) y, 31);
        int k = Math.min((int) z, 3);
        double fx = x - i;
        double fy = y - j;
        double fz = z - k;
        double result = 0.0;
        for (int corner = 0; corner < 8; corner++) {
            int di = corner & 1;
            int dj = corner >> 1 & 1;
            int dk = corner >> 2;
            double weight = (di == 1 ? fx : 1 - fx) * (dj == 1 ? fy : 1 - fy) * (dk == 1 ? fz : 1 - fz);
            result += weight * grid[((i + di) * 5 + k + dk) * 33 + j + dj];
        }
        return result;
    }
}
