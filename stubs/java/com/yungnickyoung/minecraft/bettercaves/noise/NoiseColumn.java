package com.yungnickyoung.minecraft.bettercaves.noise;

/** Stand-in for Better Caves' map-based noise column, which CaveSpeedThing replaces. */
public class NoiseColumn {
}
