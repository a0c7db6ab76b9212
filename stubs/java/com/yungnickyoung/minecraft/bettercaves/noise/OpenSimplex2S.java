package com.yungnickyoung.minecraft.bettercaves.noise;

/** Stand-in for Better Caves' OpenSimplex2S: fractal gradient noise from a long seed. */
public class OpenSimplex2S implements INoiseLibrary {
    private final FractalNoise fractal = new FractalNoise();

    public OpenSimplex2S(long seed) {
        fractal.seed(seed);
    }

    public void setGain(float gain) {
        fractal.gain = gain;
    }

    public void setOctaves(int octaves) {
        fractal.octaves = octaves;
    }

    public void setFrequency(float frequency) {
        fractal.frequency = frequency;
    }

    public void setLacunarity(double lacunarity) {
        fractal.lacunarity = lacunarity;
    }

    @Override
    public float GetNoise(float x, float y, float z) {
        // Samples Minecraft's Perlin noise via FractalNoise, unlike the real OpenSimplex2S
        // lattice.
        return fractal.sample(x, y, z);
    }
}
