// Stand-in for Minecraft's PotionBrewing: one mix, nether wart turning a water bottle into an awkward potion.
package net.minecraft.world.item.alchemy;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PotionBrewing {
    /**
     * Minecraft's PotionBrewing holds many potion and container mixes.
     */
    private final Map<Item, Map<Item, Item>> mixes = Map.of(
        Items.NETHER_WART, Map.of(Items.WATER_BOTTLE, Items.AWKWARD_POTION));

    public boolean isIngredient(ItemStack ingredient) {
        return mixes.containsKey(ingredient.getItem());
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        return isIngredient(ingredient) && mixes.get(ingredient.getItem()).containsKey(input.getItem());
    }

    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        return hasMix(input, ingredient) ? new ItemStack(mixes.get(ingredient.getItem()).get(input.getItem())) : input;
    }
}
