package com.yungnickyoung.minecraft.bettercaves.util;

import java.util.function.Predicate;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;

/** Stand-in for Better Caves: biome distance lookups. */
public final class BetterCavesUtils {
    private BetterCavesUtils() {}

    /**
     * Searches the square rings around the column, nearest ring first, for a biome matching the
     * predicate; returns the smallest x+z distance found in that ring over 2 * maxDistance, or 1 if
     * none is within maxDistance.
     */
    public static float biomeDistanceFactor(World world, BlockPos pos, int maxDistance, Predicate<Biome> predicate) {
        for (int ring = 1; ring <= maxDistance; ring++) {
            int nearest = Integer.MAX_VALUE;
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    BlockPos at = new BlockPos(pos.func_177958_n() + dx, pos.func_177956_o(), pos.func_177952_p() + dz);
                    if (predicate.test(world.func_72959_q().func_180631_a(at))) {
                        nearest = Math.min(nearest, Math.abs(dx) + Math.abs(dz));
                    }
                }
            }
            if (nearest != Integer.MAX_VALUE) {
                return (float) nearest / (2 * maxDistance);
            }
        }
        return 1F;
    }
}
