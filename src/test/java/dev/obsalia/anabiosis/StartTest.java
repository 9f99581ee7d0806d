package dev.obsalia.anabiosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    /** Starts the example as the README does: the loader initializes the mod, then runs the host program. */
    @Test
    void startLogsTheInitLineAndWritesEveryDefault(@TempDir Path dir) throws Exception {
        // The child reuses this JVM's java binary and class path and runs in the temp folder, so
        // the config/ folder it creates lands there.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.standin.Launcher",
            "dev.obsalia.anabiosis.example.Example").directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot block on a full pipe; stderr is
        // merged in, so log lines appear here too.
        String output = new String(process.getInputStream().readAllBytes());
        // The output is the failure message, so a nonzero exit code shows the child's log.
        assertEquals(0, process.waitFor(), output);
        assertTrue(output.contains("Anabiosis initialized: catch-up 96 ticks/block max, 4 chunks/tick"), output);
        assertTrue(output.contains("Caught up chunk [0, 0] in minecraft:overworld"), output);
        assertTrue(output.contains("Sim region marked at 8, 64, 8."), output);

        Properties written = new Properties();
        try (Reader reader = Files.newBufferedReader(dir.resolve("config/anabiosis.properties"))) {
            written.load(reader);
        }
        // The file must hold exactly 23 keys; the three values checked below are only a sample.
        assertEquals(23, written.size());
        assertEquals("96", written.getProperty("max-ticks-per-block"));
        assertEquals("false", written.getProperty("copper"));
        assertEquals("1.0", written.getProperty("farm-efficiency"));
    }

    @Test
    void aPresentFileIsReadAndAnInvalidNumberKeepsItsDefault(@TempDir Path dir) throws Exception {
        // Two keys are valid and two cannot be parsed, and every other key is absent, so absent
        // keys must keep defaults such as minElapsedTicks 1200.
        Files.writeString(dir.resolve("anabiosis.properties"),
            "max-ticks-per-block=12\ncopper=true\nchunks-per-tick=lots\nfarm-efficiency=half\n");
        // A one-element array lets the lambda hand back the loaded config, because a lambda cannot
        // assign a local variable.
        AnabiosisConfig[] loaded = new AnabiosisConfig[1];
        // TestSupport.log captures System.err, where the invalid-value warnings are printed.
        String log = TestSupport.log(() -> loaded[0] = AnabiosisConfig.load(dir));
        assertEquals(12, loaded[0].maxTicksPerBlock);
        assertTrue(loaded[0].copper);
        assertEquals(1200, loaded[0].minElapsedTicks);
        assertEquals(4, loaded[0].chunksPerTick);
        assertEquals(1.0, loaded[0].farmEfficiency);
        assertTrue(log.contains("Invalid value for chunks-per-tick: 'lots', using 4"), log);
        assertTrue(log.contains("Invalid value for farm-efficiency: 'half', using 1.0"), log);
        // The file still has its four lines, so loading an existing file neither appends missing
        // defaults nor rewrites the bad values.
        assertEquals(4, Files.readAllLines(dir.resolve("anabiosis.properties")).size());
    }
}
