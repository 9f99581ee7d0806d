/*
 * Records each chunk's game time in a persistent chunk attachment on every load and unload. When a
 * chunk is loaded again, the gap since that stamp is handed to the catch-up queue and to the
 * replay engine, but only if the gap is at least the configured minimum. Both of those are then
 * driven once per level at the end of each server tick. A single config, loaded from the Fabric
 * config directory, is passed to every subsystem and to the command registration.
 */
package dev.obsalia.anabiosis;

import com.mojang.serialization.Codec;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Anabiosis implements ModInitializer {
    public static final String MOD_ID = "anabiosis";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Game time the chunk was last loaded or unloaded. Persistent. */
    public static final AttachmentType<Long> LAST_LIVE_TIME = AttachmentRegistry.createPersistent(
        Identifier.fromNamespaceAndPath(MOD_ID, "last_live_time"),
        Codec.LONG
    );

    /** Recorded farm growth rates. Persistent. */
    public static final AttachmentType<List<FarmRateRecorder.Entry>> FARM_RATES = AttachmentRegistry.createPersistent(
        Identifier.fromNamespaceAndPath(MOD_ID, "farm_rates"),
        FarmRateRecorder.RATES_CODEC
    );

    /** Replay simulation markers (game times). Persistent. */
    public static final AttachmentType<List<Long>> SIM_MARKERS = AttachmentRegistry.createPersistent(
        Identifier.fromNamespaceAndPath(MOD_ID, "sim_markers"),
        Codec.LONG.listOf()
    );

    @Override
    public void onInitialize() {
        // This one config instance is shared by every subsystem. It is also captured by the
        // chunk-load lambda, which reads minElapsedTicks again on each event.
        AnabiosisConfig config = AnabiosisConfig.load(FabricLoader.getInstance().getConfigDir());
        FarmRateRecorder.init(config);
        SimRegionManager.init(config);
        ReplayEngine.init(config);
        // One engine serves all levels. Each call to enqueue and tick passes in the level it
        // concerns.
        CatchupEngine engine = new CatchupEngine(config);

        ServerLifecycleEvents.SERVER_STARTED.register(SimRegionManager::onServerStarted);
        CommandRegistrationCallback.EVENT.register(
            (dispatcher, registryAccess, environment) -> SimCommand.register(dispatcher, config));

        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, newlyGenerated) -> {
            // A chunk that was just generated has no earlier stamp to compare against. It falls
            // through to the stamp at the end of this lambda, so its first real reload can be
            // measured.
            if (newlyGenerated) return; // world generation, not a reload
            // The stamp is null the first time a chunk is loaded while this attachment exists. In
            // that case no catch-up runs, and the chunk only gets stamped.
            Long stamp = chunk.getAttached(LAST_LIVE_TIME);
            if (stamp != null) {
                // Example: stamped at 10000 on unload and reloaded at 13600 gives elapsed 3600.
                // That is at least the default 1200, so the chunk is queued.
                long elapsed = level.getGameTime() - stamp;
                if (elapsed >= config.minElapsedTicks) {
                    engine.enqueue(level, chunk.getPos(), elapsed);
                    ReplayEngine.maybeStart(level, chunk, elapsed);
                }
            }
            // The stamp is written after elapsed has been read, because writing it first would
            // make elapsed 0. It is also reset when the gap was below the threshold, so short gaps
            // are dropped rather than added up.
            chunk.setAttached(LAST_LIVE_TIME, level.getGameTime());
        });

        // Stamping on unload makes the next load measure only the time the chunk spent unloaded.
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) ->
            chunk.setAttached(LAST_LIVE_TIME, level.getGameTime()));

        // Runs after each level's tick: the queued catch-up work first, then replay.
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            engine.tick(level);
            ReplayEngine.tick(level);
        });

        LOGGER.info("Anabiosis initialized: catch-up {} ticks/block max, {} chunks/tick",
            config.maxTicksPerBlock, config.chunksPerTick);
    }
}
