package net.minecraft.init;

import net.minecraft.world.biome.Biome;
import net.minecraftforge.common.BiomeDictionary;
import net.minecraftforge.common.BiomeDictionary.Type;

/** Stand-in for Minecraft 1.12.2: the biomes of the stand-in layout, with their dictionary types. */
public final class Biomes {
    public static final Biome OCEAN = new Biome("ocean", -1.0F, 0.1F);
    public static final Biome PLAINS = new Biome("plains", 0.125F, 0.05F);
    public static final Biome FOREST = new Biome("forest", 0.1F, 0.2F);
    public static final Biome DESERT = new Biome("desert", 0.125F, 0.05F);

    static {
        // Typed here, whereas in Forge the BiomeDictionary itself registers the vanilla biomes'
        // types.
        BiomeDictionary.addTypes(OCEAN, Type.OCEAN, Type.WATER);
        BiomeDictionary.addTypes(PLAINS, Type.PLAINS);
        BiomeDictionary.addTypes(FOREST, Type.FOREST);
        BiomeDictionary.addTypes(DESERT, Type.SANDY, Type.HOT, Type.DRY);
    }

    private Biomes() {}
}
