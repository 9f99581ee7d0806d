// Stand-in for Minecraft's LevelChunk: sections, block entities and attachments; kept whole while unloaded.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess implements AttachmentTarget {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    /** The attachments as saved while the chunk is unloaded. */
    public Map<String, Object> saved = Map.of();
    public boolean loaded;

    public LevelChunk(ChunkPos chunkPos, int sectionCount) {
        super(chunkPos, sectionCount);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    @Override
    public Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }
}
