// Stand-in for Minecraft's CropBlock: its age or stage goes up by one each random tick, to 7.
package net.minecraft.world.level.block;

public class CropBlock extends GrowingBlock {
    public CropBlock() {
        super(7);
    }
}
