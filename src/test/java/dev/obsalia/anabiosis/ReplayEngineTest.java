/*
 * Checks the replay of a marked sim region's missed ticks when its marker chunk reloads. mark
 * loads a 5 by 5 chunk area around chunk c, c and runs "anabiosis sim add" at its middle; away
 * unloads that area, lets time pass, then captures the log of the reload and one server tick. The
 * tests check the log lines, hopper transfers, natural and spawner spawns, despawning, the
 * replayMaxTicks cap, and that the region's effect on spawners and mobs ends with the job. mobs
 * counts every Mob in the 5 by 5 area.
 */
package dev.obsalia.anabiosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ReplayEngineTest {
    @Test
    void replaysTheRegionWhenItsMarkerChunkReloads() {
        // The cap of 2000 cuts the 6000-tick absence short.
        TestSupport.resetConfig().replayMaxTicks = 2000;
        TestSupport.config().replayMsPerTick = 60_000; // the whole replay in one server tick
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos marker = mark(server, 700, 64);
        // The hopper is inside the region, 4 blocks west and north of the marker and one up,
        // feeding the chest below it.
        BlockPos hopper = marker.offset(-4, 1, -4);
        level.setBlock(marker.offset(2, 0, 0), Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(hopper, Blocks.HOPPER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(hopper.offset(0, -1, 0), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ((HopperBlockEntity) level.getBlockEntity(hopper)).setItem(0, new ItemStack(Items.BONE, 10));
        Mob zombie = new Mob(level, marker.getX() - 6, 64, marker.getZ() + 6, MobCategory.MONSTER);
        zombie.setNoActionTime(500); // 101 more idle ticks would despawn it
        level.addFreshEntity(zombie);
        // in the region but 186 blocks above the marker, out of its presence
        Mob high = new Mob(level, marker.getX(), 250, marker.getZ(), MobCategory.MONSTER);
        level.addFreshEntity(high);

        String log = away(server, 700, 6000);
        String at = marker.toShortString();
        // Only 2000 of the 6000 missed ticks are replayed because of the cap.
        assertTrue(log.contains("Replaying sim region at " + at + " for 2000 missed ticks"), log);
        assertTrue(log.contains("Sim region at " + at + " caught up (2000 ticks replayed)"), log);
        // one live push in that server tick, the other nine replayed
        assertEquals(10, ((ChestBlockEntity) level.getBlockEntity(hopper.offset(0, -1, 0))).getItem(0).getCount());
        List<Entity> mobs = mobs(level, 700);
        // natural spawns stay beyond 24 blocks of the marker, spawner mobs within 5 of the spawner
        assertTrue(mobs.stream().anyMatch(m -> m.blockPosition().distSqr(marker) > 576));
        assertTrue(mobs.stream().anyMatch(m -> m.blockPosition().distSqr(marker.offset(2, 0, 0)) <= 32));
        // The zombie is about 8.5 blocks from the marker and survives 2000 replayed ticks although
        // 101 idle ticks would despawn it, while the high mob outside the presence is removed.
        assertFalse(zombie.isRemoved());
        assertTrue(high.isRemoved());
        TestSupport.ticks(server, 30); // the growth catch-up of the 25 chunks drains
    }

    @Test
    void onlyTheMarkerChunkStartsAReplayAndOnlyOnce() {
        TestSupport.resetConfig().replayMsPerTick = 60_000;
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos marker = mark(server, 710, 64);
        TestSupport.setArea(level, 710, 710, 2, false);
        TestSupport.ticks(server, 1500);
        // Reloading a neighbour of the marker chunk does not start a replay.
        assertFalse(TestSupport.log(() -> level.getChunkSource().load(711, 710)).contains("Replaying"));

        String log = TestSupport.log(() -> {
            TestSupport.setArea(level, 710, 710, 2, true);
            TestSupport.config().minElapsedTicks = 0; // the next reload reaches maybeStart at once
            level.getChunkSource().unload(710, 710);
            level.getChunkSource().load(710, 710);
            TestSupport.ticks(server, 30);
        });
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches; exactly one replay starts although the marker chunk is reloaded
        // twice.
        assertEquals(1, log.split("Replaying sim region", -1).length - 1, log);
        // With the default cap, all 1500 missed ticks are replayed.
        assertTrue(log.contains("Sim region at " + marker.toShortString() + " caught up (1500 ticks replayed)"), log);
    }

    @Test
    void stopsAtMaxTicksSpawningFriendliesEvery400Ticks() {
        // A cap of 401 covers replayed ticks 0 to 400, which holds exactly two spawn passes 400
        // ticks apart.
        TestSupport.resetConfig().replayMaxTicks = 401;
        // Radius 0 limits the region to the marker chunk, and with monster spawning off only
        // creatures can appear.
        TestSupport.config().simRadiusChunks = 0;
        TestSupport.config().replayMsPerTick = 60_000;
        MinecraftServer server = new MinecraftServer();
        server.getGameRules().set(GameRules.SPAWN_MONSTERS, false);
        ServerLevel level = server.overworld();
        // 36 blocks above the ground, so every column of the one chunk is in spawn range
        mark(server, 720, 100);

        String log = away(server, 720, 6000);
        assertTrue(log.contains("for 401 missed ticks") && log.contains("(401 ticks replayed)"), log);
        // one creature on replayed tick 0 and one on tick 400, no monsters
        List<Entity> mobs = mobs(level, 720);
        // Only the two creatures from ticks 0 and 400 appear.
        assertEquals(2, mobs.size());
        assertTrue(mobs.stream().allMatch(m -> ((Mob) m).getCategory() == MobCategory.CREATURE));
        TestSupport.ticks(server, 30);
    }

    @Test
    void presenceEndsWithTheJob() {
        // The cap of 100 keeps the job short, so it has ended by the time the checks run.
        TestSupport.resetConfig().replayMaxTicks = 100;
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        BlockPos spawner = mark(server, 730, 64).offset(2, 0, 0);
        level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
        // The 30 extra ticks let the job and the growth catch-up finish before the checks.
        String log = away(server, 730, 1200) + TestSupport.log(() -> TestSupport.ticks(server, 30));
        assertTrue(log.contains("caught up (100 ticks replayed)"), log);
        assertFalse(mobs(level, 730).isEmpty()); // the spawner ran while the job did

        int before = mobs(level, 730).size();
        // After the job ends, 1000 direct spawner ticks add no mobs.
        for (int i = 0; i < 1000; i++) {
            SpawnerBlockEntity.serverTick(level, spawner, level.getBlockState(spawner),
                    (SpawnerBlockEntity) level.getBlockEntity(spawner));
        }
        assertEquals(before, mobs(level, 730).size());
        Mob zombie = new Mob(level, spawner.getX(), 64, spawner.getZ(), MobCategory.MONSTER);
        // A monster ticked at the spawner after the job is removed at once, as the high mob
        // outside the presence was.
        level.tickNonPassenger(zombie);
        assertTrue(zombie.isRemoved());
    }

    /** Loads the chunks within 2 of chunk c, c and marks a sim region by command at the middle of chunk c, c. */
    private static BlockPos mark(MinecraftServer server, int c, int y) {
        TestSupport.setArea(server.overworld(), c, c, 2, true);
        // (c << 4) + 8 is the middle block of chunk c; c 700 gives 11208.
        BlockPos marker = new BlockPos((c << 4) + 8, y, (c << 4) + 8);
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(server.overworld(), new Vec3(marker.getX(), y, marker.getZ())), "anabiosis sim add");
        return marker;
    }

    /** Unloads the area, lets {@code ticks} pass, reloads it and runs one server tick; returns the log. */
    private static String away(MinecraftServer server, int c, int ticks) {
        TestSupport.setArea(server.overworld(), c, c, 2, false);
        TestSupport.ticks(server, ticks);
        return TestSupport.log(() -> {
            TestSupport.setArea(server.overworld(), c, c, 2, true);
            server.tick();
        });
    }

    private static List<Entity> mobs(ServerLevel level, int c) {
        // The box spans chunks c - 2 to c + 2 on both axes and the whole build height from -64 to
        // 320, matching the area mark loads.
        return level.getEntities(null, new AABB((c - 2) << 4, -64, (c - 2) << 4, (c + 3) << 4, 320, (c + 3) << 4),
                e -> e instanceof Mob);
    }
}
