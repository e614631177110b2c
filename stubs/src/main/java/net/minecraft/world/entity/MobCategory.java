// Stand-in for Minecraft's MobCategory: the spawn group of an entity type (not the real code).
package net.minecraft.world.entity;

/**
 * Minecraft's enum also has AMBIENT, WATER_CREATURE and more, each with spawn limits.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
