/*
 * Loads the mod's common entry class through StandInLoader, and with --client its client entry
 * class as well, then creates a server and prints what the mod put into each registry under its
 * own namespace, together with the recipes that server loaded, the network payloads and the number
 * of game tests. Loading always comes first, the server second, and every print reads from both.
 * With --client it then replays the data pack sync, builds every registered renderer and loads the
 * JEI plug-ins. With --gametest it runs every game test on a fresh overworld and exits with status
 * 1 if any test fails.
 */
package br.com.pritenix.industrialized.example;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForgeClient;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mezz.jei.api.standin.StandInJei;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.StandInGameTestRunner;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.StandInClient;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.gametest.GameTestHooks;

/**
 * The start: does what NeoForge does for a mod, through the stand-in loader, and prints what the
 * mod registered. {@code --client} loads the client entry class too, builds every registered renderer,
 * hands the synced recipes to the client and plays JEI's part; {@code --gametest} runs every
 * registered game test, each on a fresh level, as NeoForge's game-test server would.
 */
public final class Start {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Start() {
    }

    public static void main(String[] args) {
        List<String> options = List.of(args);
        // Options are matched exactly, at any position, and any other argument is ignored;
        // "--client" and "--gametest" can be combined.
        boolean client = options.contains("--client");
        // The game-test flag is set before the loader runs, and the branch at the end reads it
        // back through GameTestHooks rather than from the options list.
        GameTestHooks.setGametestEnabled(options.contains("--gametest"));
        // The boolean passed to the loader always matches the client flag. The client entry class
        // is passed only in that case, so a plain run never loads client code.
        StandInLoader.Loaded loaded = client
                ? StandInLoader.load(true, PriteNixIndustrializedNeoForge.class, PriteNixIndustrializedNeoForgeClient.class)
                : StandInLoader.load(false, PriteNixIndustrializedNeoForge.class);
        MinecraftServer server = MinecraftServer.createStandIn();

        print("blocks", BuiltInRegistries.BLOCK);
        print("items", BuiltInRegistries.ITEM);
        print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("menus", BuiltInRegistries.MENU);
        print("entity types", BuiltInRegistries.ENTITY_TYPE);
        print("recipe types", BuiltInRegistries.RECIPE_TYPE);
        // Recipes are kept only when their id starts with the mod namespace followed by a colon,
        // so vanilla and other recipes are dropped. They are sorted so the printed line is the
        // same from run to run.
        List<String> recipes = server.getRecipeManager().getRecipes().stream()
                .map(holder -> holder.id().identifier().toString())
                .filter(id -> id.startsWith(IndustrializedContentIds.MOD_ID + ":")).sorted().toList();
        System.out.println("recipes loaded (" + recipes.size() + "): " + String.join(", ", recipes));
        // Each payload prints as its type id followed by its direction.
        System.out.println("payloads (" + loaded.payloads().size() + "): " + loaded.payloads().stream()
                .map(payload -> payload.type().id() + " " + payload.direction()).collect(Collectors.joining(", ")));
        System.out.println("game tests: " + loaded.gameTests().size());

        if (client) {
            // Data pack sync: the server sends the recipe types the mod asks for to the client.
            OnDatapackSyncEvent sync = NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
            // The client receives the recipe types that the mod's listeners asked for while the
            // sync event was posted, together with the server's full recipe map.
            StandInClient.receiveRecipes(sync.getRecipeTypesToSend(), server.getRecipeManager().recipeMap());
            // The screen map is keyed by menu type, so each key is turned back into its registry
            // id for printing.
            print("screens", StandInClient.menuScreens().keySet().stream().map(BuiltInRegistries.MENU::getKey).toList());
            // Every block entity renderer is built before the list is printed, so each registered
            // provider actually runs once.
            StandInClient.blockEntityRenderers().keySet().forEach(StandInClient::createBlockEntityRenderer);
            print("block entity renderers",
                    StandInClient.blockEntityRenderers().keySet().stream().map(BuiltInRegistries.BLOCK_ENTITY_TYPE::getKey).toList());
            StandInClient.entityRenderers().keySet().forEach(StandInClient::createEntityRenderer);
            print("entity renderers", StandInClient.entityRenderers().keySet().stream().map(BuiltInRegistries.ENTITY_TYPE::getKey).toList());
            print("special item renderers", StandInClient.specialModelRenderers().keySet());
            // Each item's client definition chooses its special renderer, if any.
            print("items with special renderers", BuiltInRegistries.ITEM.keySet().stream()
                    .filter(id -> id.getNamespace().equals(IndustrializedContentIds.MOD_ID))
                    .flatMap(id -> Stream.ofNullable(StandInClient.specialItemRenderer(id)).map(type -> id.getPath() + " -> " + type))
                    .toList());
            print("item tint sources", StandInClient.itemTintSources().keySet());
            print("item decorations", StandInClient.itemDecorations().keySet().stream().map(BuiltInRegistries.ITEM::getKey).toList());
            // JEI's part: it finds the plug-in and calls it in its own order.
            StandInJei.load(StandInJei.findPlugins("br.com.pritenix.industrialized")).describe().forEach(System.out::println);
        }

        if (GameTestHooks.isGametestEnabled()) {
            // The supplier creates a new server for each test, so no test sees blocks that another
            // test placed.
            List<StandInGameTestRunner.Result> results =
                    loaded.runGameTests(() -> MinecraftServer.createStandIn().overworld());
            results.forEach(System.out::println);
            // For example, 10 results with 9 passed print "9 passed, 1 failed" and exit with
            // status 1. When every test passes, main simply returns.
            long passed = results.stream().filter(StandInGameTestRunner.Result::passed).count();
            System.out.println(passed + " passed, " + (results.size() - passed) + " failed");
            if (passed != results.size()) {
                System.exit(1);
            }
        }
    }

    /**
     * Only registry ids in the mod's namespace are passed on to the collection overload.
     */
    private static void print(String what, Registry<?> registry) {
        print(what, registry.keySet().stream().filter(id -> id.getNamespace().equals(IndustrializedContentIds.MOD_ID)).toList());
    }

    private static void print(String what, Collection<?> ids) {
        // Values are converted with String.valueOf and sorted as strings. An empty collection
        // prints as "what (0): " with nothing after the colon.
        List<String> names = ids.stream().map(String::valueOf).sorted().toList();
        System.out.println(what + " (" + names.size() + "): " + String.join(", ", names));
    }
}
