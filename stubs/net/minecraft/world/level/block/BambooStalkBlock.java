// Stand-in for Minecraft's BambooStalkBlock: its age or stage goes up by one each random tick, to 1.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BambooStalkBlock extends GrowingBlock {
    public BambooStalkBlock() {
        super(BlockStateProperties.STAGE, 1);
    }
}
