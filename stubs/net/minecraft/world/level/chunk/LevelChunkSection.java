// Stand-in for Minecraft's LevelChunkSection: 16 x 16 x 16 block states and the states it has held.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;
    private final Set<BlockState> palette = new HashSet<>();
    private int nonAirCount;

    public boolean hasOnlyAir() {
        return nonAirCount == 0;
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return palette.stream().anyMatch(predicate);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[(y << 8) | (z << 4) | x];
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            states = new BlockState[4096];
            Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        BlockState old = states[(y << 8) | (z << 4) | x];
        states[(y << 8) | (z << 4) | x] = state;
        // Only Blocks.AIR counts as air in this stub, unlike Minecraft, which also treats cave and
        // void air as air.
        nonAirCount += (state.is(Blocks.AIR) ? 0 : 1) - (old.is(Blocks.AIR) ? 0 : 1);
        palette.add(state);
    }
}
