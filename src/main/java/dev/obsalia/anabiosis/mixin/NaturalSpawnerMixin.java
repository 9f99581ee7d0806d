/*
 * Mixin into NaturalSpawner's spawn-distance test that lets ReplayEngine approve a position
 * vanilla rejected, so spawning can go ahead near a phantom presence.
 */
package dev.obsalia.anabiosis.mixin;

import dev.obsalia.anabiosis.ReplayEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends vanilla natural-spawning distance checks to account for the phantom player from
 * {@link ReplayEngine}.
 */
@Mixin(NaturalSpawner.class)
public abstract class NaturalSpawnerMixin {

    @Inject(method = "isRightDistanceToPlayerAndSpawnPoint", at = @At("RETURN"), cancellable = true)
    private static void anabiosis$phantomSpawnDistance(
        ServerLevel level,
        ChunkAccess chunk,
        BlockPos.MutableBlockPos pos,
        double squaredPlayerDistance,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // Only false results are reconsidered, and the vanilla squared distance argument plays no
        // part in the phantom check. The mutable position is frozen with immutable before it is
        // passed on, since the caller may keep changing it.
        if (!cir.getReturnValueZ()
            && ReplayEngine.phantomAllowsSpawnAt(level.dimension(), pos.immutable())) {
            cir.setReturnValue(true);
        }
    }

}
