/*
 * Registers the two machine recipe kinds, crushing and energizing, each as a recipe type plus a
 * serializer under the same name. The type lets recipe lookups be filtered to one machine. The
 * serializer tells the game how to read those recipes from data files and send them to clients.
 * register must attach both deferred registers to the mod event bus before any of these suppliers
 * can be read.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.neoforge.recipe.EnergizerRecipe;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "arcane_realms_industrialized");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "arcane_realms_industrialized");

    /**
     * RecipeType.simple builds a type whose id comes from the mod's id helper; its path is kept
     * equal to the registry name "crushing", so both identifiers match.
     */
    public static final Supplier<RecipeType<CrusherRecipe>> CRUSHING =
            RECIPE_TYPES.register("crushing", () -> RecipeType.simple(PriteNixIndustrializedNeoForge.id("crushing")));
    /**
     * MAP_CODEC decodes recipe entries from data packs, while STREAM_CODEC encodes them for
     * network sync.
     */
    public static final Supplier<RecipeSerializer<CrusherRecipe>> CRUSHING_SERIALIZER =
            RECIPE_SERIALIZERS.register("crushing", () -> new RecipeSerializer<>(CrusherRecipe.MAP_CODEC, CrusherRecipe.STREAM_CODEC));
    public static final Supplier<RecipeType<EnergizerRecipe>> ENERGIZING =
            RECIPE_TYPES.register("energizing", () -> RecipeType.simple(PriteNixIndustrializedNeoForge.id("energizing")));
    public static final Supplier<RecipeSerializer<EnergizerRecipe>> ENERGIZING_SERIALIZER =
            RECIPE_SERIALIZERS.register("energizing", () -> new RecipeSerializer<>(EnergizerRecipe.MAP_CODEC, EnergizerRecipe.STREAM_CODEC));

    private IndustrializedRecipes() {
    }

    public static void register(IEventBus modEventBus) {
        // Both registers must be attached, because a recipe type without its serializer would
        // leave recipe files that name it unreadable.
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
