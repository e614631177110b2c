// Stand-in for JEI's RecipeIngredientRole: what a recipe slot's ingredients are for (not the real code).
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
