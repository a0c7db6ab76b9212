/*
 * Remembers, for each mineshaft generator instance, the answer its canSpawnStructureAtCoords gave
 * for each chunk, so that later calls for the same chunk return that answer without running the
 * check again. A head injection looks up the packed chunk key and, if an answer is stored, cancels
 * the call with it. A return injection stores the answer the method computed. Static counters
 * record lookups and hits for an optional periodic log line.
 */
package com.dornero.cavespeedthing.mixin.bettermineshafts;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;
import com.yungnickyoung.minecraft.bettermineshafts.world.MapGenBetterMineshaft;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MapGenBetterMineshaft.class)
public abstract class StructureSpawnCacheMineshaftMixin {

    /**
     * The map's default return value is -1, so a missing key reads as uncached and cannot be
     * confused with a stored 0 (false) or 1 (true).
     */
    private static final byte UNCACHED = -1;
    private static final byte SPAWN_FALSE = 0;
    private static final byte SPAWN_TRUE = 1;

    // Per-instance cache of spawn decisions keyed by chunk coordinates, created lazily.
    @Unique
    private Long2ByteOpenHashMap spawnCache;

    /**
     * The counters are static, so they are shared by every generator instance.
     */
    @Unique
    private static long totalCalls = 0;
    @Unique
    private static long cacheHits = 0;

    @Inject(method = "canSpawnStructureAtCoords", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void checkSpawnCache(int chunkX, int chunkZ,
                                 CallbackInfoReturnable<Boolean> cir) {
        totalCalls++;
        byte cached = this.cache().get(key(chunkX, chunkZ));
        if (cached != UNCACHED) {
            cacheHits++;
            maybeLogStats();
            // Setting the return value cancels the original method, so the stored answer is
            // returned unchanged.
            cir.setReturnValue(cached == SPAWN_TRUE);
        } else {
            maybeLogStats();
        }
    }

    @Inject(method = "canSpawnStructureAtCoords", at = @At("RETURN"),
            require = 0)
    private void storeSpawnCache(int chunkX, int chunkZ,
                                 CallbackInfoReturnable<Boolean> cir) {
        this.cache().put(key(chunkX, chunkZ),
                cir.getReturnValueZ() ? SPAWN_TRUE : SPAWN_FALSE);
    }

    @Unique
    private Long2ByteOpenHashMap cache() {
        if (this.spawnCache == null) {
            this.spawnCache = new Long2ByteOpenHashMap(4096);
            this.spawnCache.defaultReturnValue(UNCACHED);
        }
        return this.spawnCache;
    }

    @Unique
    private static long key(int chunkX, int chunkZ) {
        // Both halves are masked to 32 bits before shifting, so a negative x cannot sign-extend
        // over the z half; x=-1, z=2 gives 0x00000002FFFFFFFF.
        return (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32);
    }

    @Unique
    private static void maybeLogStats() {
        if (!ForgeConfigHandler.server.logging.logSpawnCacheStats) return;
        // Report every 5000 calls
        if (totalCalls % 5000 != 0) return;
        // The percentage is truncated to one decimal, not rounded: 2 hits in 3 calls gives
        // 66.666…, then 666, then 66.6.
        double hitRate = totalCalls == 0 ? 0.0 : (100.0 * cacheHits / totalCalls);
        CaveSpeedThing.LOGGER.info("StructureSpawnCache: {} calls, {} cache hits ({}%)",
                totalCalls, cacheHits, ((int) (hitRate * 10)) / 10.0);
    }
}
