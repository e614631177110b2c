/*
 * Describes one production recipe for a given station: counted ingredients, an optional tool, a
 * result template, a duration in ticks and an energy cost per tick. The station is never
 * serialized. codec and streamCodec capture it, so each station needs its own codec instances, and
 * the constructor checks the recipe against that station's input and tool layout. Matching goes
 * through consumption, which turns the input into available counts, required counts and an
 * ingredient-by-slot compatibility table, and hands them to CountedInputMatcher.
 */
package br.com.pritenix.industrialized.recipe;

import br.com.pritenix.industrialized.machine.CountedInputMatcher;
import br.com.pritenix.industrialized.machine.ProductionStation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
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

public record ProductionRecipe(
        ProductionStation station,
        CommonInfo commonInfo,
        List<CountedIngredient> ingredients,
        Optional<Ingredient> tool,
        ItemStackTemplate result,
        int ticks,
        int energyPerTick) implements Recipe<ProductionInput> {

    /**
     * The list is copied before validation so the checks run on the stored list. Example: for a
     * station with 3 inputs and no tool, a recipe with 4 ingredients, a tool, 0 ticks or 30000
     * energy per tick throws.
     */
    public ProductionRecipe {
        ingredients = List.copyOf(ingredients);
        if (ingredients.isEmpty() || ingredients.size() > station.inputs()
                || tool.isPresent() != station.hasTool()
                || ticks < 1 || ticks > 12_000
                || energyPerTick < 1 || energyPerTick > 24_000) {
            throw new IllegalArgumentException("Invalid production recipe layout or cost");
        }
    }

    public static MapCodec<ProductionRecipe> codec(ProductionStation station) {

        // listOf(1, station.inputs()) rejects empty or oversized ingredient lists while parsing.
        // The optional "tool" field still has to agree with station.hasTool(), or the constructor
        // throws.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(

                Recipe.CommonInfo.MAP_CODEC.forGetter(ProductionRecipe::commonInfo),
                CountedIngredient.CODEC.listOf(1, station.inputs()).fieldOf("ingredients")
                        .forGetter(ProductionRecipe::ingredients),
                Ingredient.CODEC.optionalFieldOf("tool")
                        .forGetter(ProductionRecipe::tool),
                ItemStackTemplate.CODEC.fieldOf("result")
                        .forGetter(ProductionRecipe::result),
                ExtraCodecs.intRange(1, 12_000).fieldOf("ticks")
                        .forGetter(ProductionRecipe::ticks),
                ExtraCodecs.intRange(1, 24_000).fieldOf("energy_per_tick")
                        .forGetter(ProductionRecipe::energyPerTick)).apply(instance,
                (commonInfo, ingredients, tool, result, ticks, energy) ->
                        new ProductionRecipe(station, commonInfo, ingredients, tool, result, ticks, energy)));
    }

    public static StreamCodec<RegistryFriendlyByteBuf, ProductionRecipe> streamCodec(ProductionStation station) {

        // encode and decode must use the same field order: common info, ingredient count, each
        // ingredient followed by its count, optional tool, result, ticks, energy.
        return new StreamCodec<>() {
            @Override
            public ProductionRecipe decode(RegistryFriendlyByteBuf buffer) {

                var common = Recipe.CommonInfo.STREAM_CODEC.decode(buffer);
                var count = buffer.readVarInt();

                // The count is checked before any ingredient is read, so a bad value fails before
                // the buffer is consumed further.
                if (count < 1 || count > station.inputs()) {
                    throw new IllegalArgumentException("Invalid input count");
                }

                var ingredients = new ArrayList<CountedIngredient>();
                for (var index = 0; index < count; index++) {
                    var ingredient = Ingredient.CONTENTS_STREAM_CODEC.decode(buffer);
                    var item_count = buffer.readVarInt();

                    // This is the same 1 to 64 range the JSON codec enforces through
                    // CountedIngredient.CODEC.
                    if (item_count < 1 || item_count > 64) {
                        throw new IllegalArgumentException("Invalid ingredient count");
                    }

                    ingredients.add(new CountedIngredient(ingredient, item_count));
                }

                // Java evaluates arguments left to right, so the tool, result, ticks and energy
                // reads happen in the order encode wrote them. The constructor then rechecks the
                // tool layout, ticks and energy.
                return new ProductionRecipe(
                        station,
                        common,
                        ingredients,
                        Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.decode(buffer),
                        ItemStackTemplate.STREAM_CODEC.decode(buffer),
                        buffer.readVarInt(),
                        buffer.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, ProductionRecipe recipe) {

                Recipe.CommonInfo.STREAM_CODEC.encode(buffer, recipe.commonInfo);
                buffer.writeVarInt(recipe.ingredients.size());

                for (var ingredient : recipe.ingredients) {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient.ingredient());
                    buffer.writeVarInt(ingredient.count());
                }

                Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.encode(buffer, recipe.tool);
                ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.result);
                buffer.writeVarInt(recipe.ticks);
                buffer.writeVarInt(recipe.energyPerTick);
            }
        };
    }

    /**
     * Returns empty when the input's slot count differs from the station's input count, or when a
     * required tool does not match. When the recipe has no tool, input.tool() is ignored.
     */
    public Optional<int[]> consumption(ProductionInput input) {

        if (input.size() != station.inputs()
                || tool.isPresent() && !tool.get().test(input.tool())) {
            return Optional.empty();
        }

        var available = input.ingredients().stream()
                .mapToInt(ItemStack::getCount)
                .toArray();

        var required = ingredients.stream()
                .mapToInt(CountedIngredient::count)
                .toArray();

        // Rows are recipe ingredients and columns are input slots. Example: with ingredients [iron
        // x2, coal x1] and slots holding 5, 0 and 3 items, available is [5, 0, 3] and required is
        // [2, 1]. Each cell records whether that ingredient accepts that slot's stack.
        var compatibility = new boolean[ingredients.size()][input.size()];
        for (var destination = 0; destination < ingredients.size(); destination++) {
            for (var source = 0; source < input.size(); source++) {
                compatibility[destination][source] = ingredients.get(destination).ingredient().test(input.getItem(source));
            }
        }

        // The matcher's Optional is returned unchanged, and matches only tests whether it is
        // present.
        return CountedInputMatcher.match(available, required, compatibility);
    }

    @Override
    public boolean matches(ProductionInput input, Level level) {
        return consumption(input).isPresent();
    }

    /**
     * The input is ignored, and a new stack is created from the template on each call.
     */
    @Override
    public ItemStack assemble(ProductionInput input) {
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

    /**
     * The serializer and the type are both looked up by station, so they match the codecs built
     * for that station.
     */
    @Override
    public RecipeSerializer<ProductionRecipe> getSerializer() {
        return MachineRecipes.productionSerializer(station);
    }

    @Override
    public RecipeType<ProductionRecipe> getType() {
        return MachineRecipes.productionType(station);
    }

    /**
     * Ingredients are listed in recipe order, followed by the tool if present. Counts are not
     * included.
     */
    @Override
    public PlacementInfo placementInfo() {

        var inputs = new ArrayList<Ingredient>();
        ingredients.forEach(ingredient -> inputs.add(ingredient.ingredient()));
        tool.ifPresent(inputs::add);

        return PlacementInfo.create(inputs);
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    /**
     * In JSON, count defaults to 1 when omitted and must be between 1 and 64. That range is
     * checked by CODEC and the stream decoder, not by this record.
     */
    public record CountedIngredient(Ingredient ingredient, int count) {

        public static final Codec<CountedIngredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(CountedIngredient::ingredient),
                ExtraCodecs.intRange(1, 64).optionalFieldOf("count", 1).forGetter(CountedIngredient::count))
                .apply(instance, CountedIngredient::new));
    }
}
