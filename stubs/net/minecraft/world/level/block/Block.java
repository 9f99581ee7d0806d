// Stand-in for Minecraft's Block: a default state, random ticking and the block entity it makes.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_ALL = 3;

    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;
    private BlockState defaultState = new BlockState(this, Map.of());

    public Block() {
        this(null);
    }

    public Block(BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        this.blockEntity = blockEntity;
    }

    protected <T extends Comparable<T>> void addDefault(Property<T> property, T value) {
        defaultState = defaultState.setValue(property, value);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * The game's blocks make block entities only through the EntityBlock interface; here any Block
     * can, from its constructor's function.
     */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    public boolean isRandomlyTicking(BlockState state) {
        return false;
    }

    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }
}
