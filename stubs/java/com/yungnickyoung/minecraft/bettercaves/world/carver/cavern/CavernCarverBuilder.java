package com.yungnickyoung.minecraft.bettercaves.world.carver.cavern;

import com.yungnickyoung.minecraft.bettercaves.enums.CavernType;
import com.yungnickyoung.minecraft.bettercaves.world.carver.CarverSettings;

import net.minecraft.world.World;

/** Stand-in for Better Caves: builds a cavern carver. */
public class CavernCarverBuilder {
    final CarverSettings settings;
    int bottomY = 8;
    CavernType cavernType = CavernType.LIQUID;

    public CavernCarverBuilder(World world) {
        this.settings = new CarverSettings(world);
    }

    public CarverSettings settings() {
        return settings;
    }

    public CavernCarverBuilder bottomY(int bottomY) {
        this.bottomY = bottomY;
        return this;
    }

    public CavernCarverBuilder cavernType(CavernType cavernType) {
        this.cavernType = cavernType;
        return this;
    }

    public CavernCarver build() {
        return new CavernCarver(this);
    }
}
