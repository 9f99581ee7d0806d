// Stand-in for Minecraft's SaplingBlock: its age or stage goes up by one each random tick, to 1.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SaplingBlock extends GrowingBlock {
    public SaplingBlock() {
        super(BlockStateProperties.STAGE, 1);
    }
}
