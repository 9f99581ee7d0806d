/*
 * Mixin accessor interface onto the furnace block entity. It gives read and write access to the
 * item slots, the remaining and total burn time, and the cooking timer, and it calls into the
 * private burn-duration and fuel-consumption helpers. Mixin generates each method body from the
 * named target member.
 */
package dev.obsalia.anabiosis.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the furnace block entity internals simulated catch-up needs: its item slots, burn-time
 * and cooking counters, and the fuel helpers ({@code getBurnDuration} and {@code consumeFuel}).
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public interface AbstractFurnaceAccessor {

    @Accessor("items")
    NonNullList<ItemStack> anabiosis$items();

    @Accessor("litTimeRemaining")
    int anabiosis$litTimeRemaining();

    @Accessor("litTimeRemaining")
    void anabiosis$setLitTimeRemaining(int value);

    @Accessor("litTotalTime")
    void anabiosis$setLitTotalTime(int value);

    @Accessor("cookingTimer")
    int anabiosis$cookingTimer();

    @Accessor("cookingTimer")
    void anabiosis$setCookingTimer(int value);

    /**
     * Returns the burn duration the furnace would assign this fuel stack under the given fuel
     * values.
     */
    @Invoker("getBurnDuration")
    int anabiosis$getBurnDuration(FuelValues fuelValues, ItemStack fuel);

    /**
     * Mixin replaces this static body when the class loads, so the AssertionError is reached only
     * if the mixin was not applied.
     */
    @Invoker("consumeFuel")
    static void anabiosis$consumeFuel(NonNullList<ItemStack> items, ItemStack fuel) {
        throw new AssertionError();
    }

}
