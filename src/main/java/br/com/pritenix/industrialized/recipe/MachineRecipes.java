/*
 * Declares the deferred registers for recipe types and recipe serializers under the mod namespace,
 * and queues the crushing, energizing, crystal-growing and per-station production entries on them.
 * The fixed families are plain static suppliers. Production entries are created in a static loop,
 * one type and one serializer for each ProductionStation value, stored in enum maps and looked up
 * by station. Calling register attaches both registers to the mod bus, after which the suppliers
 * resolve to the registered objects.
 */
package br.com.pritenix.industrialized.recipe;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.machine.ProductionStation;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers crusher, energizer, crystal-growing, and production-station recipe families. */
public final class MachineRecipes {
    public static final String CRUSHING_ID = "crushing";
    public static final String ENERGIZING_ID = "energizing";
    public static final String CRYSTAL_GROWING_ID = "crystal_growing";
    /**
     * Both registers share one namespace, so a type and a serializer may reuse the same path, as
     * crushing and every station id do.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(
            Registries.RECIPE_TYPE, "arcane_realms_industrialized");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(
            Registries.RECIPE_SERIALIZER, "arcane_realms_industrialized");
    public static final Supplier<RecipeType<CrusherRecipe>> CRUSHING =
            RECIPE_TYPES.register(CRUSHING_ID, () -> RecipeType.simple(IndustrializedContentIds.id(CRUSHING_ID)));
    public static final Supplier<RecipeSerializer<CrusherRecipe>> CRUSHING_SERIALIZER =
            RECIPE_SERIALIZERS.register(CRUSHING_ID, () -> new RecipeSerializer<>(
                    CrusherRecipe.MAP_CODEC, CrusherRecipe.STREAM_CODEC));
    /**
     * Registers a serializer with no type entry of its own. Its recipes are CrusherRecipe
     * subclasses found under the crushing type, which is where MetalOreCrushingRecipe searches for
     * competing recipes.
     */
    public static final Supplier<RecipeSerializer<CrusherRecipe>> METAL_ORE_CRUSHING_SERIALIZER =
            RECIPE_SERIALIZERS.register("metal_ore_crushing", MetalOreCrushingRecipe::serializer);
    public static final Supplier<RecipeType<EnergizerRecipe>> ENERGIZING =
            RECIPE_TYPES.register(ENERGIZING_ID, () -> RecipeType.simple(IndustrializedContentIds.id(ENERGIZING_ID)));
    public static final Supplier<RecipeSerializer<EnergizerRecipe>> ENERGIZING_SERIALIZER =
            RECIPE_SERIALIZERS.register(ENERGIZING_ID, () -> new RecipeSerializer<>(
                    EnergizerRecipe.MAP_CODEC, EnergizerRecipe.STREAM_CODEC));
    public static final Supplier<RecipeType<CrystalGrowingRecipe>> CRYSTAL_GROWING =
            RECIPE_TYPES.register(CRYSTAL_GROWING_ID, () -> RecipeType.simple(IndustrializedContentIds.id(CRYSTAL_GROWING_ID)));
    public static final Supplier<RecipeSerializer<CrystalGrowingRecipe>> CRYSTAL_GROWING_SERIALIZER =
            RECIPE_SERIALIZERS.register(CRYSTAL_GROWING_ID, () -> new RecipeSerializer<>(
                    CrystalGrowingRecipe.MAP_CODEC, CrystalGrowingRecipe.STREAM_CODEC));
    private static final Map<ProductionStation, Supplier<RecipeType<ProductionRecipe>>>
            PRODUCTION_TYPES = new EnumMap<>(ProductionStation.class);
    private static final Map<ProductionStation, Supplier<RecipeSerializer<ProductionRecipe>>>
            PRODUCTION_SERIALIZERS = new EnumMap<>(ProductionStation.class);

    static {
        // Iterates every station constant, so both maps hold an entry for each station and the
        // lookups below never miss for a non-null station. The value of station.recipeId() names
        // both the type and the serializer.
        for (ProductionStation station : ProductionStation.values()) {
            PRODUCTION_TYPES.put(station, RECIPE_TYPES.register(
                    station.recipeId(), () -> RecipeType.simple(IndustrializedContentIds.id(station.recipeId()))));
            PRODUCTION_SERIALIZERS.put(station, RECIPE_SERIALIZERS.register(
                    station.recipeId(), () -> new RecipeSerializer<>(
                            ProductionRecipe.codec(station), ProductionRecipe.streamCodec(station))));
        }
    }

    /** Returns the registered recipe type for this production station. */
    public static RecipeType<ProductionRecipe> productionType(ProductionStation station) {
        // Unwraps the deferred supplier, so this lookup and the serializer lookup below can
        // resolve only after the registries have been populated.
        return PRODUCTION_TYPES.get(station).get();
    }

    /** Returns the registered serializer for this production station. */
    public static RecipeSerializer<ProductionRecipe> productionSerializer(ProductionStation station) {
        return PRODUCTION_SERIALIZERS.get(station).get();
    }

    private MachineRecipes() {
    }

    /** Registers recipe families during mod-event setup. */
    public static void register(IEventBus modEventBus) {
        // Calling this first initializes the class, so the static loop has already queued every
        // production entry before the registers are attached to the bus.
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
