// Stand-in for Minecraft's BuddingAmethystBlock: a random tick grows a bud into the air above.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BuddingAmethystBlock extends Block {
    @Override
    public boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getBlockState(pos.above()).is(Blocks.AIR)) {
            level.setBlock(pos.above(), Blocks.SMALL_AMETHYST_BUD.defaultBlockState(), UPDATE_ALL);
        }
    }
}
