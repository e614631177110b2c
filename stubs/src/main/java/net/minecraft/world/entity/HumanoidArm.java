// Stand-in for Minecraft's HumanoidArm: a player's left or right arm (not the real code).
package net.minecraft.world.entity;

/**
 * Minecraft's enum also offers getOpposite; here only the two constants exist.
 */
public enum HumanoidArm {
    LEFT,
    RIGHT
}
