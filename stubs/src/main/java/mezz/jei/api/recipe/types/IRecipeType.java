// Stand-in for JEI's IRecipeType: the id of a kind of recipe JEI shows, and the class of its recipes (not the real code).
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();
}
