package br.com.pritenix.industrialized.fabric.recipe;

import br.com.pritenix.industrialized.fabric.registry.IndustrializedRecipes;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

/**
 * Single-input crushing recipe: one ingredient produces one result stack, reusing the single-item
 * recipe shape and its codec helpers.
 */
public final class CrusherRecipe extends SingleItemRecipe {
    /**
     * Both codecs build through the same constructor, so data-pack loading and network sync yield
     * identical recipes.
     */
    public static final MapCodec<CrusherRecipe> MAP_CODEC = simpleMapCodec(CrusherRecipe::new);
    public static final StreamCodec<RegistryFriendlyByteBuf, CrusherRecipe> STREAM_CODEC =
            simpleStreamCodec(CrusherRecipe::new);

    public CrusherRecipe(Recipe.CommonInfo commonInfo, Ingredient ingredient, ItemStackTemplate result) {
        super(commonInfo, ingredient, result);
    }

    @Override
    public RecipeSerializer<CrusherRecipe> getSerializer() {
        return IndustrializedRecipes.CRUSHING_SERIALIZER;
    }

    @Override
    public RecipeType<CrusherRecipe> getType() {
        return IndustrializedRecipes.CRUSHING;
    }

    /**
     * An empty group means crushing recipes are never grouped together in the recipe book.
     */
    @Override
    public String group() {
        return "";
    }

    /**
     * No displays are offered, so these recipes contribute no entries to recipe viewers.
     */
    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
