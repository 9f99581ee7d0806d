// Stand-in for Minecraft's ServerLevel: a dimension of the server, with its chunk source, tick and attachments.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel extends Level implements AttachmentTarget {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Map<String, Object> saved = Map.of();

    /** A level over the one a stopped server saved, or a new one when {@code previous} is null. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ServerLevel previous) {
        super(dimension);
        this.server = server;
        if (previous != null) {
            chunkSource.chunks.putAll(previous.chunkSource.chunks);
            gameTime = previous.gameTime;
            loadAttachments(previous.saved);
        }
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return chunkSource.load(x, z);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    /** True once the chunk and its eight neighbours are loaded. */
    public boolean shouldTickBlocksAt(long chunkPos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (chunkSource.getChunkNow(ChunkPos.getX(chunkPos) + dx, ChunkPos.getZ(chunkPos) + dz) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** One server tick of this level: the time moves on and every loaded chunk's hoppers push. */
    public void tick() {
        gameTime++;
        List<Map.Entry<BlockPos, BlockEntity>> blockEntities = new ArrayList<>();
        for (LevelChunk chunk : chunkSource.chunks.values()) {
            if (chunk.loaded) {
                blockEntities.addAll(chunk.getBlockEntities().entrySet());
            }
        }
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities) {
            if (e.getValue() instanceof HopperBlockEntity hopper) {
                HopperBlockEntity.pushItemsTick(this, e.getKey(), getBlockState(e.getKey()), hopper);
            }
        }
    }

    /** Unloads every chunk and saves the level's attachments, as a server stop does. */
    public void save() {
        for (LevelChunk chunk : List.copyOf(chunkSource.chunks.values())) {
            chunkSource.unload(chunk.getPos().x(), chunk.getPos().z());
        }
        saved = saveAttachments();
    }

    @Override
    public Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }
}
