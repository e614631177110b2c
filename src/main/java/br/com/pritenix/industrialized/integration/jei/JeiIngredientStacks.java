/*
 * Turns an ingredient into the item stacks a recipe slot shows.
 */
package br.com.pritenix.industrialized.integration.jei;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Turns an ingredient into the item stacks a recipe slot shows, each with the recipe's count.
 */
public final class JeiIngredientStacks {
    private JeiIngredientStacks() {
    }

    public static List<ItemStack> withCount(Ingredient ingredient, int count) {
        // One new stack per matching item, each set to count. The list from Stream.toList cannot
        // be modified.
        return ingredient.items().map(item -> new ItemStack(item, count)).toList();
    }
}
