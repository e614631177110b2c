// Stand-in for Minecraft's CraftingRecipe: a crafting-grid recipe (not the real code).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    @Override
    RecipeSerializer<? extends CraftingRecipe> getSerializer();

    /** What stays in each grid slot after crafting; nothing by default. */
    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // All empty here; Minecraft leaves each item's crafting remainder, such as an empty
        // bucket.
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    @Override
    default RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
