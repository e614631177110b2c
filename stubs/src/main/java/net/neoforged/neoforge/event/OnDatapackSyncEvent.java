// Stand-in for NeoForge's OnDatapackSyncEvent: posted on the game bus when data is synced to a joining player or to all players after a reload (not the real code).
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    /**
     * Stored but never read in this stub, unlike NeoForge's event, which exposes the player list
     * and player through getters.
     */
    private final PlayerList playerList;
    private final ServerPlayer player;
    private final Set<RecipeType<?>> recipeTypesToSend = new LinkedHashSet<>();

    /** player is the joining player, or null when every player is synced. */
    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    /** Asks for the recipes of these types to be sent to the synced clients. */
    public void sendRecipes(RecipeType<?>... types) {
        Collections.addAll(recipeTypesToSend, types);
    }

    public Set<RecipeType<?>> getRecipeTypesToSend() {
        return Collections.unmodifiableSet(recipeTypesToSend);
    }
}
