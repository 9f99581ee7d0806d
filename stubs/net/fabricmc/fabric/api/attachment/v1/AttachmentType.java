// Stand-in for Fabric API's AttachmentType: an id and the codec it is saved through.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record AttachmentType<A>(Identifier identifier, Codec<A> codec) {
}
