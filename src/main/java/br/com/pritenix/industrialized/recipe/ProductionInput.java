/*
 * Recipe input holding an immutable copy of the ingredient stacks, exposed by index through
 * getItem and size, plus a separate tool stack that is never counted among them.
 */
package br.com.pritenix.industrialized.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record ProductionInput(List<ItemStack> ingredients, ItemStack tool) implements RecipeInput {

    public ProductionInput {
        ingredients = List.copyOf(ingredients);
    }

    @Override
    public ItemStack getItem(int index) {
        return ingredients.get(index);
    }

    @Override
    public int size() {
        return ingredients.size();
    }
}
