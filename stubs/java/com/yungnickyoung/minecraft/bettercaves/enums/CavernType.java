package com.yungnickyoung.minecraft.bettercaves.enums;

/** Stand-in for Better Caves: kinds of cavern. */
public enum CavernType {
    LIQUID, FLOORED
}
