// Stand-in for Minecraft's CommandSourceStack: a level and a position, collecting the replies sent to it.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public final List<String> successes = new ArrayList<>();
    public final List<String> failures = new ArrayList<>();
    private final ServerLevel level;
    private final Vec3 position;

    public CommandSourceStack(ServerLevel level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /**
     * Ignores the boolean that in Minecraft also sends the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        successes.add(message.get().getString());
    }

    public void sendFailure(Component message) {
        failures.add(message.getString());
    }
}
