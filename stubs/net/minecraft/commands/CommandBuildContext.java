// Stand-in for Minecraft's CommandBuildContext: passed to command registration, holds nothing here.
package net.minecraft.commands;

public class CommandBuildContext {
}
