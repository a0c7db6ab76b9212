package com.yungnickyoung.minecraft.bettercaves.noise;

/** Stand-in for Better Caves' FastNoise: fractal gradient noise from an int seed. */
public class FastNoise implements INoiseLibrary {
    public enum NoiseType { PerlinFractal }

    public enum FractalType { FBM }

    private final FractalNoise fractal = new FractalNoise();

    public FastNoise() {
        fractal.seed(1337);
    }

    public void SetSeed(int seed) {
        fractal.seed(seed);
    }

    /**
     * Ignored here, while the library's FastNoise switches the kind of noise GetNoise computes.
     */
    public void SetNoiseType(NoiseType noiseType) {
    }

    public void SetFractalType(FractalType fractalType) {
    }

    public void SetFractalOctaves(int octaves) {
        fractal.octaves = octaves;
    }

    public void SetFractalGain(float gain) {
        fractal.gain = gain;
    }

    public void SetFrequency(float frequency) {
        fractal.frequency = frequency;
    }

    @Override
    public float GetNoise(float x, float y, float z) {
        return fractal.sample(x, y, z);
    }
}
