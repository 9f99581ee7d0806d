// Stand-in for Minecraft's SugarCaneBlock: its age or stage goes up by one each random tick, to 15.
package net.minecraft.world.level.block;

public class SugarCaneBlock extends GrowingBlock {
    public SugarCaneBlock() {
        super(15);
    }
}
