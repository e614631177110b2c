// Stand-in for Minecraft's TooltipDisplay: which tooltip parts are hidden (not the real code).
package net.minecraft.world.item.component;

/**
 * Holds only hideTooltip; Minecraft's record also holds a set of hidden components.
 */
public record TooltipDisplay(boolean hideTooltip) {
}
