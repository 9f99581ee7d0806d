// Stand-in for Minecraft's ChunkMap: answers whether a player is close to a position.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ChunkMap {
    final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public boolean anyPlayerCloseEnoughTo(BlockPos pos, int range) {
        for (ServerPlayer player : level.players()) {
            if (player.blockPosition().distSqr(pos) <= (double) range * range) {
                return true;
            }
        }
        return false;
    }
}
