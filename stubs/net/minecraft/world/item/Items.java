// Stand-in for Minecraft's Items: the items the stand-in world knows.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air", 64);
    public static final Item WHEAT = new Item("wheat", 64);
    public static final Item BONE = new Item("bone", 64);
    public static final Item ROTTEN_FLESH = new Item("rotten_flesh", 64);
    public static final Item RAW_IRON = new Item("raw_iron", 64);
    public static final Item IRON_INGOT = new Item("iron_ingot", 64);
    public static final Item BEEF = new Item("beef", 64);
    public static final Item COOKED_BEEF = new Item("cooked_beef", 64);
    public static final Item COAL = new Item("coal", 64);
    public static final Item OAK_PLANKS = new Item("oak_planks", 64);
    public static final Item BLAZE_POWDER = new Item("blaze_powder", 64);
    public static final Item NETHER_WART = new Item("nether_wart", 64);
    /**
     * Minecraft has no water_bottle or awkward_potion items; both are the potion item with
     * different contents.
     */
    public static final Item WATER_BOTTLE = new Item("water_bottle", 1);
    public static final Item AWKWARD_POTION = new Item("awkward_potion", 1);
}
