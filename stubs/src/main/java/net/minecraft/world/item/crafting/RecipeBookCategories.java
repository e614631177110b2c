// Stand-in for Minecraft's RecipeBookCategories: the vanilla recipe book tabs the stand-ins use (not the real code).
package net.minecraft.world.item.crafting;

public final class RecipeBookCategories {
    /**
     * Plain objects here; Minecraft registers each category in a built-in registry.
     */
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");
    public static final RecipeBookCategory FURNACE_MISC = new RecipeBookCategory("furnace_misc");
    public static final RecipeBookCategory BLAST_FURNACE_MISC = new RecipeBookCategory("blast_furnace_misc");
    public static final RecipeBookCategory SMOKER_FOOD = new RecipeBookCategory("smoker_food");

    private RecipeBookCategories() {
    }
}
