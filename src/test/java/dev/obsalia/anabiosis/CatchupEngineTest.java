/*
 * Checks the chunk catch-up that applies missed random ticks to crops when a chunk reloads after
 * an absence. plant builds a fresh server with a 16-block crop row in chunk 300, 300 and loads
 * that chunk and its neighbours. awayFor unloads the area, lets time pass, then reloads it and
 * captures the log while the queue drains. The tests cover crop ages, the LAST_LIVE_TIME stamp,
 * the gamerule and config limits, the wait for neighbouring chunks, and the spread of
 * sampleTickCount.
 */
package dev.obsalia.anabiosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;

class CatchupEngineTest {
    /**
     * 300 << 4 is 4800, so pos(0) to pos(15) form one full row of blocks along x inside the chunk,
     * at z 4800.
     */
    private static final int CX = 300;
    private static final int CZ = 300;

    private MinecraftServer server;
    private ServerLevel level;

    /** A 16-block row of {@code block} in chunk CX, CZ, with the chunk and its neighbours loaded. */
    private void plant(Block block) {
        server = new MinecraftServer();
        level = server.overworld();
        TestSupport.setArea(level, CX, CZ, 1, true);
        for (int x = 0; x < 16; x++) {
            level.setBlock(pos(x), block.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static BlockPos pos(int x) {
        return new BlockPos((CX << 4) + x, 64, CZ << 4);
    }

    private int age(int x) {
        return level.getBlockState(pos(x)).getValue(BlockStateProperties.AGE);
    }

    /** Unloads the area, lets {@code ticks} pass, reloads it and ticks the queue through; returns the log. */
    private String awayFor(int ticks) {
        // Radius 1 unloads all nine chunks, so the middle one has loaded neighbours again only
        // after the reload.
        TestSupport.setArea(level, CX, CZ, 1, false);
        TestSupport.ticks(server, ticks);
        return TestSupport.log(() -> {
            TestSupport.setArea(level, CX, CZ, 1, true);
            // Five ticks give the catch-up queue time to drain for all nine reloaded chunks.
            TestSupport.ticks(server, 5);
        });
    }

    @Test
    void cropsCatchUpOnReloadAndTheStampMovesToTheReload() {
        TestSupport.resetConfig();
        plant(Blocks.WHEAT);
        LevelChunk chunk = level.getChunkSource().getChunkNow(CX, CZ);
        assertNull(chunk.getAttached(Anabiosis.LAST_LIVE_TIME)); // a generated chunk is no reload
        // The copper block is one block south of the row, still in chunk 300, 300, and shows that
        // blocks outside the enabled categories are left alone.
        BlockPos copper = pos(0).offset(0, 0, 1);
        level.setBlock(copper, Blocks.COPPER_BLOCK.defaultBlockState(), Block.UPDATE_ALL);

        String log = awayFor(24000);
        assertTrue(log.contains("Caught up chunk [300, 300] in minecraft:overworld"), log);
        boolean someRipe = false;
        for (int x = 0; x < 16; x++) {
            assertTrue(age(x) > 0);
            someRipe |= age(x) == 7;
        }
        assertTrue(someRipe);
        assertTrue(level.getBlockState(copper).is(Blocks.COPPER_BLOCK)); // copper is off by default
        // The stamp is the game time of the reload, five ticks before the check, and not the time
        // the chunk was last loaded.
        assertEquals(level.getGameTime() - 5, chunk.getAttached(Anabiosis.LAST_LIVE_TIME));
    }

    @Test
    void nothingGrowsUnderMinElapsedWithTheGameruleAtZeroOrWithTheCategoryOff() {
        AnabiosisConfig config = TestSupport.resetConfig();
        plant(Blocks.WHEAT);
        // Each of the three absences here logs nothing: too short, random tick speed 0, and crops
        // disabled, so the first wheat stays at age 0.
        assertEquals("", awayFor(1199));
        server.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 0);
        assertEquals("", awayFor(24000));
        server.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 3);
        config.crops = false;
        assertEquals("", awayFor(24000));
        assertEquals(0, age(0));
    }

    @Test
    void maxTicksPerBlockCapsALongAbsence() {
        // Capping each block at 2 random ticks gives 16 blocks times 2, which is the 32 ticks
        // logged, and every sugar cane reaches age 2 despite the ten-day absence.
        TestSupport.resetConfig().maxTicksPerBlock = 2;
        plant(Blocks.SUGAR_CANE);
        assertTrue(awayFor(240000).contains(": 32 random ticks"));
        for (int x = 0; x < 16; x++) {
            assertEquals(2, age(x));
        }
    }

    @Test
    void chunksPerTickBoundsTheQueuedChunksTakenEachTick() {
        TestSupport.resetConfig();
        plant(Blocks.WHEAT);
        TestSupport.setArea(level, CX, CZ, 1, false);
        TestSupport.ticks(server, 24000);
        TestSupport.setArea(level, CX, CZ, 1, true);
        server.tick(); // the four chunks loaded before the middle one take the first tick
        // The middle chunk is loaded after its four neighbours, so its wheat is still at age 0
        // until the second tick.
        assertEquals(0, age(0));
        server.tick();
        assertTrue(age(0) > 0);
    }

    @Test
    void aChunkWithoutLoadedNeighboursWaitsForThemAtMostAHundredTimes() {
        TestSupport.resetConfig();
        for (int wait : new int[] {30, 110}) {
            // Each tick defers the lone job once: 30 ticks keep it queued, 110 drop it.
            plant(Blocks.NETHER_WART);
            TestSupport.setArea(level, CX, CZ, 1, false);
            TestSupport.ticks(server, 24000);
            // Only the middle chunk is loaded, so its job lacks loaded neighbours and is put off
            // on every tick.
            level.getChunkSource().load(CX, CZ);
            TestSupport.ticks(server, wait);
            assertEquals(0, age(0));
            TestSupport.setArea(level, CX, CZ, 1, true);
            TestSupport.ticks(server, 5);
            // After 30 deferrals the job is still queued and runs once the neighbours load,
            // bringing nether wart to age 3, its top age; after 110 deferrals it has been dropped
            // and the wart stays at 0.
            assertEquals(wait == 30 ? 3 : 0, age(0));
        }
    }

    @Test
    void sampleTickCountStaysWithinZeroAndTheCapOnBothBranches() {
        RandomSource random = RandomSource.create(7);
        // A rate of 0 yields 0 whatever the cap.
        assertEquals(0, CatchupEngine.sampleTickCount(random, 0, 10));
        // Rates 5 and 500 take the two branches named by the test; each must reach its cap of
        // lambda + 5 at least once, and the mean over 2000 draws must fall within 10% of lambda.
        for (double lambda : new double[] {5, 500}) {
            long sum = 0;
            boolean capped = false;
            for (int i = 0; i < 2000; i++) {
                int count = CatchupEngine.sampleTickCount(random, lambda, (int) lambda + 5);
                assertTrue(count >= 0 && count <= lambda + 5);
                capped |= count == lambda + 5;
                sum += count;
            }
            assertTrue(capped);
            assertEquals(lambda, sum / 2000.0, lambda / 10);
        }
        // A huge rate still comes back clamped to the cap of 96.
        assertEquals(96, CatchupEngine.sampleTickCount(random, 1e9, 96));
    }
}
