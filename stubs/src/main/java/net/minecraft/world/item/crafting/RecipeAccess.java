// Stand-in for Minecraft's RecipeAccess: what a level offers about recipes; the server side is the RecipeManager (not the real code).
package net.minecraft.world.item.crafting;

/**
 * Empty here; Minecraft's declares lookups for recipe property sets and stonecutter recipes.
 */
public interface RecipeAccess {
}
