// Stand-in for Minecraft's ServerChunkCache: loads and unloads chunks at the host's request and fires the chunk events.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** New chunks are flat: one layer of stone at this height. */
    public static final int GROUND_Y = 63;

    public final ChunkMap chunkMap;
    private final ServerLevel level;
    final Map<Long, LevelChunk> chunks = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public LevelChunk getChunkNow(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(x, z));
        return chunk != null && chunk.loaded ? chunk : null;
    }

    /**
     * Minecraft loads through getChunk with a status and tickets, not by a call like this.
     */
    public LevelChunk load(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(x, z));
        if (chunk != null && chunk.loaded) {
            return chunk;
        }
        boolean generated = chunk == null;
        if (generated) {
            chunk = new LevelChunk(new ChunkPos(x, z), (level.getMaxY() + 1 - level.getMinY()) >> 4);
            chunks.put(ChunkPos.pack(x, z), chunk);
        }
        chunk.loaded = true;
        chunk.loadAttachments(chunk.saved);
        if (generated) {
            for (int bx = 0; bx < 16; bx++) {
                for (int bz = 0; bz < 16; bz++) {
                    level.setBlock(new BlockPos((x << 4) + bx, GROUND_Y, (z << 4) + bz), Blocks.STONE.defaultBlockState(), 0);
                }
            }
        }
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, generated);
        return chunk;
    }

    public void unload(int x, int z) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk != null) {
            ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(level, chunk);
            // Minecraft writes unloaded chunks to region files; here attachments stay in memory on
            // the chunk object.
            chunk.saved = chunk.saveAttachments();
            chunk.loaded = false;
        }
    }
}
