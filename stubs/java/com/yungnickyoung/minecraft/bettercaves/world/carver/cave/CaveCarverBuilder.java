package com.yungnickyoung.minecraft.bettercaves.world.carver.cave;

import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverSettings;

import net.minecraft.world.World;

/** Stand-in for Better Caves: builds a cave carver. */
public class CaveCarverBuilder {
    final CarverSettings settings;
    int bottomY = 8;
    int surfaceCutoff = 10;
    boolean enableYAdjust = true;
    float yAdjustF1 = 0.9F;
    float yAdjustF2 = 0.8F;

    public CaveCarverBuilder(World world) {
        this.settings = new CarverSettings(world);
    }

    public CarverSettings settings() {
        return settings;
    }

    public CaveCarverBuilder bottomY(int bottomY) {
        this.bottomY = bottomY;
        return this;
    }

    public CaveCarverBuilder yAdjust(boolean enable, float f1, float f2) {
        this.enableYAdjust = enable;
        this.yAdjustF1 = f1;
        this.yAdjustF2 = f2;
        return this;
    }

    public CaveCarver build() {
        return new CaveCarver(this);
    }
}
