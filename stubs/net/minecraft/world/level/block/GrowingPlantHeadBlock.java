// Stand-in for Minecraft's GrowingPlantHeadBlock: its age or stage goes up by one each random tick, to 25.
package net.minecraft.world.level.block;

public class GrowingPlantHeadBlock extends GrowingBlock {
    public GrowingPlantHeadBlock() {
        super(25);
    }
}
