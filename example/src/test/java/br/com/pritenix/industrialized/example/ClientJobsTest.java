/*
 * Exercises the client side inside one JVM. The common and client entry classes are loaded, the
 * data pack sync is replayed, the JEI plug-ins are loaded, and a single player joins twice: as a
 * ServerPlayer on the server's player list and as the LocalPlayer of a client level, with
 * StandInClient.connect linking the two. Every test shares that server, level, JEI registration
 * and pair of players. Each test therefore places its blocks at its own position, and the
 * shift-click test closes the screen and menu it opened. Packets and clicks are handled
 * in-process, so an assertion made right after a send or a click already sees the other side's
 * reply.
 */
package br.com.pritenix.industrialized.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.api.client.PriteNixClientApi;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.client.machine.screen.ArcaneStorageTerminalScreen;
import br.com.pritenix.industrialized.client.manadrill.ManaDrillClientMotion;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillContent;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillSkill;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOreRecipes;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.network.ManaDrillCastPayload;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForgeClient;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.standin.JeiRegistrations;
import mezz.jei.api.standin.RecipeLayout;
import mezz.jei.api.standin.StandInJei;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.StandInClient;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client side as the start loads it with --client: screens, renderers, JEI, and a client joined to the server in-process. */
class ClientJobsTest {
    /**
     * The first terminal goes here. The joined player stands 2.5 blocks south of it, and the other
     * tests build 4 blocks west of it or 64 blocks south of it so their machines never overlap.
     */
    private static final BlockPos TERMINAL = new BlockPos(0, 64, 0);
    /**
     * These are paths under the mod namespace. Each one names both a recipe type and the JEI
     * category that must list that type's recipes.
     */
    private static final List<String> CATEGORIES = List.of("crushing", "energizing", "crystal_growing",
            "alloying", "pressing", "automaton_assembly", "purifying");
    /**
     * The static fields below are filled once in load and then shared by every test. Anything a
     * test places or opens stays around for the tests that run after it.
     */
    private static MinecraftServer server;
    private static ServerLevel level;
    private static JeiRegistrations jei;
    private static ServerPlayer serverPlayer;
    private static LocalPlayer clientPlayer;

    @BeforeAll
    static void load() {
        // Setup follows the same order as Start with --client: loader, server, data pack sync,
        // JEI. The player join comes last.
        StandInLoader.load(true, PriteNixIndustrializedNeoForge.class, PriteNixIndustrializedNeoForgeClient.class);
        server = MinecraftServer.createStandIn();
        level = server.overworld();
        // The recipe types to sync are read back from the posted event, which the mod's listeners
        // filled while it was handled.
        OnDatapackSyncEvent sync = NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
        StandInClient.receiveRecipes(sync.getRecipeTypesToSend(), server.getRecipeManager().recipeMap());
        // JEI loads only after the client holds the synced recipes. The registrations it returns
        // give the errors, recipes, layouts and transfer handlers that the tests check.
        jei = StandInJei.load(StandInJei.findPlugins("br.com.pritenix.industrialized"));

        // One player joins: the server side through the player list, the client side as the local player.
        GameProfile profile = new GameProfile(UUID.fromString("0f1e2d3c-4b5a-4968-8776-a5b4c3d2e1f0"), "client-test");
        serverPlayer = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        // This puts the player centred on the terminal's x and two blocks south of it, close to
        // the blocks the terminal tests place.
        serverPlayer.setPos(TERMINAL.getX() + 0.5, TERMINAL.getY(), TERMINAL.getZ() + 2.5);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), serverPlayer,
                CommonListenerCookie.createInitial(profile, false));
        Minecraft minecraft = Minecraft.getInstance();
        // The client level has to exist before the LocalPlayer is built on it. The player is then
        // added to that level and set as Minecraft's player.
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        clientPlayer = new LocalPlayer(minecraft.level, profile);
        minecraft.level.addFreshEntity(clientPlayer);
        minecraft.player = clientPlayer;
        // From here on, a menu the server player opens appears as clientPlayer.containerMenu, and
        // payloads sent to serverPlayer are handled by this client.
        StandInClient.connect(serverPlayer);
    }

    @Test
    void everyMenuHasAScreenAndEveryRendererBuilds() {
        // Every mod menu type is created on the client from the local inventory and must produce a
        // screen. The assertion message names the menu that failed.
        for (MenuType<?> type : BuiltInRegistries.MENU) {
            if (!BuiltInRegistries.MENU.getKey(type).getNamespace().equals(IndustrializedContentIds.MOD_ID)) continue;
            AbstractContainerMenu menu = type.create(90, clientPlayer.getInventory());
            assertNotNull(StandInClient.createScreen(menu, clientPlayer.getInventory(), Component.literal("screen")),
                    () -> "screen for " + BuiltInRegistries.MENU.getKey(type));
        }
        // Every registered block entity renderer must build, and so must a renderer for every
        // entity type in the mod namespace.
        StandInClient.blockEntityRenderers().keySet().forEach(type -> assertNotNull(StandInClient.createBlockEntityRenderer(type)));
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(IndustrializedContentIds.MOD_ID)) {
                assertNotNull(StandInClient.createEntityRenderer(type), () -> "renderer for " + type);
            }
        }
        // Each item a special renderer draws chooses it through its client definition.
        Map.of("crusher", "dynamic_item", "energy_battery", "dynamic_item", "universal_arcane_connector", "dynamic_item",
                "mana_drill", "mana_drill", "laser_cannon", "laser_cannon").forEach((item, renderer) -> assertEquals(
                IndustrializedContentIds.id(renderer), StandInClient.specialItemRenderer(IndustrializedContentIds.id(item)), item));
    }

    @Test
    void jeiListsTheSyncedMachineRecipes() {
        // Any error raised while the plug-ins registered fails the test first, with the errors as
        // the message.
        assertTrue(jei.errors().isEmpty(), jei.errors()::toString);
        for (String category : CATEGORIES) {
            Identifier id = IndustrializedContentIds.id(category);
            RecipeType<?> type = BuiltInRegistries.RECIPE_TYPE.getValue(id);
            // These are the recipe ids the server loaded for the category's recipe type, used as
            // the set JEI must cover.
            Set<Identifier> loaded = server.getRecipeManager().getRecipes().stream()
                    // The purified-ore crushing recipe is shown per metal by the plug-in, not as itself.
                    .filter(holder -> holder.value().getType() == type && !(holder.value() instanceof PurifiedOreRecipes.Crushing))
                    .map(holder -> holder.id().identifier()).collect(Collectors.toSet());
            // Only RecipeHolder entries are compared, so JEI may list extra non-holder entries,
            // such as the per-metal ones. getOrDefault turns a missing category into an empty set,
            // which then fails the containsAll check with a readable message.
            Set<Identifier> listed = jei.recipes().getOrDefault(id, List.of()).stream()
                    .filter(RecipeHolder.class::isInstance).map(recipe -> ((RecipeHolder<?>) recipe).id().identifier())
                    .collect(Collectors.toSet());
            // An empty data set would make containsAll pass trivially, so each category must load
            // at least one recipe.
            assertFalse(loaded.isEmpty(), category);
            assertTrue(listed.containsAll(loaded), () -> category + ": JEI lists " + listed + ", the data has " + loaded);
            // Every listed recipe must have produced exactly one layout.
            assertEquals(jei.recipes().get(id).size(), jei.layouts().get(id).size(), category);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void terminalTransferHandlerAsksTheServerAndFillsTheGrid() {
        // The container is two blocks east of the terminal. The worked numbers below rely on it
        // holding 5 of the 9 ingots that an iron block needs.
        level.setBlock(TERMINAL, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get().defaultBlockState(), 3);
        level.setBlock(TERMINAL.east(2), TechnologyBlocks.ARCANE_CONTAINER.get().defaultBlockState(), 3);
        ArcaneStorageTerminalBlockEntity terminal = (ArcaneStorageTerminalBlockEntity) level.getBlockEntity(TERMINAL);
        ArcaneContainerBlockEntity container = (ArcaneContainerBlockEntity) level.getBlockEntity(TERMINAL.east(2));
        container.setItem(0, new ItemStack(Items.IRON_INGOT, 5));
        // The insert only counts once committed; closing the transaction without commit would undo
        // it. All 100 units must be accepted.
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(100, terminal.arcaneEnergy(MachineRelativeFace.FRONT).insert(100, transaction));
            transaction.commit();
        }
        // One server tick runs with the energy already stored, before the menu is opened.
        ArcaneStorageTerminalBlockEntity.serverTick(level, TERMINAL, terminal.getBlockState(), terminal);
        serverPlayer.openMenu(terminal);
        ArcaneStorageTerminalMenu clientMenu = (ArcaneStorageTerminalMenu) clientPlayer.containerMenu;

        // The handler is the one registered for the terminal menu under the vanilla crafting
        // category. orElseThrow fails the test if the plug-in registered none.
        IRecipeTransferHandler<ArcaneStorageTerminalMenu, RecipeHolder<CraftingRecipe>> handler = jei.transferHandlers().stream()
                .filter(registered -> registered.containerClass() == ArcaneStorageTerminalMenu.class
                        && registered.recipeType().equals(Identifier.withDefaultNamespace("crafting")))
                .map(registered -> (IRecipeTransferHandler<ArcaneStorageTerminalMenu, RecipeHolder<CraftingRecipe>>) registered.handler())
                .findFirst().orElseThrow();
        RecipeHolder<CraftingRecipe> ironBlock = (RecipeHolder<CraftingRecipe>) server.getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace("iron_block"))).orElseThrow();
        // The layout lays out the iron block recipe as a crafting grid, in the form the handler
        // expects.
        RecipeLayout layout = RecipeLayout.crafting(ironBlock);

        // The stock query goes to the server; its reply comes back in-process before the handler reads it.
        IRecipeTransferError missing = handler.transferRecipe(clientMenu, ironBlock, layout, clientPlayer, false, false);
        // The call above passes doTransfer false, so it only checks. With 5 ingots stored and 9
        // needed, the server's stock reply makes the handler report a user-facing error with a
        // missing-count hint of 9 − 5 = 4.
        assertNotNull(missing, "the handler must report the stock the server sent back");
        assertEquals(IRecipeTransferError.Type.USER_FACING, missing.getType());
        assertEquals(4, missing.getMissingCountHint());

        // Four more ingots in the second slot bring the total to exactly 9.
        container.setItem(1, new ItemStack(Items.IRON_INGOT, 4));
        // This time doTransfer is true, and a null error means the transfer went through.
        assertEquals(null, handler.transferRecipe(clientMenu, ironBlock, layout, clientPlayer, false, true));
        // Only crafting-grid slots of the server player's open menu are counted. All 9 ingots must
        // be there, one per cell of the 3 × 3 recipe.
        int inGrid = 0;
        for (Slot slot : serverPlayer.containerMenu.slots) {
            if (slot.container instanceof CraftingContainer && slot.getItem().is(Items.IRON_INGOT)) inGrid += slot.getItem().getCount();
        }
        assertEquals(9, inGrid);
        // Both container slots must be empty, which shows the 9 ingots came out of storage.
        assertTrue(container.getItem(0).isEmpty() && container.getItem(1).isEmpty());

        // The server sends the crafted result to the screen's menu, and clears it when the grid no longer makes one.
        Slot result = clientMenu.slots.stream().filter(slot -> slot.container instanceof ResultContainer).findFirst().orElseThrow();
        // The result is read from the client menu's ResultContainer slot, not the server's, so
        // this checks what the server sent.
        assertTrue(result.getItem().is(Items.IRON_BLOCK) && result.getItem().getCount() == 1, result.getItem()::toString);
        // One ingot is removed from the server-side grid. The client result must be empty right
        // afterwards.
        serverPlayer.containerMenu.slots.stream().filter(slot -> slot.container instanceof CraftingContainer)
                .findFirst().orElseThrow().set(ItemStack.EMPTY);
        assertTrue(result.getItem().isEmpty(), result.getItem()::toString);
    }

    @Test
    void locateClickOutlinesTheMachineUntilTheHighlightEnds() {
        // The coordinator is 64 blocks south of the terminals, and the battery is three blocks
        // east of it, so the outline test has its own space.
        BlockPos coordinator = new BlockPos(0, 64, 64);
        BlockPos battery = coordinator.east(3);
        level.setBlock(coordinator, TechnologyBlocks.ARCANE_COORDINATOR.get().defaultBlockState(), 3);
        level.setBlock(battery, TechnologyBlocks.ENERGY_BATTERY.get().defaultBlockState(), 3);
        // One level tick runs with both blocks placed, and then discovery is refreshed by hand so
        // the battery appears in the coordinator's list.
        level.tick(() -> true);
        ((ArcaneCoordinatorBlockEntity) level.getBlockEntity(coordinator)).refreshDiscovery();
        serverPlayer.openMenu((MenuProvider) level.getBlockEntity(coordinator));
        // broadcastChanges sends the menu's data to the client before the screen is built from the
        // client menu.
        serverPlayer.containerMenu.broadcastChanges();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(StandInClient.createScreen(clientPlayer.containerMenu, clientPlayer.getInventory(), Component.literal("coordinator")));
        // A double-click on the first machine row: the 410 x 242 panel sits centred, 14 px low, in the 854 x 480 GUI.
        minecraft.screen.mouseClicked(new MouseButtonEvent(231, 185, 0, 0), true);
        assertTrue(outlined(battery));
        // The outline must be gone within 100 client ticks.
        for (int tick = 0; tick < 100; tick++) StandInClient.tick();
        assertFalse(outlined(battery));
    }

    /** Whether the next frame submits lines spanning exactly the block. */
    private static boolean outlined(BlockPos pos) {
        Vec3 camera = clientPlayer.getEyePosition();
        Vector3f corner = new Vector3f((float) (pos.getX() - camera.x), (float) (pos.getY() - camera.y), (float) (pos.getZ() - camera.z));
        return StandInClient.frame().stream().filter(geometry -> geometry.renderType() == RenderTypes.lines()).anyMatch(geometry -> {
            // The bounds start inverted so the first vertex sets both. A geometry with no vertices
            // keeps those bounds and never matches.
            Vector3f min = new Vector3f(Float.MAX_VALUE);
            Vector3f max = new Vector3f(-Float.MAX_VALUE);
            geometry.vertices().forEach(vertex -> {
                min.min(vertex);
                max.max(vertex);
            });
            return min.distance(corner) < 1.0E-3F && max.distance(new Vector3f(corner).add(1, 1, 1)) < 1.0E-3F;
        });
    }

    @Test
    void shiftClickOnTheTerminalScreenMovesStoredItemsOnTheServer() {
        // The second terminal sits four blocks west of the first, with its container two more
        // blocks west, so the two terminals stay apart.
        BlockPos terminalPos = TERMINAL.west(4);
        level.setBlock(terminalPos, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get().defaultBlockState(), 3);
        level.setBlock(terminalPos.west(2), TechnologyBlocks.ARCANE_CONTAINER.get().defaultBlockState(), 3);
        ArcaneStorageTerminalBlockEntity terminal = (ArcaneStorageTerminalBlockEntity) level.getBlockEntity(terminalPos);
        ((ArcaneContainerBlockEntity) level.getBlockEntity(terminalPos.west(2))).setItem(0, new ItemStack(Items.GOLD_INGOT, 12));
        try (Transaction transaction = Transaction.openRoot()) {
            terminal.arcaneEnergy(MachineRelativeFace.FRONT).insert(100, transaction);
            transaction.commit();
        }
        ArcaneStorageTerminalBlockEntity.serverTick(level, terminalPos, terminal.getBlockState(), terminal);
        serverPlayer.openMenu(terminal);
        // broadcastChanges fills the client menu with the stored items, so the gold slot can be
        // found on the client before the screen is built.
        serverPlayer.containerMenu.broadcastChanges();
        ArcaneStorageTerminalMenu clientMenu = (ArcaneStorageTerminalMenu) clientPlayer.containerMenu;
        Slot gold = clientMenu.slots.stream().filter(slot -> slot.getItem().is(Items.GOLD_INGOT)).findFirst().orElseThrow();
        ArcaneStorageTerminalScreen screen = (ArcaneStorageTerminalScreen) StandInClient.createScreen(clientMenu,
                clientPlayer.getInventory(), Component.literal("terminal"));
        Minecraft.getInstance().setScreen(screen);

        // The click lands 8 px in from the gold slot's corner, in screen coordinates offset by the
        // GUI's left and top. All 12 ingots must end up in the server player's inventory.
        screen.mouseClicked(new MouseButtonEvent(screen.getGuiLeft() + gold.x + 8, screen.getGuiTop() + gold.y + 8, 0, 1), false);
        int moved = 0;
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            ItemStack stack = serverPlayer.getInventory().getItem(slot);
            if (stack.is(Items.GOLD_INGOT)) moved += stack.getCount();
        }
        assertEquals(12, moved);
        // The screen is cleared and the container closed so later tests start with no menu open.
        Minecraft.getInstance().setScreen(null);
        serverPlayer.closeContainer();
    }

    @Test
    void drillBitePayloadLeavesItsMotionOnTheLocalPlayer() {
        clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ManaDrillContent.MANA_DRILL.get()));
        // The drill shows no recoil before any cast payload arrives.
        assertEquals(0.0F, ManaDrillClientMotion.renderState(clientPlayer.getMainHandItem()).recoilPixels());
        // The payload goes from the server to serverPlayer's client, which is the joined
        // LocalPlayer. Its handler has already run when the next line reads the recoil.
        PacketDistributor.sendToPlayer(serverPlayer,
                new ManaDrillCastPayload(serverPlayer.getId(), ManaDrillSkill.CHANNELED_DRILLING.index()));
        assertTrue(ManaDrillClientMotion.renderState(clientPlayer.getMainHandItem()).recoilPixels() > 0.0F);
        // The hand is emptied so later tests do not see the drill.
        clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void castPayloadReachesOnlyTheClientOfTheAddressedPlayer() {
        GameProfile otherProfile = new GameProfile(UUID.fromString("1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c5d"), "other-player");
        // This second player joins the player list but has no client connected, and it stays
        // joined for any later test.
        ServerPlayer other = new ServerPlayer(server, level, otherProfile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), other,
                CommonListenerCookie.createInitial(otherProfile, false));
        PacketDistributor.sendToPlayer(other, new ManaDrillCastPayload(other.getId(), ManaDrillSkill.RESONANCE_CATACLYSM.index()));
        // A cast sent to the unconnected player must not be recorded under its id.
        assertNull(PriteNixClientApi.lastConfirmedCast(other.getId()));
        PacketDistributor.sendToPlayer(serverPlayer,
                new ManaDrillCastPayload(serverPlayer.getId(), ManaDrillSkill.RESONANCE_CATACLYSM.index()));
        // The same cast sent to the connected player is recorded for that player's id.
        assertSame(ManaDrillSkill.RESONANCE_CATACLYSM, PriteNixClientApi.lastConfirmedCast(serverPlayer.getId()));
    }
}
