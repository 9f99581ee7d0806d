// Stand-in for Minecraft's ResourceKey: a typed id, such as a dimension's.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
