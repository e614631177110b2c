// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are shown (not the real code).
package net.minecraft.world.item;

/**
 * Empty here, unlike Minecraft's interface, which declares isAdvanced.
 */
public interface TooltipFlag {
}
