/*
 * Catches a chunk up on the random ticks, block entity work and farm output it missed while it was
 * not simulated. Callers enqueue a chunk with its elapsed ticks. tick(level) then drains that
 * dimension's queue within a per-call budget, and re-queues chunks that cannot tick block updates
 * yet. processChunk turns elapsed time and the random tick speed gamerule into a Poisson mean for
 * each block. It samples a tick count for every eligible block in non-empty sections and runs
 * vanilla randomTick that many times. It then hands the same chunk and elapsed time to
 * BlockEntityCatchup and FarmRateRecorder.
 */
package dev.obsalia.anabiosis;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BuddingAmethystBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Stochastically replays the random ticks a chunk's blocks missed while the chunk was not simulated.
 * The Poisson mean for a block is lambda = elapsedTicks * randomTickSpeed * (1 / 4096)
 * (each block in a section has a 1-in-4096 tick chance per random tick), so instead of simulating
 * every missed tick a count is drawn for each eligible block and that many random ticks are applied
 * through the same vanilla {@code randomTick} the game would have run.
 * Block entity catch-up and the recorded production rates of the chunk's farm hoppers are also
 * applied here (see {@link FarmRateRecorder}).
 *
 * <p>Jobs are queued per dimension and processed a few chunks per tick, and a chunk whose block
 * ticks are not allowed yet is deferred a bounded number of times rather than re-queued forever.
 */
public class CatchupEngine {
    /**
     * Section volume (16 x 16 x 16).
     */
    private static final double SECTION_VOLUME = 4096.0;
    /**
     * Above this Poisson mean a normal approximation replaces Knuth, whose cost grows with lambda.
     */
    private static final double NORMAL_APPROX_THRESHOLD = 32.0;

    /**
     * Read live on every call (chunksPerTick, maxTicksPerBlock, the growth category flags,
     * furnaces and brewing), so changes to this object apply to the next processed chunk.
     */
    private final AnabiosisConfig config;

    /**
     * A queued chunk catch-up: the chunk to process, the simulated time it missed, and how many
     * times it has been re-queued waiting on ticks to be allowed again.
     *
     * @param pos          the chunk to process
     * @param elapsedTicks the simulated ticks the chunk missed
     * @param deferrals    times the chunk has been re-queued awaiting allowed ticks
     */
    private record Job(ChunkPos pos, long elapsedTicks, int deferrals) {
    }

    /**
     * The re-queue cap before a chunk is dropped for good.
     */
    private static final int MAX_DEFERRALS = 100;

    /**
     * Queues are keyed by dimension permanently: a fully drained queue is left behind rather than removed.
     */
    private final Map<ResourceKey<Level>, ArrayDeque<Job>> queues = new HashMap<>();
    /**
     * Built once, so every section's maybeHas check and every per-tick recheck reuse one predicate
     * object instead of creating a method reference each time.
     */
    private final Predicate<BlockState> eligible = this::isEligible;

    /**
     * Builds the engine over the loaded configuration.
     *
     * @param config the mod configuration
     */
    public CatchupEngine(AnabiosisConfig config) {
        this.config = config;
    }

    /**
     * Enqueues a chunk to receive {@code elapsedTicks} of catch-up.
     *
     * @param level        the world the chunk lives in
     * @param pos          the chunk to process when its turn comes
     * @param elapsedTicks the simulated ticks the chunk missed
     * @see ChunkPos
     */
    public void enqueue(ServerLevel level, ChunkPos pos, long elapsedTicks) {
        // Every new job starts with zero deferrals. Enqueuing the same chunk twice is not merged,
        // so that chunk is processed twice.
        queues.computeIfAbsent(level.dimension(), d -> new ArrayDeque<>()).addLast(new Job(pos, elapsedTicks, 0));
    }

    /**
     * Average tick time above which only one chunk is processed per tick.
     */
    private static final long BUSY_TICK_NANOS = 45_000_000L; // 45 ms/tick ~= 90% of budget

    /**
     * Processes a few queued chunks, bounded by {@code chunksPerTick}. When the world is running hot it
     * processes one chunk per tick (a trickle) to keep TPS recoverable.
     *
     * @param level the world to process chunks for
     * @see Job
     * @see #BUSY_TICK_NANOS
     */
    public void tick(ServerLevel level) {
        // Null when nothing was ever enqueued for this dimension. A drained queue stays in the map
        // and is simply empty.
        ArrayDeque<Job> queue = queues.get(level.dimension());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        // When the world is running hot, process one chunk per tick (a trickle) to keep TPS
        // recoverable, instead of spiking the server thread.
        final boolean busy = level.getServer().getAverageTickTimeNanos() > BUSY_TICK_NANOS;
        // With chunksPerTick at 4, a healthy server polls up to four jobs per call and a busy one
        // polls one. A deferred job uses up a slot exactly as a processed one does.
        final int budget = busy ? 1 : this.config.chunksPerTick;

        // A deferred job goes to the back of the same queue; polling at most the jobs queued at the
        // start keeps a short queue from handing it out again in the same call.
        for (int i = 0, queued = queue.size(); i < budget && i < queued; i++) {
            Job job = queue.pollFirst();
            // Ticks are only performed on chunks allowed to tick block updates. If this chunk
            // can't accept ticks yet, defer it to the back of the queue rather than wasting its catch-up --
            // but only a bounded number of times, so it can't spin forever.
            if (!level.shouldTickBlocksAt(job.pos().pack())) {
                // Once a job has been deferred 100 times it is not re-added, and that chunk's
                // catch-up is dropped without a log.
                if (job.deferrals() < MAX_DEFERRALS) {
                    queue.addLast(new Job(job.pos(), job.elapsedTicks(), job.deferrals() + 1));
                }
                continue;
            }
            processChunk(level, job.pos(), job.elapsedTicks());
        }
    }

    /**
     * The chunk is looked up again at run time because the queue only stores its position, and the
     * chunk may have unloaded while waiting.
     */
    private void processChunk(ServerLevel level, ChunkPos pos, long elapsedTicks) {
        // Use the already-loaded chunk; never force-load from disk.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
        if (chunk == null) {
            return; // unloaded since it was enqueued; nothing to do
        }
        final int randomTickSpeed = level.getGameRules().get(GameRules.RANDOM_TICK_SPEED);
        if (randomTickSpeed <= 0) {
            return; // random ticking is disabled by the gamerule
        }
        // A per-block Poisson mean. For example, 24000 elapsed ticks at speed 3 give 72000 / 4096
        // ≈ 17.58, which uses Knuth sampling. 72000 ticks at speed 3 give ≈ 52.73, which uses the
        // normal approximation.
        final double lambdaPerBlock = elapsedTicks * (double) randomTickSpeed / SECTION_VOLUME;

        // Counts ticks actually run, which can be fewer than the ticks drawn when a block stops
        // being eligible partway through.
        int totalTicksApplied = 0;
        LevelChunkSection[] sections = chunk.getSections();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int idx = 0; idx < sections.length; idx++) {
            LevelChunkSection section = sections[idx];
            // Skip empty sections and sections with no eligible blocks.
            if (section.hasOnlyAir() || !section.maybeHas(this.eligible)) {
                continue;
            }
            final int minX = pos.getMinBlockX();
            // Converts the array index into a block Y. In a level whose lowest section is -4,
            // index 0 maps to block Y -64 and index 1 to -48.
            final int minY = SectionPos.sectionToBlockCoord(level.getSectionYFromSectionIndex(idx));
            final int minZ = pos.getMinBlockZ();
            // Scan the section's blocks and draw missed ticks only for eligible ones; everything else
            // in the section is skipped.
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        // Uses the section-local state, which avoids a world lookup for the many
                        // positions that are not eligible.
                        if (!isEligible(section.getBlockState(x, y, z))) {
                            continue;
                        }
                        // A single mutable position is reused for every block, so applyMissedTicks
                        // must finish with it before the next iteration moves it.
                        cursor.set(minX + x, minY + y, minZ + z);
                        totalTicksApplied += applyMissedTicks(level, cursor, lambdaPerBlock);
                    }
                }
            }
        }

        // Block entity catch-up, skipped when both furnace and brewing catch-up are switched off.
        int machineOps = 0;
        // Each block entity returns its own operation count, which is summed only for the log
        // line.
        if (this.config.furnaces || this.config.brewing) {
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                machineOps += BlockEntityCatchup.catchUp(level, blockEntity, elapsedTicks, this.config);
            }
        }

        // Farm steady-state: extrapolate hopper-fed farms from their recorded, award-eligible rates.
        final long farmItems = FarmRateRecorder.extrapolate(level, chunk, elapsedTicks);

        // Logs only when some catch-up happened, so chunks with nothing to do stay silent.
        if (totalTicksApplied > 0 || machineOps > 0 || farmItems > 0) {
            Anabiosis.LOGGER.info(
                    "Caught up chunk {} in {}: {} random ticks, {} machine ops, {} farm items over {} elapsed ticks",
                    pos, level.dimension().identifier(), totalTicksApplied, machineOps, farmItems, elapsedTicks);
        }
    }

    /**
     * Applies a Poisson-distributed number of random ticks to one block.
     */
    private int applyMissedTicks(ServerLevel level, BlockPos pos, double lambda) {
        // The count is capped at maxTicksPerBlock, so a long absence cannot run more than that
        // many ticks on one block.
        final int missed = sampleTickCount(level.getRandom(), lambda, this.config.maxTicksPerBlock);
        int applied = 0;
        for (int i = 0; i < missed; i++) {
            // Re-read the state each time: a tick may have changed or replaced the block.
            BlockState state = level.getBlockState(pos);
            // Stops early once the current state is no longer eligible or no longer random-ticks,
            // for example after a tick replaced the block or its category was switched off.
            if (!eligible.test(state) || !state.isRandomlyTicking()) {
                break;
            }
            state.randomTick(level, pos, level.getRandom());
            applied++;
        }
        return applied;
    }

    /**
     * Draws a Poisson(lambda) count, capped at {@code cap}. Small lambda uses Knuth's multiplicative method,
     * whose cost grows with lambda; large lambda uses a normal approximation, which stays cheap and is
     * accurate where the distribution is dense.
     *
     * @param random the random source
     * @param lambda the Poisson mean
     * @param cap    the per-block tick ceiling
     * @return the number of ticks in {@code [0, cap]}
     * @see RandomSource
     */
    static int sampleTickCount(RandomSource random, double lambda, int cap) {
        // A non-positive mean or cap always yields zero ticks without consuming randomness.
        if (lambda <= 0 || cap <= 0) {
            return 0;
        }
        final long raw;
        if (lambda < NORMAL_APPROX_THRESHOLD) {
            // Knuth's method for Poisson: count uniform draws until their running product
            // has fallen below e^-lambda. Cost grows with lambda, so it is only used when
            // the mean is small. The draw that crosses the threshold is not counted, hence the minus one.
            final double target = Math.exp(-lambda);
            int count = 0;
            double product = 1.0;
            do {
                count++;
                product *= random.nextDouble();
            } while (product > target);
            raw = count - 1L;
        } else {
            // Normal approximation of Poisson(lambda): exact enough where it is used and O(1).
            final double standardDeviation = Math.sqrt(lambda);
            // Example: lambda 50 has a standard deviation of ≈ 7.07, and a Gaussian draw of -1
            // gives 42.93, which rounds to 43. A very low draw can make raw negative.
            raw = Math.round(lambda + random.nextGaussian() * standardDeviation);
        }
        // Clamps into [0, cap]. A raw of -2 becomes 0, and a raw of 80 with a cap of 64 becomes
        // 64.
        return (int) Math.min(Math.max(raw, 0L), cap);
    }

    /**
     * @return whether {@code state}'s growth is eligible for catch-up, per the config's growth categories.
     */
    private boolean isEligible(BlockState state) {
        // The first matching class decides the result, so a block matching several checks follows
        // the earliest branch's config flag.
        final Block block = state.getBlock();
        if (block instanceof CropBlock || block instanceof StemBlock) {
            return config.crops;
        } else if (block instanceof NetherWartBlock) {
            return config.netherWart;
        } else if (block instanceof SweetBerryBushBlock) {
            return config.berries;
        } else if (block instanceof SaplingBlock) {
            return config.saplings;
        } else if (block instanceof SugarCaneBlock || block instanceof CactusBlock || block instanceof BambooStalkBlock) {
            return config.canes;
        } else if (block instanceof CocoaBlock) {
            return config.cocoa;
        } else if (block instanceof GrowingPlantHeadBlock) {
            // kelp and other growing plant heads such as vines
            return config.kelp;
        } else if (block instanceof BuddingAmethystBlock) {
            return config.amethyst;
        } else if (block instanceof WeatheringCopper) {
            return config.copper;
        } else {
            return false;
        }
    }
}
