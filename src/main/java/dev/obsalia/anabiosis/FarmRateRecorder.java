/*
 * Keeps a per-chunk list of hopper observations, attached to the chunk under Anabiosis.FARM_RATES,
 * and turns them into inserted items when the chunk catches up. record runs per hopper transfer
 * batch. It rebuilds a position-keyed map from the attached list, adds capped observed time and
 * non-growable item counts, trims the counts and writes the whole list back. extrapolate is called
 * from CatchupEngine's chunk processing. It converts each mature observation into a rate, inserts
 * the resulting budget into the container the hopper faces, and halves the evidence. Both methods
 * do nothing until init supplies the static config.
 */
package dev.obsalia.anabiosis;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Records the averaged item rate of hoppers that feed a terminal container, then extrapolates
 * that production into the container when the chunk catches up after not being simulated.
 * Items that block growth catch-up under {@link CatchupEngine} already produces are not recorded,
 * so that growth is not credited twice.
 *
 * <ul>
 *   <li><b>Awards.</b> Extrapolation only runs once a hopper has at least
 *       {@code farmMinObservationTicks} of observed time.</li>
 *   <li><b>Rewards.</b> The accumulated observation is halved on each payout, so the next payout
 *       must be re-earned.</li>
 * </ul>
 * A gap between movements counts as observed time only up to {@link #GAP_CAP_TICKS}.
 * Item loss is modelled as one {@code farmEfficiency} factor on the extrapolated total.
 */
public final class FarmRateRecorder {
    /** One hopper's averaged production in a chunk. */
    public record Observation(long observedTicks, long lastSeen, long totalItems, Map<String, Long> counts) {
        /**
         * These field names are the stored keys. Data written under them would no longer decode if
         * they were renamed.
         */
        public static final Codec<Observation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.fieldOf("observed_ticks").forGetter(Observation::observedTicks),
                Codec.LONG.fieldOf("last_seen").forGetter(Observation::lastSeen),
                Codec.LONG.fieldOf("total_items").forGetter(Observation::totalItems),
                Codec.unboundedMap(Codec.STRING, Codec.LONG).fieldOf("counts").forGetter(Observation::counts)
        ).apply(instance, Observation::new));
    }

    /** A hopper position and its observation, keyed back to {@link BlockPos#asLong()}. */
    public record Entry(long pos, Observation observation) {
        /**
         * The position is kept as the packed BlockPos long and is unpacked with BlockPos.of when
         * extrapolating.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.fieldOf("pos").forGetter(Entry::pos),
                Observation.CODEC.fieldOf("observation").forGetter(Entry::observation)
        ).apply(instance, Entry::new));
    }

    /**
     * Encodes the whole per-chunk list of entries in one value.
     */
    public static final Codec<List<Entry>> RATES_CODEC = Entry.CODEC.listOf();

    /** The longest gap between movements that is credited as observed time. */
    private static final long GAP_CAP_TICKS = 1200L;
    /** Keep only the largest item types per hopper. */
    private static final int MAX_TRACKED_ITEM_TYPES = 8;
    /**
     * Growth products that block catch-up already yields; recording them too would credit
     * that growth twice.
     */
    private static final Set<String> GROWABLE_PRODUCTS = Set.of(
            "minecraft:wheat",
            "minecraft:wheat_seeds",
            "minecraft:carrot",
            "minecraft:potato",
            "minecraft:beetroot",
            "minecraft:beetroot_seeds",
            "minecraft:melon_slice",
            "minecraft:melon",
            "minecraft:pumpkin",
            "minecraft:sugar_cane",
            "minecraft:bamboo",
            "minecraft:cactus",
            "minecraft:kelp",
            "minecraft:dried_kelp",
            "minecraft:sweet_berries",
            "minecraft:glow_berries",
            "minecraft:nether_wart",
            "minecraft:cocoa_beans"
    );

    /**
     * Static and shared by record and extrapolate. It stays null until init runs, and both methods
     * return early while it is null.
     */
    private static AnabiosisConfig config;

    private FarmRateRecorder() {
    }

    public static void init(AnabiosisConfig loadedConfig) {
        config = loadedConfig;
    }

    /**
     * Folds one hopper transfer batch into the hopper's chunk-attached observation. Only hoppers
     * feeding a terminal container are recorded. A gap since the last movement caps at
     * {@link #GAP_CAP_TICKS} of observed time, and the counts are trimmed to their largest types.
     * No-op when farm recording is switched off.
     *
     * @param level     the level the hopper ticks in
     * @param hopperPos the transferring hopper's position
     * @param moved     the item types moved in one transfer burst, with totals
     */
    public static void record(ServerLevel level, BlockPos hopperPos, Map<Item, Integer> moved) {
        // The target container is checked first, so hoppers that feed other hoppers or
        // non-containers never touch the chunk attachment.
        if (config == null || !config.farmRecorder || !feedsTerminalContainer(level, hopperPos)) {
            return;
        }
        // Never force-load a chunk to remember a farm.
        LevelChunk chunk = level.getChunkSource().getChunkNow(hopperPos.getX() >> 4, hopperPos.getZ() >> 4);
        // The chunk is not loaded right now, and this batch is dropped rather than remembered
        // elsewhere.
        if (chunk == null) {
            return;
        }
        // Null when this chunk has no recorded farms yet.
        List<Entry> entries = chunk.getAttached(Anabiosis.FARM_RATES);
        Map<Long, Observation> byPos = new HashMap<>();
        if (entries != null) {
            for (Entry entry : entries) {
                byPos.put(entry.pos(), entry.observation());
            }
        }
        long now = level.getGameTime();
        long key = hopperPos.asLong();
        Observation old = byPos.get(key);
        // Observed time grows by the gap since the last batch. With lastSeen 1000 and now 1300 it
        // adds 300. With now 5000 it adds only 1200, and a backwards clock adds 0. A new hopper
        // starts at 0, so its first batch only sets lastSeen.
        long observed = old == null ? 0L : old.observedTicks() + Math.min(Math.max(now - old.lastSeen(), 0L), GAP_CAP_TICKS);
        long total = old == null ? 0L : old.totalItems();
        // Copied because the fallback Map.of() cannot be modified, and the stored observation's
        // own map is left untouched.
        Map<String, Long> counts = new HashMap<>(old == null ? Map.of() : old.counts());
        boolean anyTracked = false;
        for (Map.Entry<Item, Integer> m : moved.entrySet()) {
            String id = BuiltInRegistries.ITEM.getKey(m.getKey()).toString();
            // Skips growth products so CatchupEngine's growth catch-up is not paid out a second
            // time through the farm rate.
            if (GROWABLE_PRODUCTS.contains(id)) {
                continue;
            }
            counts.merge(id, (long) m.getValue(), Long::sum);
            total += m.getValue();
            anyTracked = true;
        }
        // A batch of only growable items creates no entry for a new hopper. For an existing hopper
        // it still advances observed time and lastSeen.
        if (!anyTracked && old == null) {
            return;
        }
        // Trimming removes types from counts but leaves total unchanged, so total can exceed the
        // sum of the counts.
        trimToLargest(counts);
        byPos.put(key, new Observation(observed, now, total, counts));

        // The entire list is rebuilt and re-attached on every batch, in HashMap iteration order
        // rather than insertion order.
        List<Entry> updated = new ArrayList<>(byPos.size());
        byPos.forEach((p, o) -> updated.add(new Entry(p, o)));
        chunk.setAttached(Anabiosis.FARM_RATES, updated);
    }

    /**
     * Extrapolates award-eligible {@link #record recorded} farm production into the terminal
     * container each qualifying hopper faces. Credit is
     * {@code observedRate * min(elapsedTicks, observedTicks * farmObservationMultiplier) *
     * farmEfficiency}, spread across the observed item mix, and the hopper's accumulated
     * observation is halved afterwards so the reward must be re-earned. Entries whose container
     * is gone are dropped; entries that inserted nothing are kept unchanged.
     *
     * @param level        the chunk's level
     * @param chunk        the chunk being caught up
     * @param elapsedTicks how long it was gone
     * @return the number of items inserted
     */
    public static long extrapolate(ServerLevel level, LevelChunk chunk, long elapsedTicks) {
        if (config == null || !config.farmRecorder) {
            return 0;
        }
        List<Entry> entries = chunk.getAttached(Anabiosis.FARM_RATES);
        if (entries == null || entries.isEmpty()) {
            return 0;
        }
        long credited = 0L;
        List<Entry> updated = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            Observation obs = entry.observation();
            // Entries that are still immature or have no items are kept exactly as they are, so
            // record can keep adding to them.
            if (obs.observedTicks() < config.farmMinObservationTicks || obs.totalItems() <= 0) {
                updated.add(entry); // below the award threshold, or empty: keep accumulating
                continue;
            }
            BlockPos hopperPos = BlockPos.of(entry.pos());
            // The container is resolved again now, because the hopper may have turned or its
            // container may have been broken while the chunk was away.
            Container target = terminalContainerOf(level, hopperPos);
            if (target == null) {
                continue; // container broken or hopper repointed: drop the entry
            }
            // Credit is capped relative to the evidence. With 6000 observed ticks and a multiplier
            // of 4, the cap is 24000, so an absence of 100000 ticks is credited as 24000.
            long creditTicks = Math.min(elapsedTicks, obs.observedTicks() * config.farmObservationMultiplier);
            // Example: 300 items over 6000 observed ticks is 0.05 items per tick.
            double rate = (double) obs.totalItems() / obs.observedTicks(); // items per game tick
            // Continuing the example with 24000 credit ticks and an efficiency of 0.9, the budget
            // is 0.05 * 24000 * 0.9 = 1080. The cast truncates any fraction.
            long budget = (long) (rate * creditTicks * config.farmEfficiency);
            // distribute can insert less than the budget when the container fills up, and the part
            // that did not fit is not carried over.
            long inserted = distribute(target, obs.counts(), obs.totalItems(), budget);
            credited += inserted;
            if (inserted > 0) {
                // Halve the evidence so the next payout must be re-earned.
                Map<String, Long> halved = new HashMap<>();
                // Integer halving: a count of 7 becomes 3, and a count of 1 becomes 0, which drops
                // that type from the mix.
                obs.counts().forEach((k, v) -> {
                    if (v / 2 > 0) {
                        halved.put(k, v / 2);
                    }
                });
                // lastSeen is kept unchanged, so the next record call measures its gap from the
                // last real movement.
                updated.add(new Entry(entry.pos(), new Observation(obs.observedTicks() / 2,
                        obs.lastSeen(), obs.totalItems() / 2, halved)));
            } else {
                updated.add(entry); // nothing inserted: keep the entry unchanged
            }
        }
        // Setting null clears the attachment once every entry has been dropped.
        chunk.setAttached(Anabiosis.FARM_RATES, updated.isEmpty() ? null : updated);
        return credited;
    }

    /**
     * @return whether {@code hopperPos}'s hopper points at a non-hopper container — a static
     * terminal sink (chest, barrel, ...), never another hopper.
     */
    private static boolean feedsTerminalContainer(ServerLevel level, BlockPos hopperPos) {
        return terminalContainerOf(level, hopperPos) != null;
    }

    /**
     * Returns the container block entity the hopper points at. It returns null when the block no
     * longer has a hopper facing, when nothing is there, or when the target is another hopper, so
     * a hopper chain is recorded only at its last hopper.
     */
    private static Container terminalContainerOf(ServerLevel level, BlockPos hopperPos) {
        BlockState hopperState = level.getBlockState(hopperPos);
        if (!hopperState.hasProperty(HopperBlock.FACING)) {
            return null;
        }
        Direction facing = hopperState.getValue(HopperBlock.FACING);
        BlockEntity be = level.getBlockEntity(hopperPos.relative(facing));
        if (be instanceof HopperBlockEntity || !(be instanceof Container container)) {
            return null;
        }
        return container;
    }

    /** Splits a credit budget across the observed mix by proportion and inserts it into the container. */
    private static long distribute(Container target, Map<String, Long> counts, long totalObserved, long budget) {
        long inserted = 0L;
        // Largest observed types first, so a filling container takes the main products first.
        List<Map.Entry<String, Long>> mix = new ArrayList<>(counts.entrySet());
        // Sorted by descending count.
        mix.sort(Comparator.<Map.Entry<String, Long>>comparingLong(Map.Entry::getValue).reversed());
        for (Map.Entry<String, Long> m : mix) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(m.getKey()));
            // Proportional share, truncated. With a budget of 1080, counts of 200 and 100, and a
            // total of 300, the shares are 720 and 360. Types removed by trimming keep their part
            // of the total, so their portion is never inserted.
            long share = budget * m.getValue() / totalObserved;
            inserted += insert(target, item, share);
        }
        // Marks the container changed so the inserted items are saved with it.
        if (inserted > 0 && target instanceof BlockEntity be) {
            be.setChanged();
        }
        return inserted;
    }

    /**
     * Inserts up to {@code count} items into a container slot by slot, filling empty slots that
     * accept it and topping up matching stacks, up to each item's max stack size.
     *
     * @param target the destination container
     * @param item   the item to insert
     * @param count  the item quantity to insert
     * @return the number of items actually inserted
     */
    private static long insert(Container target, Item item, long count) {
        long inserted = 0L;
        ItemStack single = new ItemStack(item);
        for (int slot = 0; slot < target.getContainerSize() && count > 0; slot++) {
            ItemStack existing = target.getItem(slot);
            // Skips slots the container refuses this item, such as a furnace's result slot.
            if (!target.canPlaceItem(slot, single)) {
                continue;
            }
            // The per-slot limit is the smaller of the container's limit and the item's stack
            // size.
            int max = Math.min(target.getMaxStackSize(), single.getMaxStackSize());
            if (existing.isEmpty()) {
                // The cast cannot overflow because put is at most max, which is an int.
                int put = (int) Math.min(count, max);
                target.setItem(slot, new ItemStack(item, put));
                count -= put;
                inserted += put;
            } else if (ItemStack.isSameItemSameComponents(existing, single) && existing.getCount() < max) {
                int put = (int) Math.min(count, max - existing.getCount());
                // Grows the stack the container returned in place rather than calling setItem.
                // distribute's setChanged call covers persistence.
                existing.grow(put);
                count -= put;
                inserted += put;
            }
        }
        return inserted;
    }

    /**
     * Repeatedly removes the smallest count until at most 8 types remain. Ties go to whichever key
     * iterates first.
     */
    private static void trimToLargest(Map<String, Long> counts) {
        while (counts.size() > MAX_TRACKED_ITEM_TYPES) {
            String smallest = null;
            long min = Long.MAX_VALUE;
            for (Map.Entry<String, Long> e : counts.entrySet()) {
                if (e.getValue() < min) {
                    min = e.getValue();
                    smallest = e.getKey();
                }
            }
            counts.remove(smallest);
        }
    }
}
