// Stand-in for Minecraft's StemBlock: its age or stage goes up by one each random tick, to 7.
package net.minecraft.world.level.block;

public class StemBlock extends GrowingBlock {
    public StemBlock() {
        super(7);
    }
}
