package net.minecraft.world.biome;

/** Stand-in for Minecraft 1.12.2: a biome with the height and variation terrain is shaped by. */
public class Biome {
    private final String name;
    private final float baseHeight;
    private final float heightVariation;

    public Biome(String name, float baseHeight, float heightVariation) {
        this.name = name;
        this.baseHeight = baseHeight;
        this.heightVariation = heightVariation;
    }

    public float func_185355_j() {
        return baseHeight;
    }

    public float func_185360_m() {
        return heightVariation;
    }

    @Override
    public String toString() {
        return name;
    }
}
