/*
 * Compares generateNoiseOctaves, as the noise mixin runs it, with the sequential octave sum under
 * three settings. The first is a workload that lets the 16 octaves split four ways, the second a
 * workload one above the per-split amount, and the third a pool below the minimum thread count.
 * The split stats log lines show which path each call took, and restoreConfig puts back the shared
 * config values the tests change.
 */
package com.dornero.cavespeedthing.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dornero.cavespeedthing.LogCapture;
import com.dornero.cavespeedthing.util.INoiseGeneratorOctaves;

import java.util.List;
import java.util.Random;

import net.minecraft.world.gen.NoiseGeneratorOctaves;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** generateNoiseOctaves through the noise mixin, with a pool of 4 (ActiveProcessorCount 5). */
class VanillaNoiseTest {

    /**
     * The fixed seed gives the same octave generators to the generate and sequential calls made on
     * this instance.
     */
    private final NoiseGeneratorOctaves noise = new NoiseGeneratorOctaves(new Random(42L), 16);

    @AfterEach
    void restoreConfig() {
        ForgeConfigHandler.server.threadPoolMinimumSize = 4;
        ForgeConfigHandler.server.noiseParallelMinimumWorkload = 16000;
        ForgeConfigHandler.server.logging.logNoiseSplitStats = false;
    }

    private double[] generate() {
        // 5*33*5 = 825 points per octave; times 16 octaves that is the work=13200 the skip test
        // expects.
        return noise.generateNoiseOctaves(null, 12, 0, -7, 5, 33, 5, 684.412, 684.412, 684.412);
    }

    private double[] sequential() {
        return ((INoiseGeneratorOctaves) noise).cavespeedthing$octaveNoiseSequential(
            null, 12, 0, -7, 5, 33, 5, 684.412, 684.412, 684.412);
    }

    private List<String> logged(Runnable action) {
        ForgeConfigHandler.server.logging.logNoiseSplitStats = true;
        return LogCapture.during(action);
    }

    @Test
    void parallelSplitMatchesTheSequentialOctaveSum() {
        // 16 octaves * 5*33*5 points over 4 splits is 3300 per split.
        ForgeConfigHandler.server.noiseParallelMinimumWorkload = 3300;
        double[][] result = new double[1][];
        List<String> lines = logged(() -> result[0] = generate());
        assertEquals(1, LogCapture.count(lines, "octaves=16 splits=4 octavesPerSplit=4 parallel=true"), lines.toString());
        // The 1e-9 tolerance allows the split sums to add octaves in a different order than the
        // sequential loop, while the unsplit test demands exact equality.
        assertArrayEquals(sequential(), result[0], 1e-9);
    }

    @Test
    void splitIsSkippedBelowTheWorkloadPerSplit() {
        // 3301 exceeds 13200 / 4 = 3300 per split, so no split is made.
        ForgeConfigHandler.server.noiseParallelMinimumWorkload = 3301;
        double[][] result = new double[1][];
        List<String> lines = logged(() -> result[0] = generate());
        assertEquals(1, LogCapture.count(lines, "work=13200 splits=1 parallel=false"), lines.toString());
        assertArrayEquals(sequential(), result[0], 0.0);
    }

    @Test
    void splitIsSkippedWhenThePoolIsBelowMinimumThreadsAndThatIsLoggedOnce() {
        ForgeConfigHandler.server.noiseParallelMinimumWorkload = 1;
        // One above the pool of 4, so each call stays sequential; the line naming the pool size is
        // logged only once for the two calls.
        ForgeConfigHandler.server.threadPoolMinimumSize = 5;
        List<String> lines = logged(() -> {
            generate();
            generate();
        });
        assertEquals(2, LogCapture.count(lines, "parallel=false"), lines.toString());
        assertEquals(1, LogCapture.count(lines, "noise parallelism disabled - carving pool size (4"), lines.toString());
    }
}
