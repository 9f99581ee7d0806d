/*
 * Dispatches a block entity to a furnace or brewing-stand simulation, according to its type and
 * the config flags. It then replays the elapsed ticks as a budget that is spent in steps. Each
 * simulation copies the timers out through mixin accessors into locals, mutates the live item list
 * in place, and writes the timers back at the end. A furnace also has its block LIT state brought
 * in line with the fuel left over.
 */
package dev.obsalia.anabiosis;

import dev.obsalia.anabiosis.mixin.AbstractFurnaceAccessor;
import dev.obsalia.anabiosis.mixin.BrewingStandAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Offline catch-up for timed block entities (furnaces, brewing stands). Advances the
 * cook/brew timers by the elapsed duration and performs as many whole operations as the
 * stored materials allow; running out of fuel, materials, or output space stops
 * the simulation.
 */
public final class BlockEntityCatchup {
    // AbstractFurnaceBlockEntity slots
    private static final int SLOT_INPUT = 0;
    /**
     * These are indices into the furnace's item list from anabiosis$items(); the input slot is
     * index 0.
     */
    private static final int SLOT_FUEL = 1;
    private static final int SLOT_RESULT = 2;

    // BrewingStandBlockEntity slots / timing
    private static final int BREW_TIME_TOTAL = 400;
    /**
     * Slots 0 to 2 are never indexed here. The whole list goes to the isBrewable and doBrew
     * accessors, which use them.
     */
    private static final int BREW_INGREDIENT_SLOT = 3;
    private static final int BREW_FUEL_SLOT = 4;
    /**
     * One blaze powder pays for this many brew starts. Each start uses up one of them.
     */
    private static final int BREW_FUEL_USES = 20;

    private BlockEntityCatchup() {}

    /** @return number of operations simulated, for diagnostics. */
    public static int catchUp(ServerLevel level, BlockEntity be, long elapsedTicks, AnabiosisConfig config) {
        // Furnaces are tested first. A disabled flag, or any other kind of block entity, yields 0
        // and changes nothing.
        if (config.furnaces && be instanceof AbstractFurnaceBlockEntity furnace) {
            return catchUpFurnace(level, furnace, elapsedTicks);
        }
        if (config.brewing && be instanceof BrewingStandBlockEntity stand) {
            return catchUpBrewingStand(level, stand, elapsedTicks);
        }
        return 0;
    }

    private static int catchUpFurnace(ServerLevel level, AbstractFurnaceBlockEntity furnace, long elapsedTicks) {
        AbstractFurnaceAccessor acc = (AbstractFurnaceAccessor) furnace;
        NonNullList<ItemStack> items = acc.anabiosis$items();
        RecipeType<? extends AbstractCookingRecipe> recipeType = recipeTypeOf(furnace);
        // The budget holds the elapsed ticks not yet spent; each pass of the loop below removes
        // the ticks it simulated.
        long budget = elapsedTicks;
        int lit = acc.anabiosis$litTimeRemaining();
        int cooking = acc.anabiosis$cookingTimer();
        int smelted = 0;

        while (budget > 0) {
            ItemStack input = items.get(SLOT_INPUT);
            if (input.isEmpty()) break;
            // The recipe is looked up again on each pass, so every item is checked against the
            // current input stack.
            RecipeHolder<? extends AbstractCookingRecipe> recipe =
                level.getServer().getRecipeManager()
                    .getRecipeFor(recipeType, new SingleRecipeInput(input), level)
                    .orElse(null);
            if (recipe == null) break;
            ItemStack result = recipe.value().assemble(new SingleRecipeInput(input));
            // The loop stops if the result would not fit in the output slot. Any budget left over
            // then only burns fuel, at the clamp after the loop.
            if (result.isEmpty() || !hasRoomFor(items.get(SLOT_RESULT), result)) break;

            // A new fuel item is taken only once the current burn is used up, and this happens
            // before any cooking step, as a lit furnace needs.
            if (lit <= 0) {
                ItemStack fuel = items.get(SLOT_FUEL);
                int burn = acc.anabiosis$getBurnDuration(level.fuelValues(), fuel);
                if (burn <= 0) { cooking = 0; break; } // out of fuel: cook progress resets
                AbstractFurnaceAccessor.anabiosis$consumeFuel(items, fuel);
                lit = burn;
                acc.anabiosis$setLitTotalTime(burn);
            }

            int cookTotal = recipe.value().cookingTime();
            // The step is capped by the budget, the burn time left and the cook time left.
            // Example: budget 500, lit 1600, cookTotal 200, cooking 50 gives a step of 150. After
            // it, budget is 350, lit is 1450 and cooking is 200, so the item completes.
            int step = (int) Math.min(budget, Math.min(lit, (long) cookTotal - cooking));
            budget -= step;
            lit -= step;
            cooking += step;
            // On completion the cook timer resets, and one input is moved into the output. The
            // next pass then reuses whatever fuel is still lit.
            if (cooking >= cookTotal) {
                cooking = 0;
                input.shrink(1);
                ItemStack out = items.get(SLOT_RESULT);
                if (out.isEmpty()) {
                    // The output slot gets a copy of result rather than the assembled stack
                    // itself.
                    items.set(SLOT_RESULT, result.copy());
                } else {
                    out.grow(result.getCount());
                }
                // The recipe is recorded on the furnace once for every item that finishes.
                furnace.setRecipeUsed(recipe);
                smelted++;
            }
        }

        // Example: with 300 ticks of fuel lit and 100 ticks unspent, 200 remain lit. With 500
        // unspent, the value clamps to 0 and the furnace ends unlit.
        lit = (int) Math.max(0L, lit - budget); // time left once cooking stops still burns fuel
        acc.anabiosis$setLitTimeRemaining(lit);
        acc.anabiosis$setCookingTimer(cooking);
        // The block's LIT property is set from the fuel left, not from whether anything was
        // smelted.
        syncLitState(level, furnace.getBlockPos(), lit > 0);
        // The entity is marked changed only when at least one item finished.
        if (smelted > 0) furnace.setChanged();
        return smelted;
    }

    private static int catchUpBrewingStand(ServerLevel level, BrewingStandBlockEntity stand, long elapsedTicks) {
        BrewingStandAccessor acc = (BrewingStandAccessor) stand;
        NonNullList<ItemStack> items = acc.anabiosis$items();
        long budget = elapsedTicks;
        int brewTime = acc.anabiosis$brewTime();
        int fuel = acc.anabiosis$fuel();
        int brews = 0;

        while (budget > 0) {
            // An empty fuel counter is refilled by taking one blaze powder from the fuel slot.
            if (fuel <= 0) {
                ItemStack fuelStack = items.get(BREW_FUEL_SLOT);
                if (fuelStack.is(Items.BLAZE_POWDER)) {
                    fuelStack.shrink(1);
                    fuel = BREW_FUEL_USES;
                } else if (brewTime <= 0) break; // a brew in progress is already paid for
            }
            // If the stand is no longer brewable, any partial brew progress is dropped and the
            // simulation stops.
            if (!BrewingStandAccessor.anabiosis$isBrewable(level.potionBrewing(), items)) {
                brewTime = 0;
                break;
            }
            // A brew already in progress resumes from its remaining count; a fresh one needs the
            // full 400 ticks.
            int remaining = brewTime > 0 ? brewTime : BREW_TIME_TOTAL;
            if (brewTime <= 0) fuel--; // a brew takes its fuel as it starts
            // Example: a fresh brew with a budget of 150 stores brewTime 250. Its fuel has already
            // been taken, so resuming it later costs none.
            if (budget < remaining) {
                brewTime = remaining - (int) budget;
                budget = 0;
                break;
            }
            // A whole brew fits within the budget, so its ticks are spent and the vanilla brew
            // result is applied to the item list.
            budget -= remaining;
            brewTime = 0;
            BrewingStandAccessor.anabiosis$doBrew(level, stand.getBlockPos(), items);
            brews++;
        }

        // These writes happen even when nothing brewed, because refuelling and partial progress
        // still change fuel and brewTime.
        acc.anabiosis$setBrewTime(brewTime);
        acc.anabiosis$setFuel(fuel);
        if (brews > 0) stand.setChanged();
        return brews;
    }

    /**
     * Blast furnaces and smokers are matched by subclass. Every other furnace uses smelting
     * recipes.
     */
    private static RecipeType<? extends AbstractCookingRecipe> recipeTypeOf(AbstractFurnaceBlockEntity furnace) {
        if (furnace instanceof BlastFurnaceBlockEntity) return RecipeType.BLASTING;
        if (furnace instanceof SmokerBlockEntity) return RecipeType.SMOKING;
        return RecipeType.SMELTING;
    }

    /**
     * An empty output always has room. Otherwise the item and components must match and the counts
     * must fit: 63 plus 1 fits a stack of 64, but 64 plus 1 does not.
     */
    private static boolean hasRoomFor(ItemStack output, ItemStack result) {
        if (output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(output, result)) return false;
        return output.getCount() + result.getCount() <= output.getMaxStackSize();
    }

    /**
     * The block is set only when it has a LIT property whose value differs. UPDATE_ALL sends the
     * change to neighbours and clients.
     */
    private static void syncLitState(ServerLevel level, BlockPos pos, boolean lit) {
        BlockState state = level.getBlockState(pos);
        if (state.hasProperty(BlockStateProperties.LIT)
                && state.getValue(BlockStateProperties.LIT) != lit) {
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, lit), Block.UPDATE_ALL);
        }
    }
}
