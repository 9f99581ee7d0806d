package dev.obsalia.anabiosis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Manages explicitly marked "sim regions": positions a player flagged with {@code /anabiosis sim add}
 * so that missed time in the area is replayed when it reloads.
 *
 * <p>Positions are stored per dimension as data attached to the level (written straight through
 * whenever a marker is added or removed) and reloaded on server start.
 */
public final class SimRegionManager {

    private static final Map<ResourceKey<Level>, Set<Long>> MARKERS = new HashMap<>();

    private static AnabiosisConfig config;

    private SimRegionManager() {}

    public static void init(AnabiosisConfig loadedConfig) {
        config = loadedConfig;
    }

    public static void onServerStarted(MinecraftServer server) {
        MARKERS.clear();
        for (ServerLevel level : server.getAllLevels()) {
            List<Long> stored = level.getAttached(Anabiosis.SIM_MARKERS);
            if (stored == null || stored.isEmpty()) continue;
            MARKERS.put(level.dimension(), new HashSet<>(stored));
            Anabiosis.LOGGER.info("Loaded {} sim region(s) in {}",
                stored.size(), level.dimension().identifier());
        }
    }

    /** Returns {@code false} if the dimension is already at its marker limit, or there is a duplicate. */
    public static synchronized boolean add(ServerLevel level, BlockPos pos) {
        Set<Long> set = MARKERS.computeIfAbsent(level.dimension(), k -> new HashSet<>());
        if (set.size() >= config.maxSimRegions || !set.add(pos.asLong())) {
            return false;
        }
        persist(level, set);
        return true;
    }

    public static synchronized boolean remove(ServerLevel level, BlockPos pos) {
        Set<Long> set = MARKERS.get(level.dimension());
        if (set == null || !set.remove(pos.asLong())) {
            return false;
        }
        persist(level, set);
        return true;
    }

    public static synchronized List<BlockPos> list(ServerLevel level) {
        Set<Long> set = MARKERS.get(level.dimension());
        List<BlockPos> out = new ArrayList<>();
        if (set != null) for (long l : set) out.add(BlockPos.of(l));
        return out;
    }

    /**
     * Returns some marker whose sim footprint covers {@code chunkPos}, or {@code null}. The
     * footprint is a {@code (2*simRadiusChunks + 1)}-square centered on the marker's chunk.
     */
    public static BlockPos markerCovering(ResourceKey<Level> dimension, ChunkPos chunkPos) {
        Set<Long> set = MARKERS.get(dimension);
        if (set == null) return null;
        int r = config.simRadiusChunks;
        for (long l : set) {
            BlockPos marker = BlockPos.of(l);
            int dx = Math.abs((marker.getX() >> 4) - chunkPos.x());
            int dz = Math.abs((marker.getZ() >> 4) - chunkPos.z());
            if (Math.max(dx, dz) <= r) return marker;
        }
        return null;
    }

    private static void persist(ServerLevel level, Set<Long> set) {
        level.setAttached(Anabiosis.SIM_MARKERS, set.isEmpty() ? null : new ArrayList<>(set));
    }

}
