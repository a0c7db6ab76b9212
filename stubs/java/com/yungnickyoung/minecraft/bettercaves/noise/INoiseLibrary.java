package com.yungnickyoung.minecraft.bettercaves.noise;

/** Stand-in for Better Caves: a 3D noise function. */
public interface INoiseLibrary {
    float GetNoise(float x, float y, float z);
}
