/*
 * Registers the crushing recipe type and its serializer under the same id. The type is an
 * anonymous RecipeType whose toString returns that id, and this is the text that logs and debug
 * output show for it. The serializer pairs the recipe's map codec, used for data-pack files, with
 * its stream codec, used for network sync.
 */
package br.com.pritenix.industrialized.fabric.registry;

import br.com.pritenix.industrialized.fabric.PriteNixIndustrializedFabric;
import br.com.pritenix.industrialized.fabric.recipe.CrusherRecipe;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public final class IndustrializedRecipes {
    private static final Identifier CRUSHING_ID = PriteNixIndustrializedFabric.id("crushing");
    public static final RecipeType<CrusherRecipe> CRUSHING = Registry.register(
            BuiltInRegistries.RECIPE_TYPE,
            CRUSHING_ID,
            new RecipeType<CrusherRecipe>() {
                @Override
                public String toString() {
                    return CRUSHING_ID.toString();
                }
            });
    public static final RecipeSerializer<CrusherRecipe> CRUSHING_SERIALIZER = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            PriteNixIndustrializedFabric.id("crushing"),
            new RecipeSerializer<>(CrusherRecipe.MAP_CODEC, CrusherRecipe.STREAM_CODEC));

    private IndustrializedRecipes() {
    }

    public static void initialize() {
    }
}
