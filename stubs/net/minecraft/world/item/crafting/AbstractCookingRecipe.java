// Stand-in for Minecraft's cooking recipes: one ingredient, one result, a cooking time.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AbstractCookingRecipe {
    final RecipeType<AbstractCookingRecipe> type;
    /**
     * A single item, where Minecraft's Ingredient can match several items or a tag.
     */
    final Item ingredient;
    private final ItemStack result;
    private final int cookingTime;

    public AbstractCookingRecipe(RecipeType<AbstractCookingRecipe> type, Item ingredient, ItemStack result, int cookingTime) {
        this.type = type;
        this.ingredient = ingredient;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    public ItemStack assemble(SingleRecipeInput input) {
        return result.copy();
    }

    public int cookingTime() {
        return cookingTime;
    }
}
