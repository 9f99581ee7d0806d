// Stand-in for Minecraft's RecipeManager: a few smelting, blasting and smoking recipes.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class RecipeManager {
    /**
     * Fixed at construction; Minecraft loads recipes from data packs and reloads them.
     */
    private final List<RecipeHolder<AbstractCookingRecipe>> recipes = List.of(
        cooking("iron_ingot_from_smelting", RecipeType.SMELTING, Items.RAW_IRON, Items.IRON_INGOT, 200),
        cooking("iron_ingot_from_blasting", RecipeType.BLASTING, Items.RAW_IRON, Items.IRON_INGOT, 100),
        cooking("cooked_beef", RecipeType.SMELTING, Items.BEEF, Items.COOKED_BEEF, 200),
        cooking("cooked_beef_from_smoking", RecipeType.SMOKING, Items.BEEF, Items.COOKED_BEEF, 100));

    private static RecipeHolder<AbstractCookingRecipe> cooking(String id, RecipeType<AbstractCookingRecipe> type,
            Item ingredient, Item result, int cookingTime) {
        return new RecipeHolder<>(Identifier.withDefaultNamespace(id),
            new AbstractCookingRecipe(type, ingredient, new ItemStack(result), cookingTime));
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractCookingRecipe> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            SingleRecipeInput input, Level level) {
        for (RecipeHolder<AbstractCookingRecipe> recipe : recipes) {
            if (recipe.value().type == type && input.item().is(recipe.value().ingredient)) {
                return Optional.of((RecipeHolder<T>) recipe);
            }
        }
        return Optional.empty();
    }
}
