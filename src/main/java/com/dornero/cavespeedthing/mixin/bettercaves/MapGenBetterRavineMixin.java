package com.dornero.cavespeedthing.mixin.bettercaves;

import com.dornero.cavespeedthing.util.bettercaves.OceanGridCache;
import com.yungnickyoung.minecraft.bettercaves.world.ravine.MapGenBetterRavine;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the per-block biome distance factor lookup in {@code MapGenBetterRavine.digBlock} to a
 * ring search on the {@code OceanGridCache}, memoised per (x, z) column of the current chunk.
 *
 * <p>{@code require = 0} skips the redirect instead of crashing if the call is absent.</p>
 */
@Mixin(MapGenBetterRavine.class)
public class MapGenBetterRavineMixin {

    /**
     * Per-column distance factor memo for the chunk last looked up; NaN marks an unfilled column.
     */
    @Unique private float[][] cavespeedthing$columnFactorCache;
    /**
     * Sentinel: worldX >> 4 can never equal Integer.MIN_VALUE, so the first call always refills.
     */
    @Unique private int cavespeedthing$columnFactorCacheChunkX = Integer.MIN_VALUE;
    @Unique private int cavespeedthing$columnFactorCacheChunkZ = Integer.MIN_VALUE;

    @Redirect(
        method = "digBlock",
        at = @At(
            value = "INVOKE",
            target = "Lcom/yungnickyoung/minecraft/bettercaves/util/BetterCavesUtils;biomeDistanceFactor(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;ILjava/util/function/Predicate;)F"
        ),
        require = 0
    )
    private float cavespeedthing$fastRavineBiomeDistanceFactor(World world, BlockPos pos, int maxDistance, Predicate<Biome> biomePredicate) {
        int worldX = pos.func_177958_n();
        int worldZ = pos.func_177952_p();
        // The arithmetic shift and mask floor correctly for negative coordinates. Example: worldX
        // -1 gives chunk -1, local 15.
        int chunkX = worldX >> 4;
        int chunkZ = worldZ >> 4;
        int localX = worldX & 15;
        int localZ = worldZ & 15;

        if (cavespeedthing$columnFactorCache == null
            || cavespeedthing$columnFactorCacheChunkX != chunkX
            || cavespeedthing$columnFactorCacheChunkZ != chunkZ) {
            if (cavespeedthing$columnFactorCache == null) {
                cavespeedthing$columnFactorCache = new float[16][16];
            }
            // Only one chunk is memoised, so alternating between chunks clears the memo each time.
            for (float[] row : cavespeedthing$columnFactorCache) {
                Arrays.fill(row, Float.NaN);
            }
            cavespeedthing$columnFactorCacheChunkX = chunkX;
            cavespeedthing$columnFactorCacheChunkZ = chunkZ;
        }

        // A NaN result is stored but reads as unfilled, so it is recomputed on every call.
        float cached = cavespeedthing$columnFactorCache[localX][localZ];
        if (!Float.isNaN(cached)) {
            return cached;
        }

        OceanGridCache.CacheData oceanCache = OceanGridCache.getCacheForChunk(world, chunkX, chunkZ);
        // The memo keys only on the column. y, maxDistance and biomePredicate do not affect it,
        // and biomePredicate is never consulted here.
        float result = oceanCache.ringSearchDistanceFactor(localX, localZ, maxDistance, false);
        cavespeedthing$columnFactorCache[localX][localZ] = result;
        return result;
    }

}
