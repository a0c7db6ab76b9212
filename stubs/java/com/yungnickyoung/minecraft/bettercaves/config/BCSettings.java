package com.yungnickyoung.minecraft.bettercaves.config;

/** Stand-in for Better Caves: interpolation weights across a 4-block sub-chunk. */
public final class BCSettings {
    public static final int SUB_CHUNK_SIZE = 4;
    /** Weight of the first corner at each position of a sub-chunk side. */
    public static final float[] START_COEFFS = new float[SUB_CHUNK_SIZE];
    /** Weight of the last corner at each position of a sub-chunk side. */
    public static final float[] END_COEFFS = new float[SUB_CHUNK_SIZE];

    static {
        for (int i = 0; i < SUB_CHUNK_SIZE; i++) {
            END_COEFFS[i] = (float) i / (SUB_CHUNK_SIZE - 1);
            START_COEFFS[i] = 1.0F - END_COEFFS[i];
        }
    }

    private BCSettings() {}
}
