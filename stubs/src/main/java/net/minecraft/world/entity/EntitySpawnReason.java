// Stand-in for Minecraft's EntitySpawnReason: why an entity was created (not the real code).
package net.minecraft.world.entity;

/**
 * Only two reasons exist here; Minecraft's enum has many more, such as NATURAL and SPAWNER.
 */
public enum EntitySpawnReason {
    MOB_SUMMONED,
    STRUCTURE
}
