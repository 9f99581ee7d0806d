/*
 * Checks that furnaces and brewing stands advance by a span of missed ticks, both when
 * BlockEntityCatchup.catchUp is called directly through run and when their chunk is unloaded and
 * reloaded under the server tick. Each test resets the shared config, builds a fresh overworld and
 * places its machines in chunk 400, 400 through place. The assertions read slot contents, the
 * block's LIT property and the timers exposed by the mixin accessors. run passes
 * TestSupport.config(), so flags changed on the reset config apply to the next call.
 */
package dev.obsalia.anabiosis;

import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obsalia.anabiosis.mixin.AbstractFurnaceAccessor;
import dev.obsalia.anabiosis.mixin.BrewingStandAccessor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

class BlockEntityCatchupTest {
    /**
     * Assigned at the start of each test; every helper below reads it, so a test must set it
     * before placing or running anything.
     */
    private ServerLevel level;

    /** Places {@code block} at x, 64, 6400 (chunk 400, 400), filling its first slots. */
    private BaseContainerBlockEntity place(int x, Block block, ItemStack... slots) {
        // z 6400 is 400 * 16, and the tests use x 6400 to 6402, so every machine lands in chunk
        // 400, 400.
        BlockPos pos = new BlockPos(x, 64, 6400);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        // The cast holds for the furnaces and brewing stand placed here, which all have container
        // block entities.
        BaseContainerBlockEntity be = (BaseContainerBlockEntity) level.getBlockEntity(pos);
        for (int i = 0; i < slots.length; i++) be.setItem(i, slots[i]);
        return be;
    }

    /** 10 raw iron, one {@code fuel} and {@code ingots} iron ingots. */
    private BaseContainerBlockEntity furnace(int x, Block block, Item fuel, int ingots) {
        // Slots 0, 1 and 2 are read by the tests as input, fuel and output.
        return place(x, block, new ItemStack(RAW_IRON, 10), new ItemStack(fuel), new ItemStack(IRON_INGOT, ingots));
    }

    /** A water bottle, {@code warts} nether wart and one blaze powder. */
    private BaseContainerBlockEntity stand(int x, int warts) {
        // Slots 0 to 2 hold bottles and slot 3 the ingredient, with blaze powder as fuel in slot
        // 4; slots 1 and 2 stay empty unless a test fills them.
        return place(x, Blocks.BREWING_STAND, new ItemStack(WATER_BOTTLE), ItemStack.EMPTY, ItemStack.EMPTY,
            new ItemStack(NETHER_WART, warts), new ItemStack(BLAZE_POWDER));
    }

    private boolean lit(BaseContainerBlockEntity be) {
        return level.getBlockState(be.getBlockPos()).getValue(BlockStateProperties.LIT);
    }

    /**
     * The returned count is what the tests compare with completed smelts or brews.
     */
    private int run(BaseContainerBlockEntity be, long ticks) {
        return BlockEntityCatchup.catchUp(level, be, ticks, TestSupport.config());
    }

    @Test
    void machinesCatchUpWhenTheirChunkReloads() {
        // With the minimum at 1000, the 1000-tick absence below just qualifies for catch-up.
        TestSupport.resetConfig().minElapsedTicks = 1000;
        level = new MinecraftServer().overworld();
        // Radius 1 loads the 3 by 3 chunks around 400, 400, but only the middle chunk is unloaded
        // and reloaded at radius 0, so its neighbours stay loaded.
        TestSupport.setArea(level, 400, 400, 1, true);
        BaseContainerBlockEntity furnace = furnace(6400, Blocks.FURNACE, COAL, 0);
        BaseContainerBlockEntity stand = stand(6401, 1);
        for (int i = 1; i < 3; i++) stand.setItem(i, new ItemStack(WATER_BOTTLE));
        TestSupport.setArea(level, 400, 400, 0, false);
        TestSupport.ticks(level.getServer(), 1000);
        TestSupport.setArea(level, 400, 400, 0, true);
        // One server tick after the reload lets the queued catch-up run.
        TestSupport.ticks(level.getServer(), 1);

        // 1000 ticks at 200 a smelt
        assertEquals("5 minecraft:iron_ingot", furnace.getItem(2).toString());
        // 1000 ticks burn 1000 of the coal's 1600, so the furnace is still lit.
        assertTrue(lit(furnace));
        // One wart turns all three water bottles into awkward potions and is used up.
        for (int i = 0; i < 3; i++) assertTrue(stand.getItem(i).is(AWKWARD_POTION));
        assertTrue(stand.getItem(3).isEmpty());
    }

    @Test
    void furnacesCookOnlyTheirOwnRecipeType() {
        TestSupport.resetConfig();
        level = new MinecraftServer().overworld();
        // Blasting cooks raw iron in 100 ticks, so 500 ticks give 5; the smoker has no recipe for
        // raw iron, so it cooks nothing, keeps its coal and stays unlit.
        assertEquals(5, run(furnace(6400, Blocks.BLAST_FURNACE, COAL, 0), 500)); // blasting takes 100
        BaseContainerBlockEntity smoker = furnace(6401, Blocks.SMOKER, COAL, 0);
        assertEquals(0, run(smoker, 500));
        assertEquals(1, smoker.getItem(1).getCount());
        assertFalse(lit(smoker));
    }

    @Test
    void cookingStopsOnNoFuelOrFullOutputAndKeepsProgressWhenTimeRunsOut() {
        TestSupport.resetConfig();
        level = new MinecraftServer().overworld();
        // planks burn 300: one smelt, then 100 ticks of progress, lost
        BaseContainerBlockEntity noFuel = furnace(6400, Blocks.FURNACE, OAK_PLANKS, 0);
        // 300 ticks of fuel finish one 200-tick smelt; the remaining 100 ticks of progress are
        // reset to 0 when the fuel runs out.
        assertEquals(1, run(noFuel, 1000));
        assertEquals(0, ((AbstractFurnaceAccessor) noFuel).anabiosis$cookingTimer());
        assertFalse(lit(noFuel));

        BaseContainerBlockEntity full = furnace(6401, Blocks.FURNACE, COAL, 63);
        // 63 ingots plus one make a full stack of 64, so only one smelt happens and the input
        // drops from 10 to 9.
        assertEquals(1, run(full, 1000));
        assertEquals(9, full.getItem(0).getCount());

        BaseContainerBlockEntity partial = furnace(6402, Blocks.FURNACE, COAL, 0);
        // The first 150 ticks finish nothing; the second 150 bring progress to 300, which
        // completes one 200-tick smelt and carries 100 over in the cooking timer.
        assertEquals(0, run(partial, 150));
        assertEquals(1, run(partial, 150));
        AbstractFurnaceAccessor acc = (AbstractFurnaceAccessor) partial;
        assertEquals(100, acc.anabiosis$cookingTimer());
        assertEquals(1300, acc.anabiosis$litTimeRemaining()); // one coal, 300 burnt
    }

    @Test
    void brewingStopsWhenIngredientNoLongerBrewsAndKeepsPartialBrewTime() {
        TestSupport.resetConfig();
        level = new MinecraftServer().overworld();
        BaseContainerBlockEntity stand = stand(6400, 1);
        // 300 ticks leave 100 on the brew timer with no result yet, and 100 more ticks finish the
        // brew.
        assertEquals(0, run(stand, 300));
        assertEquals(100, ((BrewingStandAccessor) stand).anabiosis$brewTime());
        assertEquals(1, run(stand, 100));
        assertTrue(stand.getItem(0).is(AWKWARD_POTION));

        BaseContainerBlockEntity swapped = stand(6401, 1);
        run(swapped, 300);
        swapped.setItem(0, new ItemStack(AWKWARD_POTION)); // wart doesn't brew it
        // Once the ingredient no longer brews the contents, catch-up does nothing, clears the
        // partial brew time and leaves the wart in slot 3.
        assertEquals(0, run(swapped, 1000));
        assertEquals(0, ((BrewingStandAccessor) swapped).anabiosis$brewTime());
        assertEquals(1, swapped.getItem(3).getCount());
    }

    @Test
    void disabledFlagsLeaveMachinesAlone() {
        AnabiosisConfig config = TestSupport.resetConfig();
        level = new MinecraftServer().overworld();
        // The flag is turned off before the run and on again afterwards on the same config
        // instance, so each run sees the value current at its call.
        config.furnaces = false;
        BaseContainerBlockEntity furnace = furnace(6400, Blocks.FURNACE, COAL, 0);
        assertEquals(0, run(furnace, 1000));
        // All 10 raw iron stay in the input slot.
        assertEquals(10, furnace.getItem(0).getCount());
        config.furnaces = true;
        config.brewing = false;
        BaseContainerBlockEntity stand = stand(6401, 1);
        assertEquals(0, run(stand, 1000));
        assertEquals(1, stand.getItem(3).getCount());
    }
}
