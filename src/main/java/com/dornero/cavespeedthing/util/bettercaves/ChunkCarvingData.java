/*
 * Holds what a carver needs for each column of a 16×16 chunk, in parallel arrays of 256 slots
 * addressed by index(localX, localZ). store fills one slot and sets its present flag. clear resets
 * the flags and drops the noise and liquid references so a reused instance does not keep stale
 * objects.
 */
package com.dornero.cavespeedthing.util.bettercaves;

import java.util.Arrays;

import net.minecraft.block.state.IBlockState;

/**
 * Per (x,z) column data a carver needs to carve a column of a chunk, indexed by {@link #index(int, int)}.
 */
public class ChunkCarvingData
{
    public static final int SIZE = 256;

    public final boolean[] present = new boolean[SIZE];
    public final byte[] carverIndex = new byte[SIZE];
    public final short[] topY = new short[SIZE];
    public final CaveNoiseColumn[] noise = new CaveNoiseColumn[SIZE];
    public final IBlockState[] liquid = new IBlockState[SIZE];
    public final boolean[] flooded = new boolean[SIZE];
    public final float[] smoothAmp = new float[SIZE];

    public static int index(int localX, int localZ)
    {
        // localZ goes in the upper four bits and localX in the lower four, so both must be 0..15.
        // For example, (3, 2) gives 2*16+3 = 35.
        return (localZ << 4) | localX;
    }

    public void store(int localX, int localZ, int carverIndex, int topY, CaveNoiseColumn noiseColumn, IBlockState liquid, boolean flooded)
    {
        // Uses a smoothAmp of 1.0.
        store(localX, localZ, carverIndex, topY, 1.0f, noiseColumn, liquid, flooded);
    }

    public void store(int localX, int localZ, int carverIndex, int topY, float smoothAmp, CaveNoiseColumn noiseColumn, IBlockState liquid, boolean flooded)
    {
        int index = index(localX, localZ);
        this.present[index] = true;
        // The narrowing casts keep only the low 8 bits of carverIndex and the low 16 bits of topY.
        this.carverIndex[index] = (byte) carverIndex;
        this.topY[index] = (short) topY;
        this.smoothAmp[index] = smoothAmp;
        this.noise[index] = noiseColumn;
        this.liquid[index] = liquid;
        this.flooded[index] = flooded;
    }

    public void clear()
    {
        // carverIndex, topY, smoothAmp and flooded keep their old values, so only present tells
        // whether a slot was stored since the last clear.
        Arrays.fill(this.present, false);
        Arrays.fill(this.noise, null);
        Arrays.fill(this.liquid, null);
    }
}
