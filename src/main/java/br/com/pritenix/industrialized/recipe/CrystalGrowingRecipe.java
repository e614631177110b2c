/*
 * Defines a single-input recipe that matches when the one input item passes the ingredient test
 * and that yields a new stack built from the result template. Data packs load it through
 * MAP_CODEC, and STREAM_CODEC sends the same four fields to clients in constructor order. The
 * recipe book and display hooks return fixed values, so only the ingredient shapes placement.
 */
package br.com.pritenix.industrialized.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * Crystal growth chamber recipe: a core grows into one result. A core that is not consumed stays
 * in the chamber and grows again.
 */
public record CrystalGrowingRecipe(
        CommonInfo commonInfo,
        Ingredient input,
        ItemStackTemplate result,
        boolean consumesInput) implements Recipe<SingleRecipeInput> {

    /**
     * The JSON keys are ingredient, result and consumes_input, and renaming one breaks existing
     * data files. If consumes_input is left out, it reads as true, so a recipe must say false to
     * keep its core for another growth.
     */
    public static final MapCodec<CrystalGrowingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(CrystalGrowingRecipe::commonInfo),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CrystalGrowingRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(CrystalGrowingRecipe::result),
            Codec.BOOL.optionalFieldOf("consumes_input", true).forGetter(CrystalGrowingRecipe::consumesInput))
            .apply(instance, CrystalGrowingRecipe::new));
    /**
     * composite hands the decoded values to the constructor by position, so this order must stay
     * commonInfo, input, result, consumesInput.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CrystalGrowingRecipe> STREAM_CODEC = StreamCodec.composite(
            Recipe.CommonInfo.STREAM_CODEC, CrystalGrowingRecipe::commonInfo,
            Ingredient.CONTENTS_STREAM_CODEC, CrystalGrowingRecipe::input,
            ItemStackTemplate.STREAM_CODEC, CrystalGrowingRecipe::result,
            ByteBufCodecs.BOOL, CrystalGrowingRecipe::consumesInput,
            CrystalGrowingRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the ingredient test decides the match, so the stack size in the slot plays no part:
        // one core matches just as a full stack does.
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // The input is ignored and each call creates a new stack from the template, so callers can
        // change the returned stack without touching the recipe.
        return result.create();
    }

    /**
     * Gives the same stack as assemble without needing a SingleRecipeInput.
     */
    public ItemStack resultStack() {
        return result.create();
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public RecipeSerializer<CrystalGrowingRecipe> getSerializer() {
        return MachineRecipes.CRYSTAL_GROWING_SERIALIZER.get();
    }

    @Override
    public RecipeType<CrystalGrowingRecipe> getType() {
        return MachineRecipes.CRYSTAL_GROWING.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        // Placement is built from the single ingredient alone.
        return PlacementInfo.create(input);
    }

    @Override
    public List<RecipeDisplay> display() {
        // No displays are offered, so this type exposes nothing through the display list.
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
