package dev.obsalia.anabiosis;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Shared steps of the tests, which run in one JVM where the loader initialized the mod once. */
final class TestSupport {
    private TestSupport() {}

    /** The config the mod loaded at start: every part reads this one object. */
    static AnabiosisConfig config() {
        try {
            Field field = FarmRateRecorder.class.getDeclaredField("config");
            field.setAccessible(true);
            return (AnabiosisConfig) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts every config value back to its default and returns the config. */
    static AnabiosisConfig resetConfig() {
        AnabiosisConfig config = config();
        try {
            for (Field field : AnabiosisConfig.class.getFields()) {
                field.set(config, field.get(new AnabiosisConfig()));
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return config;
    }

    /** Loads or unloads the square of chunks within {@code radius} of chunk cx, cz. */
    static void setArea(ServerLevel level, int cx, int cz, int radius, boolean load) {
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                if (load) {
                    level.getChunkSource().load(x, z);
                } else {
                    level.getChunkSource().unload(x, z);
                }
            }
        }
    }

    static void ticks(MinecraftServer server, int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** Runs {@code action} and returns what the mod logged meanwhile. */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
