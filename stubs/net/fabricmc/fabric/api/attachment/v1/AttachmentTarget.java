// Stand-in for Fabric API's AttachmentTarget: attached values, saved through their codecs.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public interface AttachmentTarget {
    Map<AttachmentType<?>, Object> attachments();

    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) attachments().get(type);
    }

    /** Setting null removes the value. */
    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments().remove(type) : attachments().put(type, value));
    }

    /** Encodes every value and clears them, as a save does. */
    default Map<String, Object> saveAttachments() {
        Map<String, Object> saved = new HashMap<>();
        attachments().forEach((type, value) -> saved.put(type.identifier().toString(), encode(type, value)));
        attachments().clear();
        return saved;
    }

    default void loadAttachments(Map<String, Object> saved) {
        saved.forEach((id, plain) -> {
            // An id with no registered type leaves type null and fails with NullPointerException
            // here; Fabric API skips unknown types with a warning.
            AttachmentType<?> type = AttachmentRegistry.get(Identifier.parse(id));
            attachments().put(type, type.codec().decode(plain));
        });
    }

    @SuppressWarnings("unchecked")
    private static <A> Object encode(AttachmentType<A> type, Object value) {
        return type.codec().encode((A) value);
    }
}
