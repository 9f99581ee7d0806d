// Stand-in for Minecraft's MinecraftServer: an overworld and a nether, commands, recipes and a measured tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final GameRules gameRules;
    private long averageTickTimeNanos;

    public MinecraftServer() {
        this(null);
    }

    /** Starts a server; over a stopped server's world, this is a restart. */
    public MinecraftServer(MinecraftServer previous) {
        gameRules = previous == null ? new GameRules() : previous.gameRules;
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER)) {
            levels.put(dimension, new ServerLevel(this, dimension, previous == null ? null : previous.getLevel(dimension)));
        }
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(),
            Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Every level ticks, then END_LEVEL_TICK fires for it; the average keeps 1/100 of each new tick's time. */
    public void tick() {
        long start = System.nanoTime();
        for (ServerLevel level : levels.values()) {
            level.tick();
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        // Minecraft averages the last 100 tick times; this stub keeps an exponential average, so
        // older ticks never fully drop out.
        averageTickTimeNanos += (System.nanoTime() - start - averageTickTimeNanos) / 100;
    }

    /**
     * Fires no stop events, unlike a real server, where Fabric's SERVER_STOPPING and
     * SERVER_STOPPED run around saving.
     */
    public void stop() {
        levels.values().forEach(ServerLevel::save);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public long getAverageTickTimeNanos() {
        return averageTickTimeNanos;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Commands getCommands() {
        return commands;
    }
}
