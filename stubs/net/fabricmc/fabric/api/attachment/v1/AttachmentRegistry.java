// Stand-in for Fabric API's AttachmentRegistry: persistent types, found again by id when data loads.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> PERSISTENT = new HashMap<>();

    public static <A> AttachmentType<A> createPersistent(Identifier id, Codec<A> codec) {
        AttachmentType<A> type = new AttachmentType<>(id, codec);
        PERSISTENT.put(id, type);
        return type;
    }

    static AttachmentType<?> get(Identifier id) {
        return PERSISTENT.get(id);
    }
}
