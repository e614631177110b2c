// Stand-in for Minecraft's Enchantment: a registered enchantment with its maximum level (not the real code).
package net.minecraft.world.item.enchantment;

/**
 * Holds only a maximum level, unlike Minecraft's Enchantment, which also holds a description,
 * definition, exclusive set and effects.
 */
public record Enchantment(int maxLevel) {
}
