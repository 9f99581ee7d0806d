/*
 * Mixin into ChunkMap that widens its player-proximity check. A phantom presence that ReplayEngine
 * reports within the queried range makes the answer true, in the dimension of the map's own level.
 */
package dev.obsalia.anabiosis.mixin;

import dev.obsalia.anabiosis.ReplayEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends vanilla's player proximity check to account for the phantom player via
 * {@link ReplayEngine}.
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapMixin {

    /**
     * Shadow of the map's own level, used only to name the dimension passed to ReplayEngine.
     */
    @Shadow
    @Final
    ServerLevel level;

    @Inject(method = "anyPlayerCloseEnoughTo", at = @At("RETURN"), cancellable = true)
    private void anabiosis$phantomProximity(BlockPos pos, int range, CallbackInfoReturnable<Boolean> cir) {
        // Only a false vanilla result is changed, so a real nearby player skips the phantom lookup
        // and a true answer is never turned false.
        if (!cir.getReturnValueZ() && ReplayEngine.phantomPresenceAt(level.dimension(), pos, range)) {
            cir.setReturnValue(true);
        }
    }

}
