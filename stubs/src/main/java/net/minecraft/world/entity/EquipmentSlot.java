// Stand-in for Minecraft's EquipmentSlot: where a living entity holds or wears an item (not the real code).
package net.minecraft.world.entity;

/**
 * Minecraft's enum also has BODY and gives each slot a type and index; here only the names exist.
 */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
