/*
 * Eight threads share one BiomeCache and read overlapping chunks in shifted order, running
 * cleanupCache after each round while the other threads keep reading. Every entry must carry its
 * own chunk coordinates and a biome equal to a fresh provider query. Each task returns its number
 * of checks, 4 rounds of 400, so 1600.
 */
package com.dornero.cavespeedthing.mixin.vanilla;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.world.biome.BiomeCache;
import net.minecraft.world.biome.BiomeProvider;

import org.junit.jupiter.api.Test;

/** One BiomeCache used from several threads at once. */
class BiomeCacheMixinTest {

    @Test
    void everyThreadGetsTheRightEntries() throws Exception {
        BiomeProvider provider = new BiomeProvider(99L);
        BiomeCache cache = new BiomeCache(provider);
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Callable<Integer>> work = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            // An offset of 3 per thread gives the threads the same chunks at different times.
            final int offset = t * 3;
            work.add(() -> {
                int checked = 0;
                for (int round = 0; round < 4; round++) {
                    for (int i = 0; i < 400; i++) {
                        // i+offset runs 0..420, giving chunk x -20..19 and chunk z -5..5. The +5
                        // and +11 keep each position inside its chunk; for example, i=0 at offset
                        // 0 gives x=-315, and -315>>4 is -20.
                        int x = ((i + offset) % 40 - 20) * 16 + 5;
                        int z = ((i + offset) / 40 - 5) * 16 + 11;
                        BiomeCache.Block entry = cache.getEntry(x, z);
                        assertEquals(x >> 4, entry.x);
                        assertEquals(z >> 4, entry.z);
                        assertEquals(provider.func_76931_a(null, x, z, 1, 1, false)[0], entry.getBiome(x, z));
                        checked++;
                    }
                    // Cleanup runs while other threads are still reading entries.
                    cache.cleanupCache();
                }
                return checked;
            });
        }
        try {
            // invokeAll waits for every task, and get rethrows a worker's assertion failure, so a
            // wrong entry fails the test.
            for (Future<Integer> result : threads.invokeAll(work)) {
                assertEquals(1600, (int) result.get());
            }
        } finally {
            // In finally, so the pool's threads stop even when an assertion fails.
            threads.shutdown();
        }
    }
}
