/*
 * Checks EnergizerRecipe.matches against one fixed recipe, covering the fixed slot order, minimum
 * counts, and the rule that a slot with no ingredient must be empty.
 */
package br.com.pritenix.industrialized.recipe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

import org.junit.jupiter.api.Test;

class EnergizerRecipeTest {
    /** Two iron in the primary slot, nothing in the secondary, one coal in the tertiary. */
    private static final EnergizerRecipe RECIPE = new EnergizerRecipe(new Recipe.CommonInfo(false),
            new ProductionRecipe.CountedIngredient(Ingredient.of(Items.IRON_INGOT), 2), Optional.empty(),
            Optional.of(new ProductionRecipe.CountedIngredient(Ingredient.of(Items.COAL), 1)),
            new ItemStackTemplate(Items.HOPPER), false);

    @Test
    void slotsAreReadInOrderWithTheirCounts() {
        // Three iron meets the minimum of two, while one iron falls short. Swapping coal and iron
        // between slots fails even with enough of each, because each slot only checks its own
        // ingredient.
        assertTrue(matches(new ItemStack(Items.IRON_INGOT, 3), ItemStack.EMPTY, new ItemStack(Items.COAL)));
        assertFalse(matches(new ItemStack(Items.IRON_INGOT, 1), ItemStack.EMPTY, new ItemStack(Items.COAL)));
        assertFalse(matches(new ItemStack(Items.COAL), ItemStack.EMPTY, new ItemStack(Items.IRON_INGOT, 2)));
    }

    @Test
    void aSlotWithoutIngredientMustStayEmpty() {
        // A stick in the unused secondary slot rejects the recipe even though the primary and
        // tertiary slots both fit.
        assertFalse(matches(new ItemStack(Items.IRON_INGOT, 2), new ItemStack(Items.STICK), new ItemStack(Items.COAL)));
    }

    private static boolean matches(ItemStack primary, ItemStack secondary, ItemStack tertiary) {
        // The level is passed as null, which works because matches never reads it; the second
        // constructor argument is an empty stack.
        return RECIPE.matches(new ProductionInput(List.of(primary, secondary, tertiary), ItemStack.EMPTY), null);
    }
}
