// Stand-in for Minecraft's BrewingStandBlockEntity: three bottles, an ingredient and blaze powder fuel.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private static final int INGREDIENT_SLOT = 3;

    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    int brewTime;
    int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    /** The bottle slots take potions, the ingredient slot an ingredient and the fuel slot blaze powder. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == INGREDIENT_SLOT) {
            return new PotionBrewing().isIngredient(stack);
        }
        // Bottle slots take only water bottles and awkward potions, where the game takes any
        // potion or glass bottle, and only into an empty slot.
        return slot > INGREDIENT_SLOT ? stack.is(Items.BLAZE_POWDER)
            : stack.is(Items.WATER_BOTTLE) || stack.is(Items.AWKWARD_POTION);
    }

    private static boolean isBrewable(PotionBrewing brewing, NonNullList<ItemStack> items) {
        for (int i = 0; i < INGREDIENT_SLOT; i++) {
            if (brewing.hasMix(items.get(i), items.get(INGREDIENT_SLOT))) {
                return true;
            }
        }
        return false;
    }

    private static void doBrew(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        ItemStack ingredient = items.get(INGREDIENT_SLOT);
        for (int i = 0; i < INGREDIENT_SLOT; i++) {
            items.set(i, level.potionBrewing().mix(ingredient, items.get(i)));
        }
        // This only shrinks the ingredient, while the game also keeps or drops its crafting
        // remainder.
        ingredient.shrink(1);
    }
}
