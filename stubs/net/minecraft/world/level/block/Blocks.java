// Stand-in for Minecraft's Blocks: the blocks the stand-in world knows.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block WHEAT = new CropBlock();
    public static final Block MELON_STEM = new StemBlock();
    public static final Block NETHER_WART = new NetherWartBlock();
    public static final Block SWEET_BERRY_BUSH = new SweetBerryBushBlock();
    public static final Block OAK_SAPLING = new SaplingBlock();
    public static final Block SUGAR_CANE = new SugarCaneBlock();
    public static final Block CACTUS = new CactusBlock();
    public static final Block BAMBOO = new BambooStalkBlock();
    public static final Block COCOA = new CocoaBlock();
    public static final Block KELP = new GrowingPlantHeadBlock();
    /**
     * This is a plain Block here, whereas the game's bud is a directional cluster block that grows
     * into larger buds.
     */
    public static final Block SMALL_AMETHYST_BUD = new Block();
    public static final Block BUDDING_AMETHYST = new BuddingAmethystBlock();
    public static final Block OXIDIZED_COPPER = new WeatheringCopperFullBlock(null);
    public static final Block WEATHERED_COPPER = new WeatheringCopperFullBlock(OXIDIZED_COPPER);
    public static final Block EXPOSED_COPPER = new WeatheringCopperFullBlock(WEATHERED_COPPER);
    public static final Block COPPER_BLOCK = new WeatheringCopperFullBlock(EXPOSED_COPPER);
    /**
     * This is the stub's AbstractFurnaceBlock, where the game uses FurnaceBlock, BlastFurnaceBlock
     * and SmokerBlock.
     */
    public static final Block FURNACE = new AbstractFurnaceBlock(FurnaceBlockEntity::new);
    public static final Block BLAST_FURNACE = new AbstractFurnaceBlock(BlastFurnaceBlockEntity::new);
    public static final Block SMOKER = new AbstractFurnaceBlock(SmokerBlockEntity::new);
    public static final Block BREWING_STAND = new Block(BrewingStandBlockEntity::new);
    public static final Block HOPPER = new HopperBlock();
    public static final Block CHEST = new Block(ChestBlockEntity::new);
    public static final Block SPAWNER = new Block(SpawnerBlockEntity::new);
}
