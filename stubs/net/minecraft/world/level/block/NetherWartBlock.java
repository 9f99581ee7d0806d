// Stand-in for Minecraft's NetherWartBlock: its age or stage goes up by one each random tick, to 3.
package net.minecraft.world.level.block;

public class NetherWartBlock extends GrowingBlock {
    public NetherWartBlock() {
        super(3);
    }
}
