// Stand-in for Minecraft's BlastFurnaceBlockEntity: the blast furnace.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The stub behaves as a furnace, unlike the game's, which uses blasting recipes.
 */
public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
