/*
 * Defines crushing, smelting and blasting recipes that store no result: each works out its output
 * from the input stack when matching and again when assembling. Crushing turns a common-metal lump
 * or a generic lump into that metal's tagged dust. Smelting and blasting turn a common dust, or a
 * generic lump whose metal has no tagged dust, into the metal's tagged ingot. Each matches needs
 * both the ingredient test and a non-empty computed result, and assemble calls the same helper on
 * the same input. The serializers rebuild a fresh instance from nothing, and getSerializer links
 * each class to its holder in PurifierContent.
 */
package br.com.pritenix.industrialized.machine.purifier;

import br.com.pritenix.industrialized.recipe.CrusherRecipe;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;

/** Runtime-only recipes: the result depends on the input's metal,
 *  and the serializers carry no data. */
public final class PurifiedOreRecipes {

    private PurifiedOreRecipes() {}

    /** The generic purified raw ore plus every item of the given
     *  common-metal map. */
    private static Ingredient sharedLumpAnd(Map<String, ? extends Supplier<? extends Item>> common) {
        // Calls get() on every supplier at once, so it can only run once those items are
        // registered.
        return Ingredient.of(Stream.concat(Stream.of(PurifierContent.PURIFIED_RAW_ORE.get()),
                common.values().stream().map(Supplier::get)));
    }

    /**
     * The base class needs a result template, but every recipe here overrides assemble, so this
     * stack is not what crafting hands back.
     */
    private static ItemStackTemplate placeholder() {
        return new ItemStackTemplate(PurifierContent.PURIFIED_RAW_ORE.get());
    }

    /** The dust of the input lump's metal, or empty when there is
     *  none. */
    private static ItemStack dustOf(SingleRecipeInput input) {
        // The common-lump map is checked first and the generic lump's stored metal second; that
        // metal is already validated, so an unknown id gives null and then EMPTY.
        var metal = PurifiedOres.commonMetal(input.item(), PurifierContent.LUMPS);
        if (metal == null) metal = PurifiedOres.metal(input.item());
        // The dust is the preferred member of c:dusts/<metal>, and is EMPTY when that tag has no
        // members.
        return metal == null ? ItemStack.EMPTY : PurifiedOres.dust(metal);
    }

    /** Its metal's ingot: a common dust names it directly; a generic
     *  lump qualifies only when no dust is tagged for its metal. */
    private static ItemStack smeltedOf(SingleRecipeInput input) {
        var metal = PurifiedOres.commonMetal(input.item(), PurifierContent.DUSTS);
        if (metal != null) return PurifiedOres.ingot(metal);

        metal = PurifiedOres.metal(input.item());
        // For a generic lump naming metal m, a member in c:dusts/m makes this EMPTY, so smelting
        // won't match and crushing is the only route. An empty dust tag gives the ingot directly,
        // which is itself EMPTY when c:ingots/m has no members.
        return metal != null && PurifiedOres.dust(metal).isEmpty() ? PurifiedOres.ingot(metal) : ItemStack.EMPTY;
    }

    /**
     * The map codec is a unit and encode writes no bytes, so both the datapack and the network
     * side get a new factory instance built from code alone.
     */
    private static <T extends Recipe<?>> RecipeSerializer<T> unit(Supplier<T> factory) {
        return new RecipeSerializer<>(MapCodec.unit(factory), new StreamCodec<RegistryFriendlyByteBuf, T>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buffer) {return factory.get();}

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, T value) {}
        });
    }

    public static RecipeSerializer<CrusherRecipe> crushingSerializer() {return unit(Crushing::new);}

    public static RecipeSerializer<SmeltingRecipe> smeltingSerializer() {return unit(Smelting::new);}

    public static RecipeSerializer<BlastingRecipe> blastingSerializer() {return unit(Blasting::new);}

    public static final class Crushing extends CrusherRecipe {

        public Crushing() {
            super(new Recipe.CommonInfo(false), sharedLumpAnd(PurifierContent.LUMPS),
                    placeholder(), Optional.empty(), 0);
        }

        @Override
        public boolean matches(SingleRecipeInput input, Level level) {
            // Rejects inputs that pass the ingredient but give no dust, such as a generic lump
            // with a missing or invalid metal, or a metal with an empty dust tag.
            return super.matches(input, level) && !dustOf(input).isEmpty();
        }

        @Override
        public ItemStack assemble(SingleRecipeInput input) {return dustOf(input);}

        @Override
        public RecipeSerializer<? extends CrusherRecipe> getSerializer() {return PurifierContent.CRUSHING.get();}
    }

    public static final class Smelting extends SmeltingRecipe {

        public Smelting() {
            // The ingredient is built from DUSTS, so common-metal lumps are not accepted here;
            // only their dusts and the generic lump are. Cooking takes 200 ticks.
            super(new Recipe.CommonInfo(false),
                    new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                    sharedLumpAnd(PurifierContent.DUSTS), placeholder(), 0.7F, 200);
        }

        @Override
        public boolean matches(SingleRecipeInput input, Level level) {
            return super.matches(input, level) && !smeltedOf(input).isEmpty();
        }

        @Override
        public ItemStack assemble(SingleRecipeInput input) {return smeltedOf(input);}

        @Override
        public RecipeSerializer<SmeltingRecipe> getSerializer() {return PurifierContent.SMELTING.get();}
    }

    public static final class Blasting extends BlastingRecipe {

        public Blasting() {
            // Same inputs and experience as Smelting, but 100 ticks, which is half the time.
            super(new Recipe.CommonInfo(false),
                    new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                    sharedLumpAnd(PurifierContent.DUSTS), placeholder(), 0.7F, 100);
        }

        @Override
        public boolean matches(SingleRecipeInput input, Level level) {
            return super.matches(input, level) && !smeltedOf(input).isEmpty();
        }

        @Override
        public ItemStack assemble(SingleRecipeInput input) {return smeltedOf(input);}

        @Override
        public RecipeSerializer<BlastingRecipe> getSerializer() {return PurifierContent.BLASTING.get();}
    }
}
