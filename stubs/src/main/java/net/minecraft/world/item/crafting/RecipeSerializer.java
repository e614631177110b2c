// Stand-in for Minecraft's RecipeSerializer: a recipe's JSON map codec and network codec; vanilla ones register on class init (not the real code).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record RecipeSerializer<T extends Recipe<?>>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE =
            register("crafting_shaped", new RecipeSerializer<>(ShapedRecipe.MAP_CODEC, ShapedRecipe.STREAM_CODEC));
    public static final RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting",
            AbstractCookingRecipe.serializer(SmeltingRecipe::new, 200));
    public static final RecipeSerializer<BlastingRecipe> BLASTING_RECIPE = register("blasting",
            AbstractCookingRecipe.serializer(BlastingRecipe::new, 100));
    public static final RecipeSerializer<SmokingRecipe> SMOKING_RECIPE = register("smoking",
            AbstractCookingRecipe.serializer(SmokingRecipe::new, 100));

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, RecipeSerializer<T> serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, name, serializer);
    }

    /** Stand-in: forces class initialisation (registration). */
    public static void bootstrap() {
    }
}
