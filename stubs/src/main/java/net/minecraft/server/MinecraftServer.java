// Stand-in for Minecraft's MinecraftServer: owns the levels, the recipe manager, the registries and the player list, and ticks them (not the real code).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess = RegistryAccess.BUILT_IN;
    private final RecipeManager recipeManager = new RecipeManager(registryAccess);
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    protected MinecraftServer() {
    }

    /**
     * Stand-in entry point: a server with the three empty ServerLevels (overworld, nether, end). Call after the
     * mods are loaded (registration done), since the recipe manager reads recipes through the registered serializers.
     */
    public static MinecraftServer createStandIn() {
        BuiltInRegistries.bootstrap();
        MinecraftServer server = new MinecraftServer();
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            server.levels.put(dimension, new ServerLevel(server, dimension));
        }
        return server;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** One server tick: every level ticks, then ServerTickEvent.Post is posted. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick(() -> true);
        }
        // Only the Post event is posted. NeoForge also posts ServerTickEvent.Pre before the levels
        // tick, so Pre listeners never run here.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
