// Stand-in for Minecraft's RecipeType: a registered kind of recipe (not the real code).
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");
    RecipeType<BlastingRecipe> BLASTING = register("blasting");
    RecipeType<SmokingRecipe> SMOKING = register("smoking");

    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, name, simple(Identifier.withDefaultNamespace(name)));
    }

    /** A new type named by the id (the caller registers it). */
    static <T extends Recipe<?>> RecipeType<T> simple(Identifier id) {
        String name = id.toString();
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** Stand-in: forces class initialisation (registration). */
    static void bootstrap() {
    }
}
