// Stand-in for Minecraft's LocalMobCapCalculator: a category may spawn in a chunk with a player near it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.entity.MobCategory;

public class LocalMobCapCalculator {
    private static final int PLAYER_RANGE = 128;

    private final ChunkMap chunkMap;

    public LocalMobCapCalculator(ChunkMap chunkMap) {
        this.chunkMap = chunkMap;
    }

    public boolean canSpawn(MobCategory category, ChunkPos chunkPos) {
        return chunkMap.anyPlayerCloseEnoughTo(new BlockPos(chunkPos.getMinBlockX() + 8, 64, chunkPos.getMinBlockZ() + 8), PLAYER_RANGE);
    }
}
