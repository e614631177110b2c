// Stand-in for Minecraft's ItemUseAnimation: how an item in use is animated (not the real code).
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    SPEAR,
    CROSSBOW,
    SPYGLASS,
    BRUSH
}
