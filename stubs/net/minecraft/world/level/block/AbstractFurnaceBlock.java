// Stand-in for Minecraft's furnace blocks: a lit property and a furnace block entity.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class AbstractFurnaceBlock extends Block {
    public AbstractFurnaceBlock(BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        super(blockEntity);
        addDefault(BlockStateProperties.LIT, false);
    }
}
