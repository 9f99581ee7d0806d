/*
 * Checks the farm rate recorder, which counts the items a hopper passes into the container below
 * it and, after an absence, pays out an extrapolated share of them. record adds items to an
 * Observation kept per hopper position in the chunk's FARM_RATES attachment, as a list of Entry
 * values. extrapolate fills the container under each mature entry's hopper, drops entries whose
 * container is gone and halves the entries it pays. The first test runs the whole path through an
 * unload, a reload and the attachment codec; the other two call record and extrapolate directly.
 */
package dev.obsalia.anabiosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.obsalia.anabiosis.FarmRateRecorder.Entry;
import dev.obsalia.anabiosis.FarmRateRecorder.Observation;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

class FarmRateRecorderTest {
    /**
     * A 6000 or 100 tick observation that saw 300 bones, shared by the entries of the extrapolate
     * test.
     */
    private static final Map<String, Long> BONES_300 = Map.of("minecraft:bone", 300L);

    @Test
    void hopperOutputIsExtrapolatedIntoTheChestAfterAnAbsence() {
        AnabiosisConfig config = TestSupport.resetConfig();
        // Recording is off by default, so it is switched on here, with 2400 ticks of observation
        // needed before a payout and half of the observed rate paid.
        config.farmRecorder = true;
        config.farmMinObservationTicks = 2400;
        config.farmEfficiency = 0.5;
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        TestSupport.setArea(level, 500, 500, 1, true);
        BlockPos hopperPos = new BlockPos(8000, 65, 8000);
        Container chest = place(level, hopperPos);
        HopperBlockEntity hopper = (HopperBlockEntity) level.getBlockEntity(hopperPos);
        // Every 20 ticks the hopper gets one item, a bone on multiples of 40 and rotten flesh
        // otherwise, so 3000 ticks feed 150 items, 75 of each.
        for (int i = 0; i < 3000; i++) {
            if (i % 20 == 0) {
                hopper.setItem(0, new ItemStack(i % 40 == 0 ? Items.BONE : Items.ROTTEN_FLESH));
            }
            server.tick();
        }
        LevelChunk chunk = level.getChunkSource().getChunkNow(500, 500);
        List<Entry> observed = chunk.getAttached(Anabiosis.FARM_RATES);
        TestSupport.setArea(level, 500, 500, 1, false);
        TestSupport.ticks(server, 6000);
        TestSupport.setArea(level, 500, 500, 1, true);
        assertEquals(observed, chunk.getAttached(Anabiosis.FARM_RATES)); // back through RATES_CODEC
        TestSupport.ticks(server, 5);

        // 150 items over 2980 observed ticks x 6000 away x 0.5 = 151, split 75/75
        assertEquals(75 + 75, count(chest, Items.BONE));
        assertEquals(75 + 75, count(chest, Items.ROTTEN_FLESH));
        // After the payout the observation is halved: 2980 ticks become 1490, 150 items become 75,
        // and each 75 becomes 37 by integer division.
        assertEquals(List.of(new Entry(hopperPos.asLong(), new Observation(1490, observed.get(0).observation().lastSeen(),
                75, Map.of("minecraft:bone", 37L, "minecraft:rotten_flesh", 37L)))), chunk.getAttached(Anabiosis.FARM_RATES));
    }

    @Test
    void recordSkipsGrowthProductsAndHopperChainsAndCapsTheGap() {
        AnabiosisConfig config = TestSupport.resetConfig();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // Only chunk 510, 510 is loaded, which is enough for record to attach its entry.
        LevelChunk chunk = level.getChunkSource().load(510, 510);
        BlockPos lower = new BlockPos(8160, 65, 8160);
        BlockPos upper = lower.offset(0, 1, 0);
        place(level, lower);
        level.setBlock(upper, Blocks.HOPPER.defaultBlockState(), Block.UPDATE_ALL);
        FarmRateRecorder.record(level, lower, Map.of(Items.BONE, 1)); // off by default
        config.farmRecorder = true;
        // Wheat counts as a growth product and is skipped, so nothing is recorded.
        FarmRateRecorder.record(level, lower, Map.of(Items.WHEAT, 1));
        // The upper hopper feeds into the lower hopper rather than a container, so this chain link
        // is skipped as well.
        FarmRateRecorder.record(level, upper, Map.of(Items.BONE, 1));
        assertNull(chunk.getAttached(Anabiosis.FARM_RATES));

        // The first bone starts the observation; the second call, 5000 ticks later, has its gap
        // capped at 1200, adds 2 bones for a total of 3 and ignores the wheat.
        FarmRateRecorder.record(level, lower, Map.of(Items.BONE, 1));
        TestSupport.ticks(server, 5000);
        FarmRateRecorder.record(level, lower, Map.of(Items.BONE, 2, Items.WHEAT, 4));
        assertEquals(List.of(new Entry(lower.asLong(), new Observation(1200, level.getGameTime(), 3,
                Map.of("minecraft:bone", 3L)))), chunk.getAttached(Anabiosis.FARM_RATES));
    }

    @Test
    void extrapolateKeepsImmatureDropsBrokenAndFillsOnlyWhatFits() {
        TestSupport.resetConfig().farmRecorder = true;
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        LevelChunk chunk = level.getChunkSource().load(520, 520);
        BlockPos immature = new BlockPos(8320, 65, 8320);
        BlockPos broken = immature.offset(2, 0, 0);
        BlockPos full = immature.offset(4, 0, 0);
        BlockPos furnace = immature.offset(6, 0, 0);
        Container immatureChest = place(level, immature);
        place(level, broken);
        Container chest = place(level, full);
        place(level, furnace);
        // A furnace replaces the chest that place put under the fourth hopper.
        level.setBlock(furnace.offset(0, -1, 0), Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
        Container furnaceSlots = (Container) level.getBlockEntity(furnace.offset(0, -1, 0));
        // The container under the broken entry's hopper is removed, leaving air.
        level.setBlock(broken.offset(0, -1, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // The chest is nearly full: slot 0 holds 60 bones and the other 26 slots full stacks of
        // rotten flesh, so only 4 bones fit.
        for (int i = 0; i < 27; i++) {
            chest.setItem(i, i == 0 ? new ItemStack(Items.BONE, 60) : new ItemStack(Items.ROTTEN_FLESH, 64));
        }
        // The young entry's 100 observed ticks keep it from paying out, and it comes back
        // unchanged.
        Entry young = new Entry(immature.asLong(), new Observation(100, 0, 300, BONES_300));
        Observation mature = new Observation(6000, 0, 300, BONES_300);
        chunk.setAttached(Anabiosis.FARM_RATES,
                List.of(young, new Entry(broken.asLong(), mature), new Entry(full.asLong(), mature),
                    new Entry(furnace.asLong(), mature)));

        // the 6000-tick observation would pay 300, but only 4 bones fit the chest and the
        // furnace takes them in its input slot alone
        assertEquals(4 + 64, FarmRateRecorder.extrapolate(level, chunk, 6000));
        assertEquals(64, chest.getItem(0).getCount());
        assertEquals(64, count(furnaceSlots, Items.BONE));
        assertEquals(0, count(immatureChest, Items.BONE));
        // Both paid entries are halved from 6000 ticks and 300 bones to 3000 and 150, and the
        // broken entry is dropped from the list.
        Observation halved = new Observation(3000, 0, 150, Map.of("minecraft:bone", 150L));
        assertEquals(List.of(young, new Entry(full.asLong(), halved), new Entry(furnace.asLong(), halved)),
                chunk.getAttached(Anabiosis.FARM_RATES));
    }

    /** A hopper at pos facing down into a chest; returns the chest. */
    private static Container place(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.HOPPER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.offset(0, -1, 0), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The block entity under the hopper is the chest just placed, so the cast holds.
        return (Container) level.getBlockEntity(pos.offset(0, -1, 0));
    }

    /**
     * Adds up the stacks of item across every slot of the container.
     */
    private static int count(Container container, Item item) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            n += container.getItem(i).is(item) ? container.getItem(i).getCount() : 0;
        }
        return n;
    }
}
