/*
 * Memoizes BiomeDictionary.hasType for each biome and type pair in nested concurrent maps. A null
 * biome or type gives false without caching. Answers are kept for the life of the process, so
 * later dictionary changes are not seen.
 */
package com.dornero.cavespeedthing.util.bettercaves;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.biome.Biome;
import net.minecraftforge.common.BiomeDictionary;

/**
 * Process-wide memo for BiomeDictionary.hasType(...), backed by concurrent maps so it is thread-safe.
 */
public class FastBiomeTypeCache
{
    private static final Map<Biome, Map<BiomeDictionary.Type, Boolean>> CACHE = new ConcurrentHashMap<>();

    public static boolean hasType(Biome biome, BiomeDictionary.Type type)
    {
        if (biome == null || type == null)
        {
            return false;
        }

        Map<BiomeDictionary.Type, Boolean> typeMap = CACHE.computeIfAbsent(biome, k -> new ConcurrentHashMap<>());
        return typeMap.computeIfAbsent(type, t -> BiomeDictionary.hasType(biome, t));
    }
}
