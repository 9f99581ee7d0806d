/*
 * Registers the /anabiosis sim command tree, whose three subcommands act on the sim-region markers
 * SimRegionManager keeps for the sender's current dimension. add marks the block the sender stands
 * in. remove clears the marker nearest the sender if it lies within 128 blocks, and list prints
 * every marker. Each handler's return value is its command result: 1 or 0 for add and remove, and
 * the marker count for list.
 */
package dev.obsalia.anabiosis;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** {@code /anabiosis sim add|remove|list} - explicitly designate (or clear) sim regions. */
public final class SimCommand {

    private SimCommand() {}

    /**
     * The config is read here only to show the marker limit in the failure text;
     * SimRegionManager.add is what enforces that limit.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, AnabiosisConfig config) {
        dispatcher.register(
            Commands.literal("anabiosis")
                .then(Commands.literal("sim")
                    .then(Commands.literal("add")
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getLevel();
                            // containing floors each coordinate, so a sender at (10.7, 64.0, -3.2)
                            // marks block (10, 64, -4).
                            BlockPos pos = BlockPos.containing(ctx.getSource().getPosition());
                            // A false return covers both a dimension already at its limit and an
                            // exact duplicate position, which is why the failure message names
                            // both causes.
                            if (SimRegionManager.add(level, pos)) {
                                ctx.getSource().sendSuccess(
                                    () -> Component.literal("Sim region marked at " + pos.toShortString()
                                        + ". Stand here like you would AFK - when this area reloads after you've been"
                                        + " away, the missed time replays for real."),
                                    true);
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.literal(
                                "Could not add sim region (limit " + config.maxSimRegions
                                    + " per dimension, or one already exists here)."));
                            return 0;
                        }))
                    .then(Commands.literal("remove")
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getLevel();
                            BlockPos here = BlockPos.containing(ctx.getSource().getPosition());
                            // A linear scan over the dimension's markers keeps the closest one,
                            // comparing squared distances so no square root is taken.
                            BlockPos nearest = null;
                            double best = Double.MAX_VALUE;
                            for (BlockPos marker : SimRegionManager.list(level)) {
                                double d = marker.distSqr(here);
                                if (d < best) {
                                    best = d;
                                    nearest = marker;
                                }
                            }
                            // The limit is checked against the squared distance. 128 * 128 =
                            // 16384, so a marker 100 blocks away (10000) is removed but one 130
                            // blocks away (16900) is not. The cast keeps the product in double.
                            int range = 128;
                            // A false return from remove is reported the same way as having no
                            // marker in range.
                            if (nearest == null || best > (double) range * range
                                || !SimRegionManager.remove(level, nearest)) {
                                ctx.getSource().sendFailure(
                                    Component.literal("No sim region within " + range + " blocks."));
                                return 0;
                            }
                            // Copied into an effectively final local so the message lambda can
                            // capture it.
                            BlockPos removed = nearest;
                            ctx.getSource().sendSuccess(
                                () -> Component.literal("Sim region at " + removed.toShortString() + " removed."),
                                true);
                            return 1;
                        }))
                    .then(Commands.literal("list")
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getLevel();
                            List<BlockPos> markers = SimRegionManager.list(level);
                            if (markers.isEmpty()) {
                                ctx.getSource().sendSuccess(
                                    () -> Component.literal("No sim regions in this dimension."), false);
                            } else {
                                StringBuilder sb = new StringBuilder("Sim regions (")
                                    .append(markers.size()).append("):");
                                for (BlockPos marker : markers) {
                                    sb.append("\n  ").append(marker.toShortString());
                                }
                                String msg = sb.toString();
                                ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
                            }
                            // The marker count becomes the command result, so an empty dimension
                            // yields 0.
                            return markers.size();
                        })))
        );
    }

}
