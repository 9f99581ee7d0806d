// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input, fuel and result slots and the burn and cook counters.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTimeRemaining;
    int litTotalTime;
    int cookingTimer;
    private final Map<Identifier, Integer> recipesUsed = new HashMap<>();

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    /** The result slot takes nothing and the fuel slot only fuel. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Unlike the game, the fuel slot refuses an empty bucket.
        return slot == 0 || slot == 1 && new FuelValues().burnDuration(stack) > 0;
    }

    protected int getBurnDuration(FuelValues fuelValues, ItemStack fuel) {
        return fuelValues.burnDuration(fuel);
    }

    private static void consumeFuel(NonNullList<ItemStack> items, ItemStack fuel) {
        // This only shrinks the fuel, where the game leaves a lava bucket's empty bucket in the
        // slot.
        fuel.shrink(1);
    }

    public void setRecipeUsed(RecipeHolder<?> recipe) {
        recipesUsed.merge(recipe.id(), 1, Integer::sum);
    }
}
