// Stand-in for Minecraft's GameRule: a named rule with its default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
