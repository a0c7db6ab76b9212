package com.dornero.cavespeedthing;

import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.connect.IMixinConnector;

import zone.rong.mixinbooter.service.ModDiscoverer;

/**
 * Registers mixin configs at load. The optional configs are added only when their target mod is
 * present.
 */
public class CaveSpeedThingMixinConnector implements IMixinConnector {

  @Override
  public void connect() {

    // Base vanilla noise mixins (always enabled)
    Mixins.addConfiguration("mixins.cavespeedthing.vanilla.json");

    // Better Caves support, pair the cache mixin with the BetterCaves mixin
    if (ModDiscoverer.isModPresent("bettercaves")) {
      // The cache config is registered only together with the Better Caves config, never on its
      // own.
      Mixins.addConfiguration("mixins.cavespeedthing.vanilla.cache.json");
      Mixins.addConfiguration("mixins.cavespeedthing.bettercaves.json");
    }

    if (ModDiscoverer.isModPresent("bettermineshafts")) {
      Mixins.addConfiguration("mixins.cavespeedthing.bettermineshafts.json");
    }
  }
}
