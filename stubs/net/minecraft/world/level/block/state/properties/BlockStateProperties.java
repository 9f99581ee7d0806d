// Stand-in for Minecraft's BlockStateProperties: the properties the stand-in blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Boolean> LIT = new Property<>("lit");
    public static final Property<Integer> AGE = new Property<>("age");
    public static final Property<Integer> STAGE = new Property<>("stage");
    public static final Property<Direction> FACING = new Property<>("facing");
}
