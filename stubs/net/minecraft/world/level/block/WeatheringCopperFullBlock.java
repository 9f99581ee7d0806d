// Stand-in for Minecraft's WeatheringCopperFullBlock: a random tick turns it into its next weathering stage.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class WeatheringCopperFullBlock extends Block implements WeatheringCopper {
    private final Block next;

    public WeatheringCopperFullBlock(Block next) {
        this.next = next;
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        return next != null;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Every random tick advances a stage here, where the game advances only by a small chance.
        level.setBlock(pos, next.defaultBlockState(), UPDATE_ALL);
    }
}
