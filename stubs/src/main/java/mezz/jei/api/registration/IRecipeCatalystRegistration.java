// Stand-in for JEI's IRecipeCatalystRegistration: says which blocks or items make a recipe type (not the real code).
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> recipeType, ItemLike... craftingStations);
}
