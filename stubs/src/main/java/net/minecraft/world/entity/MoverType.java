// Stand-in for Minecraft's MoverType: why an entity moves (not the real code).
package net.minecraft.world.entity;

/**
 * Only SELF here; Minecraft also has PLAYER, PISTON, SHULKER_BOX and SHULKER.
 */
public enum MoverType {
    SELF
}
