/*
 * Redirects two calls inside MapGenBetterMineshaft's canSpawnStructureAtCoords. The World call
 * that maps a BlockPos to a Biome goes to StructureBiomeCache, and each BiomeDictionary.hasType
 * check goes to BiomeTagCache. With require = 0, a target call that is not found leaves the method
 * unchanged instead of failing the mixin.
 */
package com.dornero.cavespeedthing.mixin.bettermineshafts;

import com.dornero.cavespeedthing.util.bettermineshafts.BiomeTagCache;
import com.dornero.cavespeedthing.util.bettermineshafts.StructureBiomeCache;
import com.yungnickyoung.minecraft.bettermineshafts.world.MapGenBetterMineshaft;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.common.BiomeDictionary;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Sends the spawn check's biome lookup to StructureBiomeCache and its BiomeDictionary tag checks
 * to BiomeTagCache.
 */
@Mixin(MapGenBetterMineshaft.class)
public abstract class StructureBiomeCacheMineshaftMixin {

    /**
     * A Redirect of an instance call receives the World the call was made on, then the call's own
     * argument.
     */
    @Redirect(method = "canSpawnStructureAtCoords",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/World;func_180494_b(Lnet/minecraft/util/math/BlockPos;)Lnet/minecraft/world/biome/Biome;"),
            require = 0)
    private Biome cavespeedthing$cachedBiome(World world, BlockPos pos) {
        return StructureBiomeCache.getBiome(world, pos);
    }

    /**
     * The static call's arguments arrive in the same order, biome then type, and the same boolean
     * must come back.
     */
    @Redirect(method = "canSpawnStructureAtCoords",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraftforge/common/BiomeDictionary;hasType(Lnet/minecraft/world/biome/Biome;Lnet/minecraftforge/common/BiomeDictionary$Type;)Z"),
            require = 0)
    private boolean cavespeedthing$cachedHasType(Biome biome, BiomeDictionary.Type type) {
        return BiomeTagCache.hasType(biome, type);
    }
}
