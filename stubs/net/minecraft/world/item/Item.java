// Stand-in for Minecraft's Item: an item type with its stack size, registered under its id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Item {
    private final int maxStackSize;

    public Item(String id, int maxStackSize) {
        this.maxStackSize = maxStackSize;
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }
}
