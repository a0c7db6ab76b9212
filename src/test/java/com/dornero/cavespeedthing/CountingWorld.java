/*
 * A World for tests that counts how often its seed is read and how often its BiomeProvider is
 * asked for biomes, through each of three lookup methods. Each override bumps its counter and then
 * defers to the inherited method, so the values returned are those of the unmodified calls.
 */
package com.dornero.cavespeedthing;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeProvider;

/** A world that counts its seed reads and its biome provider's lookups. */
public class CountingWorld extends World {
    /**
     * AtomicInteger keeps increments from being lost when biome or seed lookups come from several
     * generation threads at once.
     */
    public final AtomicInteger seedReads = new AtomicInteger();
    public final AtomicInteger singleLookups = new AtomicInteger();
    public final AtomicInteger areaLookups = new AtomicInteger();
    public final AtomicInteger layerLookups = new AtomicInteger();

    private final BiomeProvider provider;

    public CountingWorld(long seed, int dimension) {
        super(seed, dimension);
        // An anonymous subclass, so each override can reach the enclosing world's counters before
        // delegating to super.
        this.provider = new BiomeProvider(seed) {
            @Override
            public Biome func_180631_a(BlockPos pos) {
                singleLookups.incrementAndGet();
                return super.func_180631_a(pos);
            }

            @Override
            public Biome[] func_76931_a(Biome[] biomes, int x, int z, int width, int depth, boolean cacheFlag) {
                areaLookups.incrementAndGet();
                return super.func_76931_a(biomes, x, z, width, depth, cacheFlag);
            }

            @Override
            public Biome[] func_76937_a(Biome[] biomes, int x, int z, int width, int height) {
                layerLookups.incrementAndGet();
                return super.func_76937_a(biomes, x, z, width, height);
            }
        };
    }

    @Override
    public long func_72905_C() {
        seedReads.incrementAndGet();
        return super.func_72905_C();
    }

    /**
     * Every caller that asks this world for its provider gets the counting one, built once in the
     * constructor.
     */
    @Override
    public BiomeProvider func_72959_q() {
        return provider;
    }
}
