// Stand-in for Minecraft's NaturalSpawner: counts mobs by category and spawns one per category and chunk where the distance rule holds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public final class NaturalSpawner {
    /** Chunks in a 17 x 17 square: the spawnable-chunk count at which the caps are per category as given. */
    private static final int MAGIC_NUMBER = 289;

    public static SpawnState createState(int spawnableChunkCount, Iterable<Entity> entities, ChunkGetter chunkGetter,
            LocalMobCapCalculator localMobCapCalculator) {
        Map<MobCategory, Integer> counts = new EnumMap<>(MobCategory.class);
        for (Entity entity : entities) {
            // Every Mob counts here, where the game skips the MISC category and mobs whose
            // persistence is required.
            if (entity instanceof Mob mob) {
                chunkGetter.query(ChunkPos.containing(mob.blockPosition()).pack(),
                    chunk -> counts.merge(mob.getCategory(), 1, Integer::sum));
            }
        }
        return new SpawnState(spawnableChunkCount, counts, localMobCapCalculator);
    }

    public static List<MobCategory> getFilteredSpawningCategories(SpawnState state, boolean spawnFriendlies,
            boolean spawnEnemies) {
        List<MobCategory> categories = new ArrayList<>();
        for (MobCategory category : MobCategory.values()) {
            if ((category.isFriendly() ? spawnFriendlies : spawnEnemies) && state.canSpawnForCategoryGlobal(category)) {
                categories.add(category);
            }
        }
        return categories;
    }

    public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState state, List<MobCategory> categories) {
        for (MobCategory category : categories) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos().set(
                chunk.getPos().getMinBlockX() + level.getRandom().nextInt(16), level.getMaxY(),
                chunk.getPos().getMinBlockZ() + level.getRandom().nextInt(16));
            // The stub takes the top block with air above it, where the game draws a random height
            // below the surface and spawns from the biome's list after spawn rules.
            while (pos.getY() > level.getMinY() && level.getBlockState(pos.offset(0, -1, 0)).is(Blocks.AIR)) {
                pos.set(pos.getX(), pos.getY() - 1, pos.getZ());
            }
            if (pos.getY() == level.getMinY()) {
                continue; // no ground in this column
            }
            double nearest = Double.MAX_VALUE;
            for (ServerPlayer player : level.players()) {
                nearest = Math.min(nearest, player.blockPosition().distSqr(pos));
            }
            if (isRightDistanceToPlayerAndSpawnPoint(level, chunk, pos, nearest) && state.canSpawn(category, chunk.getPos())) {
                // One mob per category and chunk here, where the game spawns groups.
                level.addFreshEntity(new Mob(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, category));
                state.counts.merge(category, 1, Integer::sum);
            }
        }
    }

    /** Farther than 24 blocks from the nearest player and within 128 of it. */
    private static boolean isRightDistanceToPlayerAndSpawnPoint(ServerLevel level, ChunkAccess chunk,
            BlockPos.MutableBlockPos pos, double squaredPlayerDistance) {
        // level, chunk and pos are ignored in this stub; the game also rejects positions within 24
        // blocks of the world spawn.
        return squaredPlayerDistance > 576.0 && squaredPlayerDistance <= 16384.0;
    }

    @FunctionalInterface
    public interface ChunkGetter {
        void query(long chunkPos, Consumer<LevelChunk> consumer);
    }

    public static class SpawnState {
        private final int spawnableChunkCount;
        private final Map<MobCategory, Integer> counts;
        private final LocalMobCapCalculator localMobCapCalculator;

        SpawnState(int spawnableChunkCount, Map<MobCategory, Integer> counts, LocalMobCapCalculator localMobCapCalculator) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.counts = counts;
            this.localMobCapCalculator = localMobCapCalculator;
        }

        boolean canSpawnForCategoryGlobal(MobCategory category) {
            return counts.getOrDefault(category, 0) < category.getMaxInstancesPerChunk() * spawnableChunkCount / MAGIC_NUMBER;
        }

        boolean canSpawn(MobCategory category, ChunkPos chunkPos) {
            return canSpawnForCategoryGlobal(category) && localMobCapCalculator.canSpawn(category, chunkPos);
        }
    }
}
