// Stand-in for Minecraft's CocoaBlock: its age or stage goes up by one each random tick, to 2.
package net.minecraft.world.level.block;

public class CocoaBlock extends GrowingBlock {
    public CocoaBlock() {
        super(2);
    }
}
