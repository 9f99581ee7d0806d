// Stand-in for Minecraft's RecipeType: which machine a recipe belongs to.
package net.minecraft.world.item.crafting;

public final class RecipeType<T> {
    public static final RecipeType<AbstractCookingRecipe> SMELTING = new RecipeType<>();
    public static final RecipeType<AbstractCookingRecipe> BLASTING = new RecipeType<>();
    public static final RecipeType<AbstractCookingRecipe> SMOKING = new RecipeType<>();
}
