// Stand-in for Minecraft's HopperBlock: faces the container it pushes into (down by default).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class HopperBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.FACING;

    public HopperBlock() {
        super(HopperBlockEntity::new);
        addDefault(FACING, Direction.DOWN);
    }
}
