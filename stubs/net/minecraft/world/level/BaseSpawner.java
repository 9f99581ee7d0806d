// Stand-in for Minecraft's BaseSpawner: with a player within 16 blocks it counts a delay down, then spawns monsters around it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.AABB;

/**
 * Unlike the game's spawner, which spawns the entity type named in its spawn data once that type's
 * spawn rules pass, this stub always adds plain MONSTER mobs.
 */
public class BaseSpawner {
    private static final int REQUIRED_PLAYER_RANGE = 16;
    private static final int SPAWN_RANGE = 4;
    private static final int SPAWN_COUNT = 4;
    private static final int MAX_NEARBY_ENTITIES = 6;

    private int spawnDelay = 20;

    private boolean isNearPlayer(Level level, BlockPos pos) {
        for (ServerPlayer player : level.players()) {
            if (player.blockPosition().distSqr(pos) <= REQUIRED_PLAYER_RANGE * REQUIRED_PLAYER_RANGE) {
                return true;
            }
        }
        return false;
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        if (!isNearPlayer(level, pos)) {
            return;
        }
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        RandomSource random = level.getRandom();
        AABB area = new AABB(pos.getX() - SPAWN_RANGE, pos.getY() - 1, pos.getZ() - SPAWN_RANGE,
            pos.getX() + SPAWN_RANGE + 1, pos.getY() + 2, pos.getZ() + SPAWN_RANGE + 1);
        // Counts every Mob in the box, where the game counts only entities of the class being
        // spawned.
        int nearby = level.getEntities(null, area, e -> e instanceof Mob).size();
        for (int i = 0; i < SPAWN_COUNT && nearby < MAX_NEARBY_ENTITIES; i++, nearby++) {
            level.addFreshEntity(new Mob(level, pos.getX() + random.nextInt(2 * SPAWN_RANGE + 1) - SPAWN_RANGE + 0.5,
                pos.getY(), pos.getZ() + random.nextInt(2 * SPAWN_RANGE + 1) - SPAWN_RANGE + 0.5, MobCategory.MONSTER));
        }
        spawnDelay = 200 + random.nextInt(600);
    }
}
