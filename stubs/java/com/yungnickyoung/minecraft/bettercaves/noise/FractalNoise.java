package com.yungnickyoung.minecraft.bettercaves.noise;

import java.util.Random;

import net.minecraft.world.gen.NoiseGeneratorImproved;

/** Stand-in for Better Caves: fractal sum of seeded gradient noise, mapped to about 0..1. */
class FractalNoise {
    private NoiseGeneratorImproved noise;
    int octaves = 1;
    float gain = 0.5F;
    float frequency = 0.01F;
    double lacunarity = 2.0;

    void seed(long seed) {
        noise = new NoiseGeneratorImproved(new Random(seed));
    }

    float sample(float x, float y, float z) {
        double[] value = new double[1];
        double amplitude = 1.0;
        double scale = frequency;
        double total = 0.0;
        for (int i = 0; i < octaves; i++) {
            noise.func_76308_a(value, x * scale, y * scale, z * scale, 1, 1, 1, 1, 1, 1, 1.0 / amplitude);
            total += amplitude;
            amplitude *= gain;
            scale *= lacunarity;
        }
        return (float) ((value[0] / total + 1.0) / 2.0);
    }
}
