/*
 * Replays whole game ticks for sim regions, one job at a time per dimension. maybeStart is called
 * when a chunk catches up. It creates a job only when that chunk holds the marker SimRegionManager
 * reports for it and no job for that marker exists yet. tick spends a wall-clock budget advancing
 * the first job of the dimension and removes the job once its tick count reaches zero. The static
 * job map is shared by tick and the presence queries, so the reported presence around a marker
 * lasts only while its job is queued.
 */
package dev.obsalia.anabiosis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LocalMobCapCalculator;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

/**
 * Replays missed game ticks for sim regions: when a region's marker chunk is caught up, a
 * {@link Job} replays the chunks around the marker, as many full ticks per server tick as
 * fit in a time budget, until its backlog is consumed. Each replayed tick runs a natural
 * spawn pass, ticks the region's non-player entities, and pushes its hoppers and ticks its
 * spawners.
 *
 * <p>While a job is active, {@link #phantomPresenceAt} and {@link #phantomAllowsSpawnAt}
 * report a presence around its marker.
 */
public final class ReplayEngine {
    /**
     * The largest block range within which a replaying marker counts as a presence.
     */
    public static final int PRESENCE_RANGE = 128;

    /**
     * Replayed ticks between spawn passes that include friendly mobs.
     */
    private static final int FRIENDLY_SPAWN_INTERVAL = 400;

    /**
     * Spawnable-chunk count the spawn state is built with.
     */
    private static final int EMULATED_SPAWNABLE_CHUNKS = 289;

    /**
     * The marker, chunk list and bounds are fixed when the job starts. remainingTicks counts down,
     * and replayed counts up and sets the friendly-spawn cadence.
     */
    private static final class Job {
        final BlockPos marker;
        final List<ChunkPos> chunks;
        final AABB bounds;
        long remainingTicks;
        long replayed;

        Job(BlockPos marker, List<ChunkPos> chunks, AABB bounds, long remainingTicks) {
            this.marker = marker;
            this.chunks = chunks;
            this.bounds = bounds;
            this.remainingTicks = remainingTicks;
        }
    }

    /**
     * Keyed by dimension. A dimension's list stays in the map after all its jobs finish.
     */
    private static final Map<ResourceKey<Level>, List<Job>> JOBS = new HashMap<>();
    private static AnabiosisConfig config;

    private ReplayEngine() {
    }

    public static void init(AnabiosisConfig loadedConfig) {
        config = loadedConfig;
    }

    /**
     * Starts a replay when the chunk is the marker chunk of a sim region, replaying at most
     * {@code replayMaxTicks}. An already-replaying region is left to its job.
     *
     * @param level        the chunk's level
     * @param chunk        the chunk being caught up
     * @param elapsedTicks how long it was gone
     */
    public static void maybeStart(ServerLevel level, LevelChunk chunk, long elapsedTicks) {
        if (config == null || !config.simRegionsEnabled) {
            return;
        }
        BlockPos marker = SimRegionManager.markerCovering(level.dimension(), chunk.getPos());
        // Other chunks inside a region return here, so only catching up the marker's own chunk
        // starts a replay.
        if (marker == null || !ChunkPos.containing(marker).equals(chunk.getPos())) {
            return;
        }
        List<Job> jobs = JOBS.computeIfAbsent(level.dimension(), d -> new ArrayList<>());
        // A region that is already replaying ignores new catch-ups, and their elapsed ticks are
        // not added to the running job.
        for (Job job : jobs) {
            if (job.marker.equals(marker)) {
                return;
            }
        }
        // Example: 100000 elapsed ticks with a replayMaxTicks of 12000 replays 12000 ticks.
        long ticks = Math.min(elapsedTicks, config.replayMaxTicks);
        int r = config.simRadiusChunks;
        ChunkPos center = ChunkPos.containing(marker);
        List<ChunkPos> chunks = new ArrayList<>();
        // Covers a square of (2r + 1)² chunks around the marker, for example 25 chunks for r = 2.
        for (int cx = center.x() - r; cx <= center.x() + r; cx++) {
            for (int cz = center.z() - r; cz <= center.z() + r; cz++) {
                chunks.add(new ChunkPos(cx, cz));
            }
        }
        // Block bounds covering every chunk of the region, over the full build height.
        AABB bounds = new AABB(
                (center.x() - r) << 4, level.getMinY(), (center.z() - r) << 4,
                ((center.x() + r) << 4) + 16, level.getMaxY(), ((center.z() + r) << 4) + 16);
        // Bounds example: with a center chunk x of 10 and r = 2, the block X range is 128 to 208.
        jobs.add(new Job(marker, chunks, bounds, ticks));
        Anabiosis.LOGGER.info("Replaying sim region at {} for {} missed ticks", marker.toShortString(), ticks);
    }

    public static void tick(ServerLevel level) {
        List<Job> jobs = JOBS.get(level.dimension());
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        // The deadline is only checked before each tick, so a tick that starts just before it runs
        // to completion and can overrun the budget. Only the first job advances, and later jobs
        // wait their turn.
        final long deadline = System.nanoTime() + config.replayMsPerTick * 1_000_000L;
        Job job = jobs.getFirst();
        while (System.nanoTime() < deadline && job.remainingTicks > 0) {
            replayOneTick(level, job);
            job.remainingTicks--;
            job.replayed++;
        }
        if (job.remainingTicks <= 0) {
            jobs.removeFirst();
            Anabiosis.LOGGER.info("Sim region at {} caught up ({} ticks replayed)",
                    job.marker.toShortString(), job.replayed);
        }
    }

    /**
     * @return whether any active job's marker in {@code dimension} is within {@code range} of
     * {@code pos}, with the range capped at {@link #PRESENCE_RANGE}.
     */
    public static boolean phantomPresenceAt(ResourceKey<Level> dimension, BlockPos pos, int range) {
        List<Job> jobs = JOBS.get(dimension);
        if (jobs == null) {
            return false;
        }
        for (Job job : jobs) {
            // The requested range is capped. A range of 200 becomes 128, compared as 16384 against
            // the squared distance.
            long r = Math.min(range, PRESENCE_RANGE);
            if (job.marker.distSqr(pos) <= r * r) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether {@code pos} is more than 24 blocks from an active job's marker but
     * within 128 blocks of it.
     */
    public static boolean phantomAllowsSpawnAt(ResourceKey<Level> dimension, BlockPos pos) {
        List<Job> jobs = JOBS.get(dimension);
        if (jobs == null) {
            return false;
        }
        for (Job job : jobs) {
            double d = job.marker.distSqr(pos);
            // 576 and 16384 are 24² and 128², compared against the squared distance.
            if (d > 576.0 && d <= 16384.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * One replayed game tick of the region: a natural spawn pass, then each non-player entity
     * inside the bounds, then hopper pushes and spawner ticks.
     */
    private static void replayOneTick(ServerLevel level, Job job) {
        // The entity list is taken before the spawn pass, so mobs spawned this tick are first
        // ticked on the next replayed tick.
        List<Entity> entities = level.getEntities((Entity) null, job.bounds,
                e -> !(e instanceof ServerPlayer) && !e.isRemoved());
        // Spawn state over the region's entities, with a fixed spawnable-chunk count and no local mob cap.
        NaturalSpawner.SpawnState state = NaturalSpawner.createState(EMULATED_SPAWNABLE_CHUNKS, entities,
                (pos, consumer) -> {
                    // Only already-loaded chunks are counted in the spawn state, and none is
                    // loaded for this.
                    LevelChunk c = level.getChunkSource().getChunkNow(ChunkPos.getX(pos), ChunkPos.getZ(pos));
                    if (c != null) {
                        consumer.accept(c);
                    }
                }, new LocalMobCapCalculator(level.getChunkSource().chunkMap) {
                    @Override
                    public boolean canSpawn(MobCategory category, ChunkPos chunkPos) {
                        // Always allowing spawns removes the per-player local mob cap, which has
                        // no players to work from here.
                        return true;
                    }
                });
        boolean spawnMobs = level.getGameRules().get(GameRules.SPAWN_MOBS);
        boolean spawnMonsters = spawnMobs && level.getGameRules().get(GameRules.SPAWN_MONSTERS);
        // Friendly mobs are considered only on replayed ticks 0, 400, 800 and so on, and only when
        // the mob spawning gamerule is on.
        boolean friendlies = spawnMobs && job.replayed % FRIENDLY_SPAWN_INTERVAL == 0;
        List<MobCategory> categories = NaturalSpawner.getFilteredSpawningCategories(state, friendlies, spawnMonsters);
        // The list is empty when the gamerules and the spawn state leave no category to spawn, so
        // the whole chunk pass is skipped.
        if (!categories.isEmpty()) {
            for (ChunkPos chunkPos : job.chunks) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x(), chunkPos.z());
                if (chunk != null) {
                    NaturalSpawner.spawnForChunk(level, chunk, state, categories);
                }
            }
        }

        for (Entity entity : entities) {
            // The bounds are checked again because an entity may have left the region or been
            // removed earlier in this same replayed tick.
            if (entity.isRemoved() || !entity.getBoundingBox().intersects(job.bounds)) {
                continue; // removed or no longer inside the region
            }
            if (entity instanceof Mob mob && mob.getNoActionTime() > 0) {
                // Keep despawn timers out of play: a replayed mob must not vanish for
                // being "idle" simply because no player is watching.
                mob.setNoActionTime(0);
            }
            level.tickNonPassenger(entity);
        }

        for (ChunkPos chunkPos : job.chunks) {
            LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x(), chunkPos.z());
            if (chunk == null) {
                continue;
            }
            for (Map.Entry<BlockPos, BlockEntity> e : chunk.getBlockEntities().entrySet()) {
                BlockEntity be = e.getValue();
                // Hoppers run only their push step and spawners their server tick. Other block
                // entities are not replayed here.
                if (be instanceof HopperBlockEntity hopper) {
                    HopperBlockEntity.pushItemsTick(level, e.getKey(), level.getBlockState(e.getKey()), hopper);
                } else if (be instanceof SpawnerBlockEntity spawner) {
                    SpawnerBlockEntity.serverTick(level, e.getKey(), level.getBlockState(e.getKey()), spawner);
                }
            }
        }
    }
}
