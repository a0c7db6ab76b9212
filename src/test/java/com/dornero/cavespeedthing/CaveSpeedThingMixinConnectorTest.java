package com.dornero.cavespeedthing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yungnickyoung.minecraft.bettercaves.world.carver.cave.CaveCarver;
import com.yungnickyoung.minecraft.bettermineshafts.world.MapGenBetterMineshaft;

import net.minecraft.world.biome.BiomeCache;
import net.minecraft.world.gen.NoiseGeneratorOctaves;

import org.junit.jupiter.api.Test;

import zone.rong.mixinbooter.service.ModDiscoverer;

/**
 * The configs the loader's connector registered, seen in the mixins applied to their targets.
 * The build runs this class once per set of installed mods (the installedMods property).
 */
class CaveSpeedThingMixinConnectorTest {

    @Test
    void vanillaConfigAlwaysAndTheOthersOnlyWithTheirMods() {
        boolean caves = ModDiscoverer.isModPresent("bettercaves");
        boolean mineshafts = ModDiscoverer.isModPresent("bettermineshafts");
        assertTrue(hasField(NoiseGeneratorOctaves.class, "cavespeedthing$noiseGenInProgress"));
        assertEquals(caves, hasField(BiomeCache.class, "cavespeedthing$lock"));
        assertEquals(caves, hasField(CaveCarver.class, "cavespeedthing$noiseGenerator"));
        assertEquals(mineshafts, hasField(MapGenBetterMineshaft.class, "spawnCache"));
    }

    /** A field that only the mixin adds shows that the mixin's config was applied. */
    private static boolean hasField(Class<?> target, String name) {
        try {
            target.getDeclaredField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
