// Stand-in for Minecraft's WeatheringCopper: a copper block that weathers on random ticks.
package net.minecraft.world.level.block;

public interface WeatheringCopper {
}
