/*
 * Builds Better Caves carvers on test worlds, carves stone chunks through the controllers and the
 * ravine, and checks each block against a rule recomputed from the carver's own noise columns.
 * Caves use the all-generators threshold with water in ocean columns below 63, caverns the product
 * rule with ramps, and ravines an ocean-distance factor. Two further tests check that parallel and
 * inline gathering give identical primers. They also check that a concurrent entry on one
 * controller is logged once yet carves both chunks as a plain controller would.
 */
package com.dornero.cavespeedthing.mixin.bettercaves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornero.cavespeedthing.CountingWorld;
import com.dornero.cavespeedthing.LogCapture;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;
import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseColumn;
import com.dornero.cavespeedthing.util.bettercaves.CaveNoiseGenerator;
import com.dornero.cavespeedthing.util.bettercaves.ICaveCarver;
import com.dornero.cavespeedthing.util.bettercaves.ICavernCarver;
import com.dornero.cavespeedthing.util.bettercaves.OceanGridCache;
import com.yungnickyoung.minecraft.bettercaves.enums.CavernType;
import com.yungnickyoung.minecraft.bettercaves.util.BetterCavesUtils;
import com.yungnickyoung.minecraft.bettercaves.world.MapGenBetterCaves;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cave.CaveCarver;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cave.CaveCarverBuilder;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarver;
import com.yungnickyoung.minecraft.bettercaves.world.carver.cavern.CavernCarverBuilder;
import com.yungnickyoung.minecraft.bettercaves.world.carver.controller.CaveCarverController;
import com.yungnickyoung.minecraft.bettercaves.world.carver.controller.CavernCarverController;
import com.yungnickyoung.minecraft.bettercaves.world.ravine.MapGenBetterRavine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraftforge.common.BiomeDictionary;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Better Caves carving through the controller, carver and ravine mixins. */
class CarvingTest {

    private static final long SEED = 4L;
    /**
     * Surface altitude of every column and top of the stone fill; noise() interpolates its cubes
     * up to this y, as the controller does when every column shares this surface.
     */
    private static final int SURFACE = 100;
    private static final IBlockState STONE = Blocks.field_150348_b.func_176223_P();
    private static final IBlockState AIR = Blocks.field_150350_a.func_176223_P();
    private static final IBlockState WATER = Blocks.field_150355_j.func_176223_P();
    private static final IBlockState LAVA = Blocks.field_150353_l.func_176223_P();

    /**
     * ForgeConfigHandler.server is shared by every test in the JVM, so the three flags the tests
     * change are set back after each one.
     */
    @AfterEach
    void restoreConfig() {
        ForgeConfigHandler.server.carvingParallelEnabled = true;
        ForgeConfigHandler.server.enableConcurrencyDiagnostics = false;
        ForgeConfigHandler.server.logging.logCarvingSplitStats = false;
    }

    /**
     * Stone fills y 1 to SURFACE in every column, over another block at y 0.
     */
    private static ChunkPrimer stone() {
        ChunkPrimer primer = new ChunkPrimer();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                primer.func_177855_a(x, 0, z, Blocks.field_150357_h.func_176223_P());
                for (int y = 1; y <= SURFACE; y++) {
                    primer.func_177855_a(x, y, z, STONE);
                }
            }
        }
        return primer;
    }

    private static int[][] surface() {
        int[][] altitudes = new int[16][16];
        for (int[] row : altitudes) {
            Arrays.fill(row, SURFACE);
        }
        return altitudes;
    }

    /**
     * Lava as every column's liquid; the cave test checks only above the liquid altitude, where
     * flooded columns get water instead.
     */
    private static IBlockState[][] lava() {
        IBlockState[][] liquids = new IBlockState[16][16];
        for (IBlockState[] row : liquids) {
            Arrays.fill(row, LAVA);
        }
        return liquids;
    }

    /**
     * Uses the provider's single-position lookup, the one CountingWorld counts as singleLookups.
     */
    private static boolean isOcean(World world, int x, int z) {
        return BiomeDictionary.hasType(world.func_72959_q().func_180631_a(new BlockPos(x, 0, z)), BiomeDictionary.Type.OCEAN);
    }

    /** The first chunk, walking east from 0,0, whose columns are all of the given kind. */
    private static int chunkOf(World world, boolean ocean) {
        // Loops until a match is found; i walks x = i & 15 and z = i >> 4, so only chunk row 0 is
        // tested, matching the chunkZ 0 the tests carve.
        for (int chunkX = 0; ; chunkX++) {
            boolean all = true;
            for (int i = 0; i < 256 && all; i++) {
                all = isOcean(world, chunkX * 16 + (i & 15), i >> 4) == ocean;
            }
            if (all) {
                return chunkX;
            }
        }
    }

    /** The first chunk, walking east from 0,0, that holds both ocean and land columns. */
    private static int borderChunk(World world) {
        for (int chunkX = 0; ; chunkX++) {
            int ocean = 0;
            for (int i = 0; i < 256; i++) {
                ocean += isOcean(world, chunkX * 16 + (i & 15), i >> 4) ? 1 : 0;
            }
            // Strictly between 0 and 256 means at least one column of each kind.
            if (ocean > 0 && ocean < 256) {
                return chunkX;
            }
        }
    }

    /** The carver's own noise for a column, from the cube of its sub-chunk. */
    private static CaveNoiseColumn noise(CaveNoiseGenerator generator, int chunkX, int x, int z) {
        // x & ~3 rounds down to the sub-chunk corner, e.g. x = 6 gives 4, and x & 3 = 2 then picks
        // the column inside that 4x4 cube, matching the controller's SUB_CHUNK grid.
        int minX = chunkX * 16 + (x & ~3);
        int minZ = z & ~3;
        // y 1 to SURFACE matches the controller's MIN_Y and maxSurface for a chunk whose surface
        // is SURFACE everywhere, so these are the values the controller carved with.
        return generator.interpolateNoiseCube(minX, minZ, minX + 3, minZ + 3, 1, SURFACE).getArray(x & 3)[z & 3];
    }

    @Test
    void caveBlocksAreDugWhereEveryGeneratorReachesTheThresholdAndFloodedColumnsGetWaterBelowSeaLevel() {
        World world = new World(SEED, 5);
        // yAdjust is set so thresholds stay flat over the y range the loop below checks.
        CaveCarverBuilder builder = new CaveCarverBuilder(world).yAdjust(false, 0F, 0F);
        CaveCarver carver = builder.build();
        float threshold = builder.settings().getNoiseThreshold();
        // An ocean chunk, then one across an ocean border, where only the ocean columns flood.
        for (int chunkX : new int[] {chunkOf(world, true), borderChunk(world)}) {
            ChunkPrimer primer = stone();
            // The ocean chunk comes first, then the border chunk; both use one carver, and each
            // gets a fresh controller and primer.
            new CaveCarverController(world, true, carver).carveChunk(primer, chunkX, 0, surface(), lava());

            int water = 0;
            int air = 0;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    CaveNoiseColumn column = noise(((ICaveCarver) carver).cavespeedthing$getCaveNoiseGenerator(), chunkX, x, z);
                    boolean ocean = isOcean(world, chunkX * 16 + x, z);
                    // Thresholds are flat between the liquid altitude (10) and the surface cutoff (90).
                    for (int y = 11; y < SURFACE - 10; y++) {
                        boolean dig = true;
                        for (int g = 0; g < column.getNumGenerators(); g++) {
                            dig &= column.get(y, g) >= threshold;
                        }
                        // A block is dug only if every generator reaches the threshold; a dug
                        // block below 63 in an ocean column expects water, any other dug block
                        // air.
                        IBlockState expected = !dig ? STONE : y < 63 && ocean ? WATER : AIR;
                        assertSame(expected, primer.func_177856_a(x, y, z), "chunk " + chunkX + " x=" + x + " y=" + y + " z=" + z);
                        water += expected == WATER ? 1 : 0;
                        air += expected == AIR ? 1 : 0;
                    }
                }
            }
            // Both counts above zero show the chunk took both the flooded and the dry path.
            assertTrue(water > 0 && air > 0, "chunk " + chunkX + ": water " + water + ", air " + air);
        }
    }

    @Test
    void cavernBlocksAreDugByTheProductRuleWithTheirRampsAndFlooredKeepsItsFloor() {
        World world = new World(SEED, 6);
        // FLOORED with bottomY 20 gives the lower ramp from 20 to 27 checked below; the 0.24
        // threshold is set on the settings before build.
        CavernCarverBuilder builder = new CavernCarverBuilder(world).cavernType(CavernType.FLOORED).bottomY(20);
        builder.settings().setNoiseThreshold(0.24F);
        CavernCarver carver = builder.build();
        int chunkX = chunkOf(world, false);
        ChunkPrimer primer = stone();
        new CavernCarverController(world, false, carver).carveChunk(primer, chunkX, 0, surface(), lava());

        OceanGridCache.CacheData oceanGrid = OceanGridCache.getCacheForChunk(world, chunkX, 0);
        // top is SURFACE - 2 = 98 and its ramp begins at 92; bottomBoundary is 27.
        int top = SURFACE - 2;
        int topBoundary = top - 6;
        int bottomBoundary = 20 + 7;
        int dug = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                CaveNoiseColumn column = noise(((ICavernCarver) carver).cavespeedthing$getCaveNoiseGenerator(), chunkX, x, z);
                float smoothAmp = oceanGrid.calculateSmoothAmpFactor(x, z, false);
                for (int y = 1; y <= SURFACE; y++) {
                    float product = 1.0F;
                    for (int g = 0; g < column.getNumGenerators(); g++) {
                        product *= (float) column.get(y, g);
                    }
                    float threshold = 0.24F;
                    if (y >= topBoundary) {
                        // The threshold tapers toward 0 at top, e.g. at y 95 it is 0.24 * (95 -
                        // 98) / (92 - 98) = 0.12.
                        threshold *= ((float) (y - top) / (topBoundary - top));
                    }
                    if (y < bottomBoundary) {
                        // Likewise it tapers from 27 down to 20, e.g. y 23 gives 0.24 * 3 / 7,
                        // about 0.103.
                        threshold *= ((float) (y - 20) / (bottomBoundary - 20));
                    }
                    // smoothAmp below 1 scales it down further; at 1 it stays as it is.
                    if (smoothAmp < 1.0F) {
                        threshold *= smoothAmp;
                    }
                    // Cavern air needs the product below the threshold, the reverse of the cave
                    // rule, and only from the floor y 20 up to top.
                    boolean dig = y >= 20 && y <= top && product < threshold;
                    assertSame(dig ? AIR : STONE, primer.func_177856_a(x, y, z), "x=" + x + " y=" + y + " z=" + z);
                    dug += dig ? 1 : 0;
                }
            }
        }
        assertTrue(dug > 0, "dug " + dug);
    }

    @Test
    void ravineFactorComesFromTheOceanGridNearAndFarFromAnOcean() {
        CountingWorld world = new CountingWorld(SEED, 7);
        World reference = new World(SEED, 0);
        MapGenBetterRavine ravine = new MapGenBetterRavine(world);

        // A land column with land all around, and an ocean column two blocks from the land.
        int farX = chunkOf(reference, false) * 16 + 8;
        int nearX = 0;
        while (!(isOcean(reference, nearX - 1, 7) && isOcean(reference, nearX - 1, 9) && isOcean(reference, nearX - 1, 8)
            && isOcean(reference, nearX, 7) && isOcean(reference, nearX, 9) && !isOcean(reference, nearX - 2, 8))) {
            nearX++;
        }
        HashMap<Float, Integer> dugByFactor = new HashMap<>();
        for (int x : new int[] {farX, nearX}) {
            BlockPos pos = new BlockPos(x, 15, 8);
            // The factor comes from a dimension 0 world while the ravine digs in dimension 7, so a
            // match shows the dug depth follows the seed's biomes.
            float factor = BetterCavesUtils.biomeDistanceFactor(reference, pos, 2,
                biome -> !BiomeDictionary.hasType(biome, BiomeDictionary.Type.OCEAN));
            int dug = ravine.digBlock(stone(), pos, x & 15, 8, 15);
            // E.g. factor 0.25 gives 63 - 10 - 6 - 15 + 1 = 33 dug blocks.
            assertEquals(63 - 10 - (int) (24 * factor) - 15 + 1, dug, "factor " + factor);
            dugByFactor.put(factor, dug);
        }
        assertEquals(0.25F, BetterCavesUtils.biomeDistanceFactor(reference, new BlockPos(farX, 15, 8), 2, biome -> true));
        assertEquals(2, dugByFactor.size(), dugByFactor.toString());
        // No single-position lookups and one area lookup per distinct chunk show the ravine reads
        // its biomes through area lookups.
        assertEquals(0, world.singleLookups.get());
        assertEquals(farX >> 4 == nearX >> 4 ? 1 : 2, world.areaLookups.get());

        // A world of another save with the same dimension id digs by its own biomes.
        BlockPos near = new BlockPos(nearX, 15, 8);
        long otherSeed = SEED;
        int expected;
        do {
            // Seeds are tried upward until one gives a dug count the first world did not, so a
            // match can only come from the second world's own biomes.
            otherSeed++;
            expected = 63 - 10 - (int) (24 * BetterCavesUtils.biomeDistanceFactor(new World(otherSeed, 0), near, 2,
                biome -> !BiomeDictionary.hasType(biome, BiomeDictionary.Type.OCEAN))) - 15 + 1;
        } while (dugByFactor.containsValue(expected));
        assertEquals(expected, new MapGenBetterRavine(new World(otherSeed, 7)).digBlock(stone(), near, nearX & 15, 8, 15));
    }

    @Test
    void parallelAndInlineCarvingGiveTheSameChunk() {
        ForgeConfigHandler.server.logging.logCarvingSplitStats = true;
        ChunkPrimer[] primers = {stone(), stone()};
        // Chunk 2,-4 lies across an ocean border, so some of its columns are flooded and some not.
        List<String> parallel = LogCapture.during(() ->
            new MapGenBetterCaves(new World(SEED, 8)).generate(primers[0], 2, -4, new HashMap<>()));
        // The second run gathers every sub-chunk inline; the same seed and chunk must give an
        // identical primer.
        ForgeConfigHandler.server.carvingParallelEnabled = false;
        List<String> inline = LogCapture.during(() ->
            new MapGenBetterCaves(new World(SEED, 8)).generate(primers[1], 2, -4, new HashMap<>()));

        // 16 sub-chunk tasks split into 8 shares, the default Carving Max Shares Per Chunk written
        // by the config.
        assertEquals(1, LogCapture.count(parallel, "Carving split [CaveCarverController]: tasks=16 splits=8 parallel=true"), parallel.toString());
        assertEquals(1, LogCapture.count(parallel, "Carving split [CavernCarverController]: tasks=16 splits=8 parallel=true"), parallel.toString());
        // Each of the two controllers logs a fallback with one split when parallel carving is off.
        assertEquals(2, LogCapture.count(inline, "tasks=16 splits=1 parallel=false"), inline.toString());
        assertSamePrimer(primers[0], primers[1]);
    }

    @Test
    void concurrentEntryOnTheSameControllerIsLoggedOnceAndCarvesItsOwnChunk() {
        ForgeConfigHandler.server.enableConcurrencyDiagnostics = true;
        AtomicReference<Runnable> reentry = new AtomicReference<>();
        // The anonymous world lets the test start a second carveChunk from inside the first one's
        // gathering, on the same thread, while the in-progress flag is still held.
        World world = new World(SEED, 9) {
            @Override
            public long func_72905_C() {
                // The controller asks for the seed while it gathers; the first time, another chunk
                // enters the same controller.
                Runnable inner = reentry.getAndSet(null);
                if (inner != null) {
                    inner.run();
                }
                return super.func_72905_C();
            }
        };
        CaveCarverController controller = new CaveCarverController(world, true, new CaveCarverBuilder(world).build());
        ChunkPrimer outer = stone();
        ChunkPrimer inner = stone();
        List<String> lines = LogCapture.during(() -> {
            // Set inside the capture so the re-entry's warning is collected; the world's getAndSet
            // clears it, so only the first seed read re-enters.
            reentry.set(() -> controller.carveChunk(inner, 1, 1, surface(), lava()));
            controller.carveChunk(outer, 0, 0, surface(), lava());
            controller.carveChunk(stone(), 0, 1, surface(), lava());
        });

        // With diagnostics off, a controller on a plain world with the same seed gives the
        // expected blocks for both chunks.
        ForgeConfigHandler.server.enableConcurrencyDiagnostics = false;
        World plain = new World(SEED, 9);
        CaveCarverController reference = new CaveCarverController(plain, true, new CaveCarverBuilder(plain).build());
        ChunkPrimer expectedOuter = stone();
        ChunkPrimer expectedInner = stone();
        reference.carveChunk(expectedOuter, 0, 0, surface(), lava());
        reference.carveChunk(expectedInner, 1, 1, surface(), lava());

        assertEquals(1, LogCapture.count(lines, "CaveCarverControllerMixin is active"), lines.toString());
        assertEquals(1, LogCapture.count(lines, "re-entered concurrently on the same controller"), lines.toString());
        // Both primers equal the reference, so the inner chunk's own data did not mix with the
        // outer chunk's shared data.
        assertSamePrimer(expectedOuter, outer);
        assertSamePrimer(expectedInner, inner);
    }

    private static void assertSamePrimer(ChunkPrimer expected, ChunkPrimer actual) {
        for (int i = 0; i < 65536; i++) {
            // i packs x in bits 12 to 15, z in bits 8 to 11 and y in bits 0 to 7, covering all
            // 16*16*256 = 65536 blocks.
            int x = i >> 12;
            int z = i >> 8 & 15;
            int y = i & 255;
            assertSame(expected.func_177856_a(x, y, z), actual.func_177856_a(x, y, z), "x=" + x + " y=" + y + " z=" + z);
        }
    }
}
