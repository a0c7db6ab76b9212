package com.yungnickyoung.minecraft.bettercaves.world.carver;

import com.yungnickyoung.minecraft.bettercaves.noise.NoiseSettings;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;

/** Stand-in for Better Caves: the settings a carver is built with. */
public class CarverSettings {
    private final World world;
    private float noiseThreshold = 0.55F;
    private int numGens = 2;
    private boolean fastNoise = true;
    private NoiseSettings noiseSettings = new NoiseSettings(2, 0.5F, 0.03F);
    private float yCompression = 1.5F;
    private float xzCompression = 1.0F;
    private int liquidAltitude = 10;
    private boolean enableDebugVisualizer;

    public CarverSettings(World world) {
        this.world = world;
    }

    public CarverSettings setNoiseThreshold(float noiseThreshold) {
        this.noiseThreshold = noiseThreshold;
        return this;
    }

    public CarverSettings setNumGens(int numGens) {
        this.numGens = numGens;
        return this;
    }

    public CarverSettings setFastNoise(boolean fastNoise) {
        this.fastNoise = fastNoise;
        return this;
    }

    public CarverSettings setNoiseSettings(NoiseSettings noiseSettings) {
        this.noiseSettings = noiseSettings;
        return this;
    }

    public CarverSettings setCompression(float yCompression, float xzCompression) {
        this.yCompression = yCompression;
        this.xzCompression = xzCompression;
        return this;
    }

    public CarverSettings setLiquidAltitude(int liquidAltitude) {
        this.liquidAltitude = liquidAltitude;
        return this;
    }

    public CarverSettings setEnableDebugVisualizer(boolean enableDebugVisualizer) {
        this.enableDebugVisualizer = enableDebugVisualizer;
        return this;
    }

    public World getWorld() {
        return world;
    }

    public float getNoiseThreshold() {
        return noiseThreshold;
    }

    public int getNumGens() {
        return numGens;
    }

    public boolean isFastNoise() {
        return fastNoise;
    }

    public NoiseSettings getNoiseSettings() {
        return noiseSettings;
    }

    public float getyCompression() {
        return yCompression;
    }

    public float getXzCompression() {
        return xzCompression;
    }

    public int getLiquidAltitude() {
        return liquidAltitude;
    }

    public boolean isEnableDebugVisualizer() {
        return enableDebugVisualizer;
    }

    public IBlockState getDebugBlock() {
        return Blocks.field_150359_w.func_176223_P();
    }

    /** The stand-in world has no gravel, so there is none to replace. */
    public boolean isReplaceFloatingGravel() {
        return false;
    }
}
