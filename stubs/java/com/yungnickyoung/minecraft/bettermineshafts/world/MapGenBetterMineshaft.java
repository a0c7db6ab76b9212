package com.yungnickyoung.minecraft.bettermineshafts.world;

import java.util.Random;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.BiomeDictionary;

/**
 * Stand-in for Better Mineshafts' structure generator: as the game's structure generators do, it
 * asks every chunk within 8 chunks whether a mineshaft starts there.
 */
public class MapGenBetterMineshaft {
    private final World world;

    public MapGenBetterMineshaft(World world) {
        this.world = world;
    }

    /** Returns how many mineshafts start within 8 chunks, the chunk's own start included. */
    public int generate(int chunkX, int chunkZ) {
        int starts = 0;
        for (int x = chunkX - 8; x <= chunkX + 8; x++) {
            for (int z = chunkZ - 8; z <= chunkZ + 8; z++) {
                if (canSpawnStructureAtCoords(x, z)) {
                    starts++;
                }
            }
        }
        return starts;
    }

    /** Whether a mineshaft starts in the chunk. */
    public boolean hasStartAt(int chunkX, int chunkZ) {
        return canSpawnStructureAtCoords(chunkX, chunkZ);
    }

    /** No mineshaft in an ocean biome, else a seeded 1 in 25 chance. */
    protected boolean canSpawnStructureAtCoords(int chunkX, int chunkZ) {
        Random random = new Random(world.func_72905_C() + chunkX * 341873128712L + chunkZ * 132897987541L);
        BlockPos centre = new BlockPos(chunkX * 16 + 8, 64, chunkZ * 16 + 8);
        return !BiomeDictionary.hasType(world.func_180494_b(centre), BiomeDictionary.Type.OCEAN) && random.nextInt(25) == 0;
    }
}
