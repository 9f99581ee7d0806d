package dev.obsalia.anabiosis.example;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * The host's part, run through the stand-in loader after the mod has initialized: plants wheat and
 * fills a furnace, leaves the area unloaded for a day, reloads it and prints what caught up, then
 * marks a sim region by command.
 */
public final class Example {
    public static void main(String[] args) {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        setArea(level, true);
        for (int x = 0; x < 8; x++) {
            level.setBlock(new BlockPos(x, 64, 2), Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos furnacePos = new BlockPos(4, 64, 8);
        level.setBlock(furnacePos, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.getBlockEntity(furnacePos);
        furnace.setItem(0, new ItemStack(Items.RAW_IRON, 10));
        furnace.setItem(1, new ItemStack(Items.COAL));

        setArea(level, false);
        for (int i = 0; i < 24000; i++) {
            server.tick(); // a day passes with the area unloaded
        }
        setArea(level, true);
        for (int i = 0; i < 5; i++) {
            server.tick(); // the catch-up queue drains
        }

        StringBuilder ages = new StringBuilder();
        for (int x = 0; x < 8; x++) {
            ages.append(' ').append(level.getBlockState(new BlockPos(x, 64, 2)).getValue(BlockStateProperties.AGE));
        }
        System.out.println("Wheat ages (planted at 0):" + ages);
        System.out.println("Furnace: input " + furnace.getItem(0) + ", fuel " + furnace.getItem(1)
            + ", output " + furnace.getItem(2) + ", lit " + level.getBlockState(furnacePos).getValue(BlockStateProperties.LIT));

        CommandSourceStack source = new CommandSourceStack(level, new Vec3(8.5, 64, 8.5));
        for (String command : new String[] {"/anabiosis sim add", "/anabiosis sim list"}) {
            server.getCommands().performPrefixedCommand(source, command);
        }
        source.successes.forEach(reply -> System.out.println("> " + reply));
        source.failures.forEach(reply -> System.out.println("> failed: " + reply));
        server.stop();
    }

    /** Loads or unloads chunk 0, 0 and its eight neighbours. */
    private static void setArea(ServerLevel level, boolean load) {
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                if (load) {
                    level.getChunkSource().load(cx, cz);
                } else {
                    level.getChunkSource().unload(cx, cz);
                }
            }
        }
    }
}
