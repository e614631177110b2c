// Stand-in for JEI's IRecipeManager: JEI's recipes at run time (not the real code).
package mezz.jei.api.recipe;

import java.util.Collection;

import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipeManager {
    <T> void hideRecipes(IRecipeType<T> recipeType, Collection<T> recipes);
}
