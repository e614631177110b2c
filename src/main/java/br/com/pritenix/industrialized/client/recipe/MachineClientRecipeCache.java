/*
 * Keeps client-side lists of machine recipes, split by recipe type, so client code can query them
 * without walking the synchronized recipe map. register adds two listeners to the NeoForge event
 * bus, and its flag turns repeat calls into no-ops. onRecipesReceived rebuilds every list from the
 * received map, and onLoggingOut resets them all to empty, so the getters return empty lists
 * before the first sync and after logout. The three single-type lists are volatile fields that are
 * swapped as a whole, while production recipes live in one EnumMap that is updated in place, per
 * station.
 */
package br.com.pritenix.industrialized.client.recipe;

import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOreRecipes;
import br.com.pritenix.industrialized.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.recipe.CrystalGrowingRecipe;
import br.com.pritenix.industrialized.recipe.EnergizerRecipe;
import br.com.pritenix.industrialized.recipe.MachineRecipes;
import br.com.pritenix.industrialized.recipe.ProductionRecipe;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side copies of the machine recipes, split from the synchronized
 * {@link net.minecraft.world.item.crafting.RecipeMap} into typed lists.
 * Rebuilt on {@link RecipesReceivedEvent} and cleared on {@link ClientPlayerNetworkEvent.LoggingOut}.
 */
public final class MachineClientRecipeCache {

    /**
     * Assigned a new list on each sync and never changed in place by this class, so a reader sees
     * either the old list or the new one.
     */
    private static volatile List<RecipeHolder<CrusherRecipe>> crushingRecipes = List.of();

    private static volatile List<RecipeHolder<EnergizerRecipe>> energizingRecipes = List.of();

    private static volatile List<RecipeHolder<CrystalGrowingRecipe>> crystalGrowingRecipes = List.of();

    /**
     * Holds one entry per station after a sync; productionRecipes falls back to an empty list for
     * a station with no entry.
     */
    private static final Map<ProductionStation, List<RecipeHolder<ProductionRecipe>>> production = new EnumMap<>(ProductionStation.class);

    /**
     * Without this guard a second register call would add both listeners again, and each event
     * would then rebuild or clear the cache twice.
     */
    private static boolean registered;

    private MachineClientRecipeCache() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(MachineClientRecipeCache::onRecipesReceived);
        NeoForge.EVENT_BUS.addListener(MachineClientRecipeCache::onLoggingOut);
    }

    public static List<RecipeHolder<CrusherRecipe>> crushingRecipes() {
        return crushingRecipes;
    }

    public static List<RecipeHolder<EnergizerRecipe>> energizingRecipes() {
        return energizingRecipes;
    }

    public static List<RecipeHolder<CrystalGrowingRecipe>> crystalGrowingRecipes() {
        return crystalGrowingRecipes;
    }

    public static List<RecipeHolder<ProductionRecipe>> productionRecipes(ProductionStation station) {
        // The default covers the time before recipes arrive and after onLoggingOut has cleared the
        // map.
        return production.getOrDefault(station, List.of());
    }

    private static void onRecipesReceived(RecipesReceivedEvent event) {
        for (ProductionStation station : ProductionStation.values()) {
            // Sorting by the identifier's string form gives each station the same recipe order
            // after every sync; for example "a:b" comes before "a:c".
            production.put(station, event.getRecipeMap().byType(MachineRecipes.productionType(station)).stream()
                    .sorted(Comparator.comparing(r -> r.id().identifier().toString()))
                    .toList());
        }
        // Entries whose value is a PurifiedOreRecipes.Crushing are filtered out, so they never
        // appear in crushingRecipes.
        crushingRecipes = event.getRecipeMap().byType(MachineRecipes.CRUSHING.get()).stream()
                .filter(r -> !(r.value() instanceof PurifiedOreRecipes.Crushing))
                .toList();
        // List.copyOf stores an unmodifiable snapshot of the byType result.
        energizingRecipes = List.copyOf(event.getRecipeMap().byType(MachineRecipes.ENERGIZING.get()));
        crystalGrowingRecipes = List.copyOf(event.getRecipeMap().byType(MachineRecipes.CRYSTAL_GROWING.get()));
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resetting all four collections keeps recipes from the previous connection out of the
        // next one.
        production.clear();
        crushingRecipes = List.of();
        energizingRecipes = List.of();
        crystalGrowingRecipes = List.of();
    }
}
