/*
 * Describes a crushing recipe and how it is read from data packs and sent over the network.
 * MAP_CODEC and STREAM_CODEC decode the same five fields in constructor order, so adding or
 * reordering a field means changing the constructor and both codecs together. Machines read the
 * outputs through resultStack() and beneficiationResult(), and each call builds a new stack from
 * its template. The recipe-book hooks at the end provide no group and no displays.
 */
package br.com.pritenix.industrialized.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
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
 * recipe shape. With the Mineral Beneficiation specialization it may also give a byproduct every
 * {@code beneficiationOperations} crushes.
 */
public class CrusherRecipe extends SingleItemRecipe {
    public static final MapCodec<CrusherRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(CrusherRecipe::commonInfo),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CrusherRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(CrusherRecipe::result),
            ItemStackTemplate.CODEC.optionalFieldOf("beneficiation_result").forGetter(recipe -> recipe.beneficiation),
            Codec.INT.optionalFieldOf("beneficiation_operations", 0).forGetter(CrusherRecipe::beneficiationOperations))
            .apply(instance, CrusherRecipe::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, CrusherRecipe> STREAM_CODEC = StreamCodec.composite(
            Recipe.CommonInfo.STREAM_CODEC, CrusherRecipe::commonInfo,
            Ingredient.CONTENTS_STREAM_CODEC, CrusherRecipe::input,
            ItemStackTemplate.STREAM_CODEC, CrusherRecipe::result,
            ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC), recipe -> recipe.beneficiation,
            ByteBufCodecs.VAR_INT, CrusherRecipe::beneficiationOperations,
            CrusherRecipe::new);

    private final Optional<ItemStackTemplate> beneficiation;
    private final int beneficiationOperations;

    public CrusherRecipe(Recipe.CommonInfo commonInfo, Ingredient ingredient, ItemStackTemplate result,
            Optional<ItemStackTemplate> beneficiation, int beneficiationOperations) {
        super(commonInfo, ingredient, result);
        this.beneficiation = beneficiation;
        this.beneficiationOperations = beneficiationOperations;
    }

    public ItemStack resultStack() {
        // Builds a fresh stack on each call, so callers can change or insert it without altering
        // the recipe.
        return result().create();
    }

    /** The byproduct, or empty when the recipe has none. */
    public ItemStack beneficiationResult() {
        return beneficiation.map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
    }

    /** Crushes per byproduct; 0 when the recipe has none. */
    public int beneficiationOperations() {
        return beneficiationOperations;
    }

    @Override
    public RecipeSerializer<? extends CrusherRecipe> getSerializer() {
        return MachineRecipes.CRUSHING_SERIALIZER.get();
    }

    @Override
    public RecipeType<CrusherRecipe> getType() {
        return MachineRecipes.CRUSHING.get();
    }

    @Override
    public String group() {
        // An empty group means this recipe is not grouped with others in the recipe book.
        return "";
    }

    @Override
    public List<RecipeDisplay> display() {
        // Returns no displays, so nothing is offered for showing this recipe in the recipe book.
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
