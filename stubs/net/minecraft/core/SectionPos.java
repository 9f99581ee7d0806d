// Stand-in for Minecraft's SectionPos: section and block coordinate conversion.
package net.minecraft.core;

public final class SectionPos {
    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }
}
