package com.yungnickyoung.minecraft.bettercaves.noise;

/** Stand-in for Better Caves: the shape of a carver's noise. */
public class NoiseSettings {
    private final int octaves;
    private final float gain;
    private final float frequency;

    public NoiseSettings(int octaves, float gain, float frequency) {
        this.octaves = octaves;
        this.gain = gain;
        this.frequency = frequency;
    }

    public FastNoise.FractalType getFractalType() {
        return FastNoise.FractalType.FBM;
    }

    public FastNoise.NoiseType getNoiseType() {
        return FastNoise.NoiseType.PerlinFractal;
    }

    public int getOctaves() {
        return octaves;
    }

    public float getGain() {
        return gain;
    }

    public float getFrequency() {
        return frequency;
    }
}
