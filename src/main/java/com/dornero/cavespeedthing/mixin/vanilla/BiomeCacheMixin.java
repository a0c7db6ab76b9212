/*
 * Gives each BiomeCache its own monitor object, and both wrapped methods hold that monitor for the
 * whole original call. A lookup and a cleanup on the same cache therefore never overlap, while
 * different caches never block each other.
 */
package com.dornero.cavespeedthing.mixin.vanilla;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.biome.BiomeCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Serializes getEntry() and cleanupCache() on a per-cache lock so the cache can be used from several threads.
 */
@Mixin(BiomeCache.class)
public abstract class BiomeCacheMixin {

    @Unique
    private final Object cavespeedthing$lock = new Object();

    @WrapMethod(method = "getEntry")
    private BiomeCache.Block cavespeedthing$synchronizedGetEntry(int x, int z, Operation<BiomeCache.Block> original) {
        // The monitor is released when the block exits, including when the original call throws,
        // so one failed lookup cannot leave the cache locked.
        synchronized (cavespeedthing$lock) {
            return original.call(x, z);
        }
    }

    @WrapMethod(method = "cleanupCache")
    private void cavespeedthing$synchronizedCleanupCache(Operation<Void> original) {
        synchronized (cavespeedthing$lock) {
            original.call();
        }
    }
}
