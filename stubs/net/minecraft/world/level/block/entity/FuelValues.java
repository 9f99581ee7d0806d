// Stand-in for Minecraft's FuelValues: burn times in ticks of a few fuels.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FuelValues {
    private final Map<Item, Integer> burnTimes = Map.of(Items.COAL, 1600, Items.OAK_PLANKS, 300);

    public int burnDuration(ItemStack stack) {
        return burnTimes.getOrDefault(stack.getItem(), 0);
    }
}
