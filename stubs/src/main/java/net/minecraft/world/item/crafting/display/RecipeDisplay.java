// Stand-in for Minecraft's RecipeDisplay: how a recipe is shown in a recipe book (nothing is drawn here; not the real code).
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
}
