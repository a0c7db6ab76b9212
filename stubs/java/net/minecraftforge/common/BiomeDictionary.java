package net.minecraftforge.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.biome.Biome;

/** Stand-in for Forge 1.12.2: biome types registered per biome. */
public final class BiomeDictionary {
    private static final Map<Biome, Set<Type>> TYPES = new ConcurrentHashMap<>();

    private BiomeDictionary() {}

    /**
     * Forge's Type is a class with many more types, not an enum.
     */
    public enum Type {
        OCEAN, WATER, PLAINS, FOREST, SANDY, HOT, DRY
    }

    public static void addTypes(Biome biome, Type... types) {
        TYPES.computeIfAbsent(biome, b -> Collections.synchronizedSet(EnumSet.noneOf(Type.class)))
            .addAll(Arrays.asList(types));
    }

    public static boolean hasType(Biome biome, Type type) {
        Set<Type> types = TYPES.get(biome);
        return types != null && types.contains(type);
    }
}
