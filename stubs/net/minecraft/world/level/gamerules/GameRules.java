// Stand-in for Minecraft's GameRules: the rule values, set by the host.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("randomTickSpeed", 3);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawnMobs", true);
    public static final GameRule<Boolean> SPAWN_MONSTERS = new GameRule<>("spawnMonsters", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
