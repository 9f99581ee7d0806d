// Stand-in for Minecraft's CactusBlock: its age or stage goes up by one each random tick, to 15.
package net.minecraft.world.level.block;

public class CactusBlock extends GrowingBlock {
    public CactusBlock() {
        super(15);
    }
}
