// Stand-in for Minecraft's HopperBlockEntity: five slots, pushing one item into the faced container at most every 8 ticks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BaseContainerBlockEntity {
    private static final int MOVE_ITEM_SPEED = 8;

    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int cooldownTime;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    /**
     * The stub only pushes, while the game's hopper also pulls from above and stops when disabled.
     */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        hopper.cooldownTime--;
        if (hopper.cooldownTime <= 0 && ejectItems(level, pos, hopper)) {
            hopper.cooldownTime = MOVE_ITEM_SPEED;
        }
    }

    private static boolean ejectItems(Level level, BlockPos pos, HopperBlockEntity hopper) {
        BlockPos facing = pos.relative(level.getBlockState(pos).getValue(HopperBlock.FACING));
        // Only block entities count here, whereas the game also pushes into container entities
        // such as minecarts.
        if (!(level.getBlockEntity(facing) instanceof Container target)) {
            return false;
        }
        for (ItemStack stack : hopper.items) {
            if (stack.isEmpty()) {
                continue;
            }
            for (int slot = 0; slot < target.getContainerSize(); slot++) {
                ItemStack there = target.getItem(slot);
                if (there.isEmpty()) {
                    target.setItem(slot, new ItemStack(stack.getItem()));
                } else if (there.is(stack.getItem())
                        && there.getCount() < Math.min(target.getMaxStackSize(), there.getMaxStackSize())) {
                    there.grow(1);
                } else {
                    continue;
                }
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }
}
