// Stand-in for Minecraft's ClientLevel: the client's copy of a level (blocks, entities, game time) (not the real code).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.Level;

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

    // One client tick: game time advances and every entity ticks.
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entityList())) {
            entity.tick();
        }
    }
}
