package com.yungnickyoung.minecraft.bettercaves.noise;

/** Stand-in for Better Caves' own column noise generator, which CaveSpeedThing replaces. */
public class NoiseGen {
}
