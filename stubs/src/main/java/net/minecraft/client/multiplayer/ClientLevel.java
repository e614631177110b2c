// Stand-in for Minecraft's ClientLevel: the client's copy of a level (blocks, entities, game time) (not the real code).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.StandInClient;

public class ClientLevel extends Level {
    private final RecipeAccess recipes = new RecipeAccess() {
    };

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public RecipeAccess recipeAccess() {
        return recipes;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    // An id the server sent: the client's own entity with it (the local player has the server player's id),
    // else the entity of the connected server's level of this dimension, which the game would have mirrored.
    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        Player connected = StandInClient.connectedPlayerOrNull();
        if (own != null || connected == null) {
            return own;
        }
        // Minecraft's ClientLevel looks up only its own entities; this stub falls back to the
        // server level of the same dimension.
        Level serverLevel = connected.level().getServer().getLevel(dimension());
        return serverLevel == null ? null : serverLevel.getEntity(id);
    }

    // One client tick: game time advances and every entity ticks.
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entityList())) {
            entity.tick();
        }
    }
}
