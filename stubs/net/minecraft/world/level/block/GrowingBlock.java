// Stand-in helper for Minecraft's growing plants: each random tick adds one to an age until its maximum.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class GrowingBlock extends Block {
    private final Property<Integer> age;
    private final int maxAge;

    public GrowingBlock(int maxAge) {
        this(BlockStateProperties.AGE, maxAge);
    }

    public GrowingBlock(Property<Integer> age, int maxAge) {
        this.age = age;
        this.maxAge = maxAge;
        addDefault(age, 0);
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        return state.getValue(age) < maxAge;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick adds one age, with none of the chance or conditions the game's plants
        // have.
        level.setBlock(pos, state.setValue(age, state.getValue(age) + 1), UPDATE_ALL);
    }
}
