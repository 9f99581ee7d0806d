// Stand-in for Minecraft's SweetBerryBushBlock: its age or stage goes up by one each random tick, to 3.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends GrowingBlock {
    public SweetBerryBushBlock() {
        super(3);
    }
}
