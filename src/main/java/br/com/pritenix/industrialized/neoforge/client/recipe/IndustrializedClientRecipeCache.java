/*
 * Keeps client-side snapshots of the crushing and energizing recipes so client code can read them
 * from static accessors. register adds two event-bus listeners. When the server's recipes arrive,
 * both lists are replaced with immutable copies filtered by recipe type. On logout both reset to
 * empty lists, so stale recipes from one server never show on the next. Readers always get
 * whichever snapshot the last event stored.
 */
package br.com.pritenix.industrialized.neoforge.client.recipe;

import br.com.pritenix.industrialized.neoforge.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.neoforge.recipe.EnergizerRecipe;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedRecipes;

import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class IndustrializedClientRecipeCache {
    /**
     * Volatile so a reader on another thread sees the newly swapped list reference. The lists
     * themselves are immutable and are only ever replaced, never modified.
     */
    private static volatile List<RecipeHolder<CrusherRecipe>> crushingRecipes = List.of();
    private static volatile List<RecipeHolder<EnergizerRecipe>> energizingRecipes = List.of();
    /**
     * Guards against adding the listeners twice, which would run each handler twice per event.
     */
    private static boolean registered;

    private IndustrializedClientRecipeCache() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(IndustrializedClientRecipeCache::onRecipesReceived);
        NeoForge.EVENT_BUS.addListener(IndustrializedClientRecipeCache::onLoggingOut);
    }

    public static List<RecipeHolder<CrusherRecipe>> crushingRecipes() {
        return crushingRecipes;
    }

    public static List<RecipeHolder<EnergizerRecipe>> energizingRecipes() {
        return energizingRecipes;
    }

    private static void onRecipesReceived(RecipesReceivedEvent event) {
        // List.copyOf gives an immutable snapshot that no longer depends on the event's recipe map
        // after the event ends.
        crushingRecipes = List.copyOf(event.getRecipeMap().byType(IndustrializedRecipes.CRUSHING.get()));
        energizingRecipes = List.copyOf(event.getRecipeMap().byType(IndustrializedRecipes.ENERGIZING.get()));
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        crushingRecipes = List.of();
        energizingRecipes = List.of();
    }
}
