package net.minecraft.world.gen;

import java.util.Arrays;
import java.util.Random;

/** Stand-in for Minecraft 1.12.2: a sum of gradient noise octaves. */
public class NoiseGeneratorOctaves {
    private final NoiseGeneratorImproved[] field_76307_a;
    private final int field_76306_b;

    public NoiseGeneratorOctaves(Random random, int octaves) {
        this.field_76306_b = octaves;
        this.field_76307_a = new NoiseGeneratorImproved[octaves];
        for (int i = 0; i < octaves; i++) {
            field_76307_a[i] = new NoiseGeneratorImproved(random);
        }
    }

    /** Each octave halves the amplitude and frequency of the one before it. */
    public double[] generateNoiseOctaves(double[] noiseArray, int xOffset, int yOffset, int zOffset,
                                         int xSize, int ySize, int zSize,
                                         double xScale, double yScale, double zScale) {
        if (noiseArray == null) {
            noiseArray = new double[xSize * ySize * zSize];
        } else {
            Arrays.fill(noiseArray, 0.0);
        }
        double amplitude = 1.0;
        for (NoiseGeneratorImproved octave : field_76307_a) {
            // Vanilla wraps the x and z offsets modulo 16777216 through MathHelper's floor before
            // each octave; this stub passes them unwrapped.
            octave.func_76308_a(noiseArray, xOffset * amplitude * xScale, yOffset * amplitude * yScale,
                zOffset * amplitude * zScale, xSize, ySize, zSize,
                xScale * amplitude, yScale * amplitude, zScale * amplitude, amplitude);
            amplitude /= 2.0;
        }
        return noiseArray;
    }
}
