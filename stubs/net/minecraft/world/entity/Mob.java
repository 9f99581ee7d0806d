// Stand-in for Minecraft's Mob: despawns on its tick with no player within 128 blocks or when idle over 600 ticks.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Mob extends Entity {
    private static final int DESPAWN_DISTANCE = 128;
    private static final int MAX_IDLE_TICKS = 600;

    private final MobCategory category;
    private int noActionTime;

    public Mob(Level level, double x, double y, double z, MobCategory category) {
        super(level, x, y, z);
        this.category = category;
    }

    public MobCategory getCategory() {
        return category;
    }

    public int getNoActionTime() {
        return noActionTime;
    }

    public void setNoActionTime(int noActionTime) {
        this.noActionTime = noActionTime;
    }

    @Override
    public void tick() {
        noActionTime++;
        // Minecraft gates idle despawn by a 1-in-800 chance past 32 blocks and despawns nothing
        // without players.
        if (noActionTime > MAX_IDLE_TICKS
                || !((ServerLevel) level).getChunkSource().chunkMap.anyPlayerCloseEnoughTo(blockPosition(), DESPAWN_DISTANCE)) {
            discard();
        }
    }
}
