/*
 * Defines a crushing recipe that accepts any item PurifiedOres maps to a metal with non-empty
 * dust, and outputs two of that dust. On a server level it steps aside whenever another crushing
 * recipe matches the same input; on any other level only the dust check applies. The recipe
 * carries no data, so its serializer builds a fresh instance from an empty map codec and an empty
 * network encoding.
 */
package br.com.pritenix.industrialized.recipe;

import br.com.pritenix.industrialized.machine.purifier.PurifiedOres;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Converts any registered metal ore into Purified Dust without enumerating ores.
 *
 * Each crushed ore yields two dust. Inputs matched by another crushing recipe are left to that recipe.
 */
public final class MetalOreCrushingRecipe extends CrusherRecipe {
    public MetalOreCrushingRecipe() {
        super(new Recipe.CommonInfo(false), Ingredient.of(Items.RAW_IRON),
                new ItemStackTemplate(Items.RAW_IRON), Optional.empty(), 0);
    }

    /** @return the dust for {@code stack}, or empty when it is not a registered metal ore. */
    public static ItemStack dust(ItemStack stack) {
        // For an input mapped to a metal whose dust is non-empty, returns that dust with count 2.
        // An unmapped input or empty dust yields ItemStack.EMPTY, which also makes matches return
        // false.
        return PurifiedOres.source(stack)
                .map(source -> PurifiedOres.dust(source.metal()))
                .filter(dust -> !dust.isEmpty())
                .map(dust -> dust.copyWithCount(2))
                .orElse(ItemStack.EMPTY);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return !dust(input.item()).isEmpty()
                && (!(level instanceof ServerLevel server) || !fixed(server, input));
    }

    private static boolean fixed(ServerLevel level, SingleRecipeInput input) {
        // Instances of this class are skipped, so the scan does not call back into this matches
        // method and recurse.
        return level.recipeAccess().recipeMap().byType(MachineRecipes.CRUSHING.get()).stream()
                .anyMatch(recipe -> !(recipe.value() instanceof MetalOreCrushingRecipe)
                        && recipe.value().matches(input, level));
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return dust(input.item());
    }

    @Override
    public RecipeSerializer<? extends CrusherRecipe> getSerializer() {
        return MachineRecipes.METAL_ORE_CRUSHING_SERIALIZER.get();
    }

    static RecipeSerializer<CrusherRecipe> serializer() {
        // Encode writes nothing and decode reads nothing, so both sides stay in step at zero
        // bytes.
        return new RecipeSerializer<>(MapCodec.unit(MetalOreCrushingRecipe::new),
                new StreamCodec<RegistryFriendlyByteBuf, CrusherRecipe>() {
                    @Override
                    public CrusherRecipe decode(RegistryFriendlyByteBuf buffer) {
                        return new MetalOreCrushingRecipe();
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buffer, CrusherRecipe value) {
                    }
                });
    }
}
