package dev.obsalia.anabiosis.mixin;

import dev.obsalia.anabiosis.ReplayEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a mob spawner count the phantom player from {@link ReplayEngine} as a nearby player.
 */
@Mixin(BaseSpawner.class)
public abstract class BaseSpawnerMixin {

    // Range around the spawner in which a phantom presence counts as a nearby player.
    private static final int SPAWNER_ACTIVATION_RANGE = 16;

    @Inject(method = "isNearPlayer", at = @At("RETURN"), cancellable = true)
    private void anabiosis$phantomNearSpawner(Level level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (ReplayEngine.phantomPresenceAt(serverLevel.dimension(), pos, SPAWNER_ACTIVATION_RANGE)) {
            cir.setReturnValue(true);
        }
    }

}
