// Stand-in for JEI's RecipeTypes: the JEI recipe types of Minecraft's own recipes (not the real code).
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeHolderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;

/**
 * Holds only four of JEI's recipe types; JEI's class also has others, such as STONECUTTING,
 * SMITHING, FUELING and BREWING.
 */
public final class RecipeTypes {
    public static final IRecipeHolderType<CraftingRecipe> CRAFTING =
            IRecipeHolderType.create(Identifier.withDefaultNamespace("crafting"));
    public static final IRecipeHolderType<SmeltingRecipe> SMELTING =
            IRecipeHolderType.create(Identifier.withDefaultNamespace("smelting"));
    public static final IRecipeHolderType<BlastingRecipe> BLASTING =
            IRecipeHolderType.create(Identifier.withDefaultNamespace("blasting"));
    public static final IRecipeHolderType<SmokingRecipe> SMOKING =
            IRecipeHolderType.create(Identifier.withDefaultNamespace("smoking"));

    private RecipeTypes() {
    }
}
