/*
 * Memoizes BiomeDictionary.hasType answers per biome and type, storing false as well as true so
 * each pair is queried once; both map levels compare keys by reference.
 */
package com.dornero.cavespeedthing.util.bettermineshafts;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.biome.Biome;
import net.minecraftforge.common.BiomeDictionary;

/**
 * Tiny cache for BiomeDictionary tag lookups used in mineshaft spawn checks.
 */
public final class BiomeTagCache {

    private BiomeTagCache() {
    }

    private static final Map<Biome, Map<BiomeDictionary.Type, Boolean>> CACHE =
            new IdentityHashMap<>(512);

    /**
     * computeIfAbsent creates a biome's inner map before the first query, so a biome stays in the
     * map even when all its answers are false.
     */
    public static boolean hasType(final Biome biome, final BiomeDictionary.Type type) {
        final Map<BiomeDictionary.Type, Boolean> perBiome = CACHE.computeIfAbsent(biome,
                b -> new IdentityHashMap<>(4));
        final Boolean cached = perBiome.get(type);
        if (cached != null) {
            return cached;
        }
        final boolean result = BiomeDictionary.hasType(biome, type);
        perBiome.put(type, result);
        return result;
    }
}
