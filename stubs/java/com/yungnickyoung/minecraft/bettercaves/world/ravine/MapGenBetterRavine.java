package com.yungnickyoung.minecraft.bettercaves.world.ravine;

import com.yungnickyoung.minecraft.bettercaves.util.BetterCavesUtils;

import java.util.Random;

import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraftforge.common.BiomeDictionary;

/**
 * Stand-in for Better Caves' ravine generator: a seeded straight trench through some chunks, whose
 * top sinks with the distance factor to land, so that ravines stay under the ocean floor.
 */
public class MapGenBetterRavine {
    private final World world;

    public MapGenBetterRavine(World world) {
        this.world = world;
    }

    /** Returns the number of blocks dug in the chunk. */
    public int generate(ChunkPrimer primer, int chunkX, int chunkZ) {
        Random random = new Random(world.func_72905_C() ^ chunkX * 341873128712L ^ chunkZ * 132897987541L);
        if (random.nextInt(6) != 0) {
            return 0;
        }
        boolean alongX = random.nextBoolean();
        int centre = 3 + random.nextInt(10);
        int halfWidth = 1 + random.nextInt(2);
        int bottom = 15 + random.nextInt(10);
        int dug = 0;
        for (int along = 0; along < 16; along++) {
            for (int across = centre - halfWidth; across <= centre + halfWidth; across++) {
                int localX = alongX ? along : across;
                int localZ = alongX ? across : along;
                BlockPos pos = new BlockPos(chunkX * 16 + localX, bottom, chunkZ * 16 + localZ);
                dug += digBlock(primer, pos, localX, localZ, bottom);
            }
        }
        return dug;
    }

    /** Digs the column from the bottom up to a top set by the distance factor. */
    public int digBlock(ChunkPrimer primer, BlockPos pos, int localX, int localZ, int bottom) {
        float factor = BetterCavesUtils.biomeDistanceFactor(world, pos, 2,
            biome -> !BiomeDictionary.hasType(biome, BiomeDictionary.Type.OCEAN));
        int top = world.func_181545_F() - 10 - (int) (24 * factor);
        int dug = 0;
        for (int y = bottom; y <= top; y++) {
            if (primer.func_177856_a(localX, y, localZ) == Blocks.field_150348_b.func_176223_P()) {
                primer.func_177855_a(localX, y, localZ, Blocks.field_150350_a.func_176223_P());
                dug++;
            }
        }
        return dug;
    }
}
