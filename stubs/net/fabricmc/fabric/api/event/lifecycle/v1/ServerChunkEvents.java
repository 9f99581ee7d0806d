// Stand-in for Fabric API's chunk load and unload events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (level, chunk, newlyGenerated) ->
        listeners.forEach(l -> l.onChunkLoad(level, chunk, newlyGenerated)));
    public static final Event<Unload> CHUNK_UNLOAD = new Event<>(listeners -> (level, chunk) ->
        listeners.forEach(l -> l.onChunkUnload(level, chunk)));

    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean newlyGenerated);
    }

    public interface Unload {
        void onChunkUnload(ServerLevel level, LevelChunk chunk);
    }
}
