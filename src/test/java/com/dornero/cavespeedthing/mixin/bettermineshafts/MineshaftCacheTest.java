/*
 * Checks that Better Mineshafts start checks and StructureBiomeCache.getBiome go through the
 * caches. The counters on CountingWorld (seedReads, layerLookups, singleLookups) show which path
 * each call took. A repeated start check must leave seedReads at 1, whether or not the chunk has a
 * start. Generating around the origin must read biomes only by region. getBiome must answer from a
 * layer region, from a loaded chunk's stored biomes, or, with approximation turned off, from one
 * single lookup. One test turns the config flag off, so it is set back after every test.
 */
package com.dornero.cavespeedthing.mixin.bettermineshafts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornero.cavespeedthing.CountingWorld;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;
import com.dornero.cavespeedthing.util.bettermineshafts.StructureBiomeCache;
import com.yungnickyoung.minecraft.bettermineshafts.world.MapGenBetterMineshaft;

import java.util.Arrays;

import net.minecraft.init.Biomes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.ChunkProviderServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Better Mineshafts spawn check through the spawn cache and biome cache mixins. */
class MineshaftCacheTest {

    /**
     * Counting and reference worlds share this seed, so their starts and biomes can be compared
     * one to one.
     */
    private static final long SEED = 11L;

    /**
     * JUnit does not fix test order, so without this reset a test run after the third one would
     * see approximation turned off.
     */
    @AfterEach
    void restoreConfig() {
        ForgeConfigHandler.server.mineshaftBiomeApproximationEnabled = true;
    }

    @Test
    void secondSpawnCheckOfAChunkIsAnsweredFromTheCacheWithAndWithoutAMineshaft() {
        // A separate reference world finds the chunks to test, so these searches add nothing to
        // the counting world's counters. On row z=0, with is the first chunk x from 0 up with a
        // start, and without is the first chunk after it with none.
        MapGenBetterMineshaft reference = new MapGenBetterMineshaft(new World(SEED, 0));
        int with = 0;
        while (!reference.hasStartAt(with, 0)) {
            with++;
        }
        int without = with + 1;
        while (reference.hasStartAt(without, 0)) {
            without++;
        }
        CountingWorld world = new CountingWorld(SEED, 0);
        MapGenBetterMineshaft mineshafts = new MapGenBetterMineshaft(world);
        for (int chunkX : new int[] {with, without}) {
            // Reset for each chunk so the count below covers only that chunk's two checks.
            world.seedReads.set(0);
            boolean expected = chunkX == with;
            assertEquals(expected, mineshafts.hasStartAt(chunkX, 0));
            // The repeated check must agree with the first, for both a true and a false answer.
            assertEquals(expected, mineshafts.hasStartAt(chunkX, 0));
            assertEquals(1, world.seedReads.get(), "original check runs for chunk " + chunkX);
        }
    }

    @Test
    void spawnChecksTakeTheirBiomesFromTheLayerRegionsNotSingleLookups() {
        CountingWorld world = new CountingWorld(SEED, 0);
        int starts = new MapGenBetterMineshaft(world).generate(0, 0);
        // At least one start is needed, or the lookup counts below would say nothing about spawn
        // checks.
        assertTrue(starts > 0);
        // With 8-chunk regions, chunks -8..-1 fall in region -1, 0..7 in region 0 and 8 in region
        // 1, so three per axis.
        assertEquals(0, world.singleLookups.get());
        // Chunks -8..8 lie in 3x3 regions of 8 chunks.
        assertEquals(9, world.layerLookups.get());
    }

    @Test
    void ungeneratedChunksUseTheLayerLoadedChunksTheirOwnBiomesAndNoApproximationASingleLookup() {
        CountingWorld world = new CountingWorld(SEED, 0);
        World reference = new World(SEED, 0);
        // Cell 5,7 and its neighbours lie in the region of cells 0..31.
        for (int[] cell : new int[][] {{5, 7}, {6, 7}, {5, 8}, {31, 31}}) {
            // The expected biome is the reference provider's func_76937_a result for a 1x1 area at
            // the cell. The block position cell*4+3, cell*4+1 lies inside that 4-block cell; for
            // example, cell 5 gives x=23, and 23>>2 is 5.
            Biome expected = reference.func_72959_q().func_76937_a(null, cell[0], cell[1], 1, 1)[0];
            assertSame(expected, StructureBiomeCache.getBiome(world, new BlockPos(cell[0] * 4 + 3, 64, cell[1] * 4 + 1)));
        }
        // All four cells are answered from a single region fetch.
        assertEquals(1, world.layerLookups.get());
        assertEquals(0, world.singleLookups.get());

        Biome[] desert = new Biome[256];
        Arrays.fill(desert, Biomes.DESERT);
        ((ChunkProviderServer) world.func_72863_F()).loadChunk(new Chunk(new ChunkPrimer(), desert, 2, 3));
        assertSame(Biomes.DESERT, StructureBiomeCache.getBiome(world, new BlockPos(2 * 16 + 5, 64, 3 * 16 + 9)));

        // With approximation off, a far position must equal the provider's own func_180631_a
        // answer and cost exactly one single lookup.
        ForgeConfigHandler.server.mineshaftBiomeApproximationEnabled = false;
        BlockPos far = new BlockPos(1000, 64, -1000);
        assertSame(reference.func_72959_q().func_180631_a(far), StructureBiomeCache.getBiome(world, far));
        assertEquals(1, world.layerLookups.get());
        assertEquals(1, world.singleLookups.get());
    }
}
