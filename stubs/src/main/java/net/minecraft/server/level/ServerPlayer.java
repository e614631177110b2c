// Stand-in for Minecraft's ServerPlayer: a player on the server with a game mode, a connection and menus (not the real code).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    private final ClientInformation clientInformation;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;
    private final Set<ResourceKey<Recipe<?>>> knownRecipes = new HashSet<>();
    private @Nullable InProcessClient client;

    /** Stand-in: the client playing as this player in this process, told when the server opens a menu (as the open-screen packet would). */
    public interface InProcessClient {
        void menuOpened(AbstractContainerMenu serverMenu);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    /** Unlocks the recipes in this player's recipe book; returns how many were new. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            if (knownRecipes.add(recipe.id())) {
                added++;
            }
        }
        return added;
    }

    /** Would fire the recipe-crafted advancement trigger; there are no advancements here. */
    public void triggerRecipeCrafted(RecipeHolder<?> recipe, List<ItemStack> items) {
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Stand-in: joins (or, with null, drops) the in-process client of this player. */
    public void setInProcessClient(@Nullable InProcessClient client) {
        this.client = client;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean mayInteract(ServerLevel level, BlockPos pos) {
        return level.mayInteract(this, pos) && gameMode.getGameModeForPlayer() != GameType.SPECTATOR;
    }

    /** Closes any open menu (other than the player's own inventory), then opens the provider's menu with the next container id. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        // The menu gets no synchronizer or slot listener and no PlayerContainerEvent.Open is
        // posted. Minecraft calls initMenu here and NeoForge posts the open event.
        this.containerMenu = menu;
        if (client != null) {
            client.menuOpened(menu);
        }
        return OptionalInt.of(containerCounter);
    }

    /** Traces the view ray from the eyes up to the distance against block collision shapes. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(distance));
        // hitFluids is ignored and collision shapes are used. Minecraft's pick clips against block
        // outline shapes and stops at fluids when hitFluids is true.
        return level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            if (containerMenu.stillValid(this)) {
                containerMenu.broadcastChanges();
            } else {
                closeContainer();
            }
        }
    }
}
