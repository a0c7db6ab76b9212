package com.yungnickyoung.minecraft.bettercaves.world;

import com.yungnickyoung.minecraft.bettercaves.enums.CavernType;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseSettings;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cave.CaveCarverBuilder;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarverBuilder;
import com.yungnickyoung.minecraft.bettercaves.world.carver.controller.CaveCarverController;
import com.yungnickyoung.minecraft.bettercaves.world.carver.controller.CavernCarverController;
import com.yungnickyoung.minecraft.bettercaves.world.ravine.MapGenBetterRavine;

import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

/**
 * Stand-in for Better Caves' cave generator: works out each column's surface altitude and liquid
 * block, runs the cavern then the cave controller, then the ravine generator.
 */
public class MapGenBetterCaves {
    private final CaveCarverController caves;
    private final CavernCarverController caverns;
    private final MapGenBetterRavine ravines;

    public MapGenBetterCaves(World world) {
        CaveCarverBuilder wide = new CaveCarverBuilder(world);
        CaveCarverBuilder narrow = new CaveCarverBuilder(world).bottomY(20);
        narrow.settings().setNumGens(3).setNoiseThreshold(0.5F).setFastNoise(false);
        this.caves = new CaveCarverController(world, true, wide.build(), narrow.build());
        CavernCarverBuilder liquid = new CavernCarverBuilder(world);
        liquid.settings().setNoiseThreshold(0.2F).setNoiseSettings(new NoiseSettings(1, 0.5F, 0.02F)).setCompression(2.0F, 1.0F);
        CavernCarverBuilder floored = new CavernCarverBuilder(world).cavernType(CavernType.FLOORED);
        floored.settings().setNoiseThreshold(0.2F).setNoiseSettings(new NoiseSettings(1, 0.5F, 0.02F)).setFastNoise(false);
        this.caverns = new CavernCarverController(world, true, liquid.build(), floored.build());
        this.ravines = new MapGenBetterRavine(world);
    }

    /** Puts the blocks opened by the caverns, the caves and the ravine into the report. */
    public void generate(ChunkPrimer primer, int chunkX, int chunkZ, Map<String, Integer> report) {
        int[][] surfaceAltitudes = new int[16][16];
        IBlockState[][] liquidBlocks = new IBlockState[16][16];
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int y = 255;
                while (y > 0 && primer.func_177856_a(x, y, z) != Blocks.field_150348_b.func_176223_P()) {
                    y--;
                }
                surfaceAltitudes[x][z] = y;
                // Every column gets lava here, while Better Caves chooses each column's liquid
                // from its configured lava and water blocks.
                liquidBlocks[x][z] = Blocks.field_150353_l.func_176223_P();
            }
        }
        int open = openBelowSurface(primer, surfaceAltitudes);
        caverns.carveChunk(primer, chunkX, chunkZ, surfaceAltitudes, liquidBlocks);
        int afterCaverns = openBelowSurface(primer, surfaceAltitudes);
        caves.carveChunk(primer, chunkX, chunkZ, surfaceAltitudes, liquidBlocks);
        report.put("caverns", afterCaverns - open);
        report.put("caves", openBelowSurface(primer, surfaceAltitudes) - afterCaverns);
        report.put("ravine", ravines.generate(primer, chunkX, chunkZ));
    }

    private static int openBelowSurface(ChunkPrimer primer, int[][] surfaceAltitudes) {
        int open = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 1; y <= surfaceAltitudes[x][z]; y++) {
                    open += primer.func_177856_a(x, y, z) != Blocks.field_150348_b.func_176223_P() ? 1 : 0;
                }
            }
        }
        return open;
    }
}
