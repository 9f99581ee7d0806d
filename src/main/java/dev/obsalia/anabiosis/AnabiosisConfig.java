/*
 * Holds the mod's tunable settings as public fields with built-in defaults and fills them from a
 * properties file in the given config directory. When that file is absent, the defaults are
 * written out as a new file; when it is present, each field is read from its kebab-case key,
 * keeping the default if the key is missing or malformed. A read failure only logs, so load always
 * returns a usable instance. Nothing checks value ranges.
 */
package dev.obsalia.anabiosis;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class AnabiosisConfig {
    /**
     * This name is resolved against the directory passed to load.
     */
    private static final String FILE_NAME = "anabiosis.properties";

    /** Cap on simulated ticks per block per catch-up. */
    public int maxTicksPerBlock = 96;

    /** Skip catch-up for chunks unloaded for less than this many ticks (1200 = 1 minute). */
    public int minElapsedTicks = 1200;

    /** Chunks processed per server tick. */
    public int chunksPerTick = 4;

    /**
     * These are per-kind growth toggles, each read from the matching kebab-case key, for example
     * netherWart from nether-wart. A missing key keeps the default shown.
     */
    public boolean crops = true;
    public boolean netherWart = true;
    public boolean berries = true;
    public boolean saplings = true;
    public boolean canes = true;
    public boolean cocoa = true;
    public boolean kelp = true;
    public boolean amethyst = true;
    /** Copper weathering; off by default. */
    public boolean copper = false;

    /**
     * BlockEntityCatchup.catchUp checks these two flags before simulating a furnace or a brewing
     * stand. When a flag is false, that kind returns 0 operations.
     */
    public boolean furnaces = true;
    public boolean brewing = true;

    /** Experimental: record farm growth rates. */
    public boolean farmRecorder = false;
    /** Efficiency factor applied to recorded farm rates. */
    public double farmEfficiency = 1.0;
    /** Multiplier for the farm observation window. */
    public int farmObservationMultiplier = 10;
    /** Minimum observation span in ticks (6000 = 5 minutes). */
    public int farmMinObservationTicks = 6000;

    /** Enables chunk-region replay on reload. */
    public boolean simRegionsEnabled = true;
    /** Maximum number of sim regions. */
    public int maxSimRegions = 8;
    /** Sim region radius in chunks. */
    public int simRadiusChunks = 2;
    /** Maximum downtime in ticks handled by a replay (432000 = 6 hours). */
    public int replayMaxTicks = 432000;
    /** Per-tick time budget in milliseconds for replay. */
    public int replayMsPerTick = 30;

    /**
     * Never returns null. The result holds the defaults, overridden by whichever keys could be
     * parsed.
     */
    public static AnabiosisConfig load(Path configDir) {
        AnabiosisConfig config = new AnabiosisConfig();
        Path file = configDir.resolve(FILE_NAME);
        Properties props = new Properties();
        // An existing file is only read, never rewritten. Keys missing from an older file stay at
        // their defaults and are not added to the file.
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                Anabiosis.LOGGER.warn("Could not read {}, using defaults", file, e);
            }
            // Each getter receives the field's current default as its fallback, so an absent or
            // bad key leaves that field unchanged.
            config.maxTicksPerBlock = getInt(props, "max-ticks-per-block", config.maxTicksPerBlock);
            config.minElapsedTicks = getInt(props, "min-elapsed-ticks", config.minElapsedTicks);
            config.chunksPerTick = getInt(props, "chunks-per-tick", config.chunksPerTick);
            config.crops = getBool(props, "crops", config.crops);
            config.netherWart = getBool(props, "nether-wart", config.netherWart);
            config.berries = getBool(props, "berries", config.berries);
            config.saplings = getBool(props, "saplings", config.saplings);
            config.canes = getBool(props, "canes", config.canes);
            config.cocoa = getBool(props, "cocoa", config.cocoa);
            config.kelp = getBool(props, "kelp", config.kelp);
            config.amethyst = getBool(props, "amethyst", config.amethyst);
            config.copper = getBool(props, "copper", config.copper);
            config.furnaces = getBool(props, "furnaces", config.furnaces);
            config.brewing = getBool(props, "brewing", config.brewing);
            config.farmRecorder = getBool(props, "farm-recorder", config.farmRecorder);
            config.farmEfficiency = getDouble(props, "farm-efficiency", config.farmEfficiency);
            config.farmObservationMultiplier = getInt(props, "farm-observation-multiplier", config.farmObservationMultiplier);
            config.farmMinObservationTicks = getInt(props, "farm-min-observation-ticks", config.farmMinObservationTicks);
            config.simRegionsEnabled = getBool(props, "sim-regions-enabled", config.simRegionsEnabled);
            config.maxSimRegions = getInt(props, "max-sim-regions", config.maxSimRegions);
            config.simRadiusChunks = getInt(props, "sim-radius-chunks", config.simRadiusChunks);
            config.replayMaxTicks = getInt(props, "replay-max-ticks", config.replayMaxTicks);
            config.replayMsPerTick = getInt(props, "replay-ms-per-tick", config.replayMsPerTick);
        } else {
            // Writes only when the file did not exist. The instance returned here is the untouched
            // default.
            config.write(file);
        }
        return config;
    }

    /**
     * Mirrors load key for key, so a written file reads back into the same values. A new field
     * must be added both here and in load, or it will not round-trip.
     */
    private void write(Path file) {
        Properties props = new Properties();
        props.setProperty("max-ticks-per-block", String.valueOf(maxTicksPerBlock));
        props.setProperty("min-elapsed-ticks", String.valueOf(minElapsedTicks));
        props.setProperty("chunks-per-tick", String.valueOf(chunksPerTick));
        props.setProperty("crops", String.valueOf(crops));
        props.setProperty("nether-wart", String.valueOf(netherWart));
        props.setProperty("berries", String.valueOf(berries));
        props.setProperty("saplings", String.valueOf(saplings));
        props.setProperty("canes", String.valueOf(canes));
        props.setProperty("cocoa", String.valueOf(cocoa));
        props.setProperty("kelp", String.valueOf(kelp));
        props.setProperty("amethyst", String.valueOf(amethyst));
        props.setProperty("copper", String.valueOf(copper));
        props.setProperty("furnaces", String.valueOf(furnaces));
        props.setProperty("brewing", String.valueOf(brewing));
        props.setProperty("farm-recorder", String.valueOf(farmRecorder));
        props.setProperty("farm-efficiency", String.valueOf(farmEfficiency));
        props.setProperty("farm-observation-multiplier", String.valueOf(farmObservationMultiplier));
        props.setProperty("farm-min-observation-ticks", String.valueOf(farmMinObservationTicks));
        props.setProperty("sim-regions-enabled", String.valueOf(simRegionsEnabled));
        props.setProperty("max-sim-regions", String.valueOf(maxSimRegions));
        props.setProperty("sim-radius-chunks", String.valueOf(simRadiusChunks));
        props.setProperty("replay-max-ticks", String.valueOf(replayMaxTicks));
        props.setProperty("replay-ms-per-tick", String.valueOf(replayMsPerTick));
        // A write failure is only logged. Load still returns the defaults, and the next start will
        // try to write again.
        try (OutputStream out = Files.newOutputStream(file)) {
            props.store(out, "Anabiosis - unloaded-chunk growth catch-up");
        } catch (IOException e) {
            Anabiosis.LOGGER.warn("Could not write default config {}", file, e);
        }
    }

    /**
     * Surrounding whitespace is trimmed, so " 8 " parses as 8. Text such as "1.5" or "abc", or a
     * value outside int range, logs a warning and returns the fallback. Negative numbers are
     * accepted as they are.
     */
    private static int getInt(Properties props, String key, int fallback) {
        String raw = props.getProperty(key);
        if (raw == null) return fallback;
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            Anabiosis.LOGGER.warn("Invalid value for {}: '{}', using {}", key, raw, fallback);
            return fallback;
        }
    }

    /**
     * Any text Double.parseDouble accepts is taken, including "1e-1", "NaN" and "Infinity".
     * Anything else logs a warning and returns the fallback.
     */
    private static double getDouble(Properties props, String key, double fallback) {
        String raw = props.getProperty(key);
        if (raw == null) return fallback;
        try {
            return Double.parseDouble(raw.trim());
        } catch (NumberFormatException e) {
            Anabiosis.LOGGER.warn("Invalid value for {}: '{}', using {}", key, raw, fallback);
            return fallback;
        }
    }

    /**
     * Only "true", in any letter case, gives true; "yes", "1" or a typo silently give false.
     * Unlike the numeric getters, no warning is logged, and the fallback is used only when the key
     * is absent.
     */
    private static boolean getBool(Properties props, String key, boolean fallback) {
        String raw = props.getProperty(key);
        return raw == null ? fallback : Boolean.parseBoolean(raw.trim());
    }
}
