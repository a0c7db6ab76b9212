/*
 * Checks a noise call whose output array has the wrong length. That call must still give the
 * sequential octave sum, log the mismatch once and turn splitting off for the rest of the JVM. A
 * second call with a fresh array then runs unsplit and still matches.
 */
package com.dornero.cavespeedthing.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dornero.cavespeedthing.LogCapture;
import com.dornero.cavespeedthing.util.INoiseGeneratorOctaves;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.world.gen.NoiseGeneratorOctaves;

import org.junit.jupiter.api.Test;

/** A failed noise split; the latch it sets is JVM-wide, so this class runs in a JVM of its own. */
class VanillaNoiseFallbackTest {

    @Test
    void wrongLengthArrayFallsBackToTheSequentialSumAndDisablesSplitting() {
        // A workload minimum of 1 makes the first call choose to split, so the mismatch is met on
        // the parallel path.
        ForgeConfigHandler.server.noiseParallelMinimumWorkload = 1;
        ForgeConfigHandler.server.logging.logNoiseSplitStats = true;
        NoiseGeneratorOctaves noise = new NoiseGeneratorOctaves(new Random(7L), 8);
        double[] expected = ((INoiseGeneratorOctaves) noise).cavespeedthing$octaveNoiseSequential(
            null, 3, 0, 3, 5, 17, 5, 8.55, 4.27, 8.55);
        // expected.length is 5*17*5 = 425 points, so this array holds 429.
        double[] tooLong = new double[expected.length + 4];
        double[][] results = new double[2][];

        List<String> lines = LogCapture.during(() -> {
            results[0] = noise.generateNoiseOctaves(tooLong, 3, 0, 3, 5, 17, 5, 8.55, 4.27, 8.55);
            results[1] = noise.generateNoiseOctaves(null, 3, 0, 3, 5, 17, 5, 8.55, 4.27, 8.55);
        });

        // Only the first expected.length values are compared, since the returned array may be the
        // longer one passed in.
        assertArrayEquals(expected, Arrays.copyOf(results[0], expected.length), 0.0);
        assertEquals(1, LogCapture.count(lines, "Noise array length mismatch"), lines.toString());
        // One parallel=true line across both calls shows the second call did not split.
        assertEquals(1, LogCapture.count(lines, "parallel=true"), lines.toString());
        assertArrayEquals(expected, results[1], 0.0);
    }
}
