/*
 * Measures what a hopper's eject step takes out of its own slots and reports it to
 * FarmRateRecorder, grouped by item type. A HEAD injection copies every slot into a per-thread
 * snapshot. The RETURN injection then compares those copies with the slots afterwards, so the two
 * calls must pair on the same thread. Nothing is recorded outside a server level or when the eject
 * returns false.
 */
package dev.obsalia.anabiosis.mixin;

import dev.obsalia.anabiosis.FarmRateRecorder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the items a hopper pushes out as farm output via {@link FarmRateRecorder}, by diffing a
 * snapshot of the hopper's own slots taken before {@code ejectItems} against its slots afterwards.
 */
@Mixin(HopperBlockEntity.class)
public abstract class HopperBlockEntityMixin {

    /**
     * Per-thread slot snapshot handed from the HEAD injection to the RETURN injection; it is null
     * when no snapshot is pending.
     */
    @Unique
    private static final ThreadLocal<ItemStack[]> ANABIOSIS$BEFORE = new ThreadLocal<>();

    @Inject(method = "ejectItems", at = @At("HEAD"))
    private static void anabiosis$snapshot(
        Level level,
        BlockPos pos,
        HopperBlockEntity source,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ItemStack[] before = new ItemStack[source.getContainerSize()];
        for (int i = 0; i < before.length; i++) {
            // Copies keep the counts as they stood before the eject, whatever the eject does to
            // the live stacks.
            before[i] = source.getItem(i).copy();
        }
        ANABIOSIS$BEFORE.set(before);
    }

    @Inject(method = "ejectItems", at = @At("RETURN"))
    private static void anabiosis$recordMoved(
        Level level,
        BlockPos pos,
        HopperBlockEntity source,
        CallbackInfoReturnable<Boolean> cir
    ) {
        ItemStack[] before = ANABIOSIS$BEFORE.get();
        if (before == null) {
            return;
        }
        // Cleared before the early returns below, so a later call on this thread never reuses a
        // stale snapshot.
        ANABIOSIS$BEFORE.remove();
        if (!cir.getReturnValue() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Map<Item, Integer> moved = null;
        for (int i = 0; i < before.length; i++) {
            // Shrink per slot, counting a slot that now holds a different item, or nothing, as
            // fully emptied. For example, 16 cobblestone before and 15 after gives 1, while 16
            // cobblestone replaced by anything else gives 16.
            int shrunk = before[i].getCount()
                - (source.getItem(i).is(before[i].getItem()) ? source.getItem(i).getCount() : 0);
            if (!before[i].isEmpty() && shrunk > 0) {
                if (moved == null) moved = new HashMap<>();
                moved.merge(before[i].getItem(), shrunk, Integer::sum);
            }
        }
        if (moved != null) {
            FarmRateRecorder.record(serverLevel, pos, moved);
        }
    }

}
