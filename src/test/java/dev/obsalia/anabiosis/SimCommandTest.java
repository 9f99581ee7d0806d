/*
 * Checks the "/anabiosis sim" command: adding, listing and removing markers, keeping them across a
 * restart, and the failure messages. run builds a command source at the given position, runs the
 * command and returns the source so tests can read its successes and failures. Markers are kept
 * per dimension, each dimension with its own limit.
 */
package dev.obsalia.anabiosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SimCommandTest {
    private static CommandSourceStack run(ServerLevel level, double x, double y, double z, String command) {
        CommandSourceStack source = new CommandSourceStack(level, new Vec3(x, y, z));
        level.getServer().getCommands().performPrefixedCommand(source, command);
        return source;
    }

    @Test
    void markersAreAddedListedRemovedAndKeptOverARestart() {
        TestSupport.resetConfig();
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = server.overworld();
        // The marker position floors 100.5 to block 100.
        assertTrue(run(overworld, 100.5, 64, 100.5, "/anabiosis sim add").successes.getFirst()
            .startsWith("Sim region marked at 100, 64, 100. "));
        run(overworld, -40, 70, 300, "/anabiosis sim add");
        List<String> listed = run(overworld, 0, 64, 0, "/anabiosis sim list").successes;
        assertTrue(listed.getFirst().startsWith("Sim regions (2):"));
        assertTrue(listed.getFirst().contains("\n  100, 64, 100") && listed.getFirst().contains("\n  -40, 70, 300"));
        // Remove takes the nearest marker, here the one 10 blocks away.
        assertEquals(List.of("Sim region at 100, 64, 100 removed."),
            run(overworld, 110, 64, 100, "/anabiosis sim remove").successes);

        server.stop();
        // Built from the stopped server, the restarted one still lists only the marker that was
        // not removed.
        MinecraftServer restarted = new MinecraftServer(server);
        assertEquals(List.of("Sim regions (1):\n  -40, 70, 300"),
            run(restarted.overworld(), 0, 64, 0, "/anabiosis sim list").successes);
        // The nether keeps its own list, which is empty at the same coordinates.
        assertEquals(List.of("No sim regions in this dimension."),
            run(restarted.getLevel(Level.NETHER), -40, 70, 300, "/anabiosis sim list").successes);
    }

    @Test
    void addAndRemoveFailWithTheirMessages() {
        TestSupport.resetConfig().maxSimRegions = 2;
        ServerLevel level = new MinecraftServer().overworld();
        String limit = "Could not add sim region (limit 2 per dimension, or one already exists here).";
        run(level, 0, 64, 0, "anabiosis sim add");
        // 0.7, 64, 0.2 falls in the same block as the first marker, so the add fails with the
        // shared message.
        assertEquals(List.of(limit), run(level, 0.7, 64, 0.2, "anabiosis sim add").failures);
        run(level, 500, 64, 0, "anabiosis sim add");
        // A third marker in the same dimension exceeds the limit of 2 and fails with the same
        // message.
        assertEquals(List.of(limit), run(level, 900, 64, 0, "anabiosis sim add").failures);
        // The other dimension has its own limit.
        assertTrue(run(level.getServer().getLevel(Level.NETHER), 900, 64, 0, "anabiosis sim add").failures.isEmpty());

        // The nearest marker, at 500, is 129 blocks away.
        assertEquals(List.of("No sim region within 128 blocks."), run(level, 629, 64, 0, "anabiosis sim remove").failures);
        // An unknown subcommand reports exactly one failure.
        assertEquals(1, run(level, 0, 64, 0, "anabiosis sim unknown").failures.size());
        // The failed adds left the overworld with its two markers.
        assertTrue(run(level, 0, 64, 0, "anabiosis sim list").successes.getFirst().startsWith("Sim regions (2):"));
    }
}
