/*
 * Defines a recipe with one required and two optional counted ingredients, matched slot by slot
 * against a ProductionInput, and yields a new stack from the result template. The map codec reads
 * primary, optional secondary and tertiary, result, and requires_core_synthesis, which defaults to
 * false. The stream codec writes the same fields, each optional slot as a present flag followed by
 * its value. matches never reads requiresCoreSynthesis, so the flag is only stored and serialized
 * here.
 */
package br.com.pritenix.industrialized.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * Energizer recipe: up to three counted inputs, read in the input's slot order (primary,
 * secondary, tertiary), and one result. Recipes that require core synthesis run only with the
 * Core Synthesis specialization installed.
 */
public record EnergizerRecipe(
        CommonInfo commonInfo,
        ProductionRecipe.CountedIngredient primary,
        Optional<ProductionRecipe.CountedIngredient> secondary,
        Optional<ProductionRecipe.CountedIngredient> tertiary,
        ItemStackTemplate result,
        boolean requiresCoreSynthesis) implements Recipe<ProductionInput> {

    public static final MapCodec<EnergizerRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(EnergizerRecipe::commonInfo),
            ProductionRecipe.CountedIngredient.CODEC.fieldOf("primary").forGetter(EnergizerRecipe::primary),
            ProductionRecipe.CountedIngredient.CODEC.optionalFieldOf("secondary").forGetter(EnergizerRecipe::secondary),
            ProductionRecipe.CountedIngredient.CODEC.optionalFieldOf("tertiary").forGetter(EnergizerRecipe::tertiary),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(EnergizerRecipe::result),
            Codec.BOOL.optionalFieldOf("requires_core_synthesis", false).forGetter(EnergizerRecipe::requiresCoreSynthesis))
            .apply(instance, EnergizerRecipe::new));
    /**
     * CountedIngredient only exposes a data Codec here, so this pairs the ingredient contents with
     * a varint count for the network, and only this record uses it.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, ProductionRecipe.CountedIngredient> COUNTED_STREAM_CODEC =
            StreamCodec.composite(
                    Ingredient.CONTENTS_STREAM_CODEC, ProductionRecipe.CountedIngredient::ingredient,
                    ByteBufCodecs.VAR_INT, ProductionRecipe.CountedIngredient::count,
                    ProductionRecipe.CountedIngredient::new);
    /**
     * The field order must match the constructor, because composite passes the decoded values to
     * EnergizerRecipe::new by position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnergizerRecipe> STREAM_CODEC = StreamCodec.composite(
            Recipe.CommonInfo.STREAM_CODEC, EnergizerRecipe::commonInfo,
            COUNTED_STREAM_CODEC, EnergizerRecipe::primary,
            ByteBufCodecs.optional(COUNTED_STREAM_CODEC), EnergizerRecipe::secondary,
            ByteBufCodecs.optional(COUNTED_STREAM_CODEC), EnergizerRecipe::tertiary,
            ItemStackTemplate.STREAM_CODEC, EnergizerRecipe::result,
            ByteBufCodecs.BOOL, EnergizerRecipe::requiresCoreSynthesis,
            EnergizerRecipe::new);

    public Ingredient primaryIngredient() {
        return primary.ingredient();
    }

    public int primaryCount() {
        return primary.count();
    }

    public Optional<Ingredient> secondaryIngredient() {
        return secondary.map(ProductionRecipe.CountedIngredient::ingredient);
    }

    /**
     * An absent secondary gives 0 instead of failing, and tertiaryCount below does the same.
     */
    public int secondaryCount() {
        return secondary.map(ProductionRecipe.CountedIngredient::count).orElse(0);
    }

    public Optional<Ingredient> tertiaryIngredient() {
        return tertiary.map(ProductionRecipe.CountedIngredient::ingredient);
    }

    public int tertiaryCount() {
        return tertiary.map(ProductionRecipe.CountedIngredient::count).orElse(0);
    }

    /**
     * Slot i of the input must hold the i-th ingredient with at least its count; a slot without an
     * ingredient must be empty.
     */
    @Override
    public boolean matches(ProductionInput input, Level level) {
        // Evaluation runs left to right and stops at the first failure, so a bad primary skips the
        // other checks. Wrapping primary in Optional.of lets one helper handle both the required
        // slot and the optional ones.
        return fits(Optional.of(primary), input, 0) && fits(secondary, input, 1) && fits(tertiary, input, 2);
    }

    private static boolean fits(Optional<ProductionRecipe.CountedIngredient> ingredient, ProductionInput input, int slot) {
        // A slot index beyond the input's size counts as empty. A two-slot input can therefore
        // still match a recipe without a tertiary, but never one that needs it.
        ItemStack stack = slot < input.size() ? input.getItem(slot) : ItemStack.EMPTY;
        // For a present ingredient, the count is a minimum, not an exact amount: a count of 2
        // accepts 3 iron and rejects 1. For an absent ingredient, orElse reduces the check to
        // whether the slot is empty.
        return ingredient.map(counted -> counted.ingredient().test(stack) && stack.getCount() >= counted.count())
                .orElse(stack.isEmpty());
    }

    @Override
    public ItemStack assemble(ProductionInput input) {
        // The input is not read and no items are removed here; the result comes only from the
        // template, as a new stack on every call.
        return result.create();
    }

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
    public RecipeSerializer<EnergizerRecipe> getSerializer() {
        return MachineRecipes.ENERGIZING_SERIALIZER.get();
    }

    @Override
    public RecipeType<EnergizerRecipe> getType() {
        return MachineRecipes.ENERGIZING.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        // Absent slots are skipped rather than left as gaps, so with no secondary the tertiary
        // ingredient ends up at index 1 of the placement list.
        List<Ingredient> inputs = new ArrayList<>();
        inputs.add(primary.ingredient());
        secondary.ifPresent(counted -> inputs.add(counted.ingredient()));
        tertiary.ifPresent(counted -> inputs.add(counted.ingredient()));
        return PlacementInfo.create(inputs);
    }

    @Override
    public List<RecipeDisplay> display() {
        // No displays are provided, so nothing of this recipe is shown through the display list.
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
