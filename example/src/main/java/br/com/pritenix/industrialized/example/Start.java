package br.com.pritenix.industrialized.example;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForgeClient;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.StandInGameTestRunner;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.gametest.GameTestHooks;

/**
 * The start: does what NeoForge does for a mod, through the stand-in loader, and prints what the
 * mod registered. {@code --client} loads the client entry class too; {@code --gametest} runs every
 * registered game test, each on a fresh level, as NeoForge's game-test server would.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        List<String> options = List.of(args);
        boolean client = options.contains("--client");
        GameTestHooks.setGametestEnabled(options.contains("--gametest"));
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
        List<String> recipes = server.getRecipeManager().getRecipes().stream()
                .map(holder -> holder.id().identifier().toString())
                .filter(id -> id.startsWith(IndustrializedContentIds.MOD_ID + ":")).sorted().toList();
        System.out.println("recipes loaded (" + recipes.size() + "): " + String.join(", ", recipes));
        System.out.println("payloads (" + loaded.payloads().size() + "): " + loaded.payloads().stream()
                .map(String::valueOf).collect(Collectors.joining(", ")));
        System.out.println("game tests: " + loaded.gameTests().size());

        if (GameTestHooks.isGametestEnabled()) {
            List<StandInGameTestRunner.Result> results =
                    loaded.runGameTests(() -> MinecraftServer.createStandIn().overworld());
            results.forEach(System.out::println);
            long passed = results.stream().filter(StandInGameTestRunner.Result::passed).count();
            System.out.println(passed + " passed, " + (results.size() - passed) + " failed");
            if (passed != results.size()) {
                System.exit(1);
            }
        }
    }

    private static void print(String what, Registry<?> registry) {
        List<String> ids = registry.keySet().stream().map(Object::toString)
                .filter(id -> id.startsWith(IndustrializedContentIds.MOD_ID + ":")).sorted().toList();
        System.out.println(what + " (" + ids.size() + "): " + String.join(", ", ids));
    }
}
