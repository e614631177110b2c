// Stand-in for Minecraft's RecipeManager: reads recipe JSON from the classpath through the registered serializers' codecs and answers recipe queries (not the real code).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.ClasspathData;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lacks Minecraft's property set and stonecutter queries.
 */
public class RecipeManager implements RecipeAccess {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    /** The vanilla recipes the mod relies on, in data pack JSON form (a data pack file with the same id replaces one). */
    private static final Map<String, String> VANILLA = Map.of(
            "iron_block", "{\"type\":\"minecraft:crafting_shaped\",\"category\":\"misc\",\"key\":{\"#\":\"minecraft:iron_ingot\"},"
                    + "\"pattern\":[\"###\",\"###\",\"###\"],\"result\":{\"id\":\"minecraft:iron_block\"}}",
            "iron_ingot_from_smelting_raw_iron", cooking("smelting", "minecraft:raw_iron", "minecraft:iron_ingot", 0.7F, 200),
            "iron_ingot_from_smelting_iron_ore", cooking("smelting", "[\"minecraft:iron_ore\",\"minecraft:deepslate_iron_ore\"]",
                    "minecraft:iron_ingot", 0.7F, 200),
            "iron_ingot_from_blasting_raw_iron", cooking("blasting", "minecraft:raw_iron", "minecraft:iron_ingot", 0.7F, 100),
            "iron_ingot_from_blasting_iron_ore", cooking("blasting", "[\"minecraft:iron_ore\",\"minecraft:deepslate_iron_ore\"]",
                    "minecraft:iron_ingot", 0.7F, 100),
            "gold_ingot_from_smelting_raw_gold", cooking("smelting", "minecraft:raw_gold", "minecraft:gold_ingot", 1.0F, 200),
            "gold_ingot_from_blasting_raw_gold", cooking("blasting", "minecraft:raw_gold", "minecraft:gold_ingot", 1.0F, 100),
            "gold_ingot_from_smelting_gold_ore", cooking("smelting", "[\"minecraft:gold_ore\",\"minecraft:nether_gold_ore\"]",
                    "minecraft:gold_ingot", 1.0F, 200),
            "stone", cooking("smelting", "minecraft:cobblestone", "minecraft:stone", 0.1F, 200),
            "deepslate", cooking("smelting", "minecraft:cobbled_deepslate", "minecraft:deepslate", 0.1F, 200));

    private final HolderLookup.Provider registries;
    private RecipeMap recipes;

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    private static String cooking(String type, String ingredient, String result, float experience, int time) {
        String ingredientJson = ingredient.startsWith("[") ? ingredient : "\"" + ingredient + "\"";
        return "{\"type\":\"minecraft:" + type + "\",\"category\":\"misc\",\"ingredient\":" + ingredientJson
                + ",\"result\":{\"id\":\"" + result + "\"},\"experience\":" + experience + ",\"cookingtime\":" + time + "}";
    }

    /** Stand-in: (re)reads every recipe; done lazily on first query, after registration. */
    public synchronized void reload() {
        // Minecraft has no such method and loads recipes from data packs in a reload listener.
        // Here only the fixed list above and the classpath recipe files load, so other vanilla
        // recipes never match.
        BuiltInRegistries.bootstrap();
        Map<Identifier, JsonElement> files = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        VANILLA.forEach((path, json) -> files.put(Identifier.withDefaultNamespace(path), JsonParser.parseString(json)));
        files.putAll(ClasspathData.load("recipe"));
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        for (Map.Entry<Identifier, JsonElement> file : files.entrySet()) {
            Optional<Recipe<?>> recipe = parse(file.getKey(), file.getValue(), ops);
            recipe.ifPresent(value -> loaded.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, file.getKey()), value)));
        }
        recipes = RecipeMap.create(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    private static Optional<Recipe<?>> parse(Identifier id, JsonElement json, RegistryOps<JsonElement> ops) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            LOGGER.error("Recipe {} has no type", id);
            return Optional.empty();
        }
        Identifier typeId = Identifier.tryParse(json.getAsJsonObject().get("type").getAsString());
        RecipeSerializer<?> serializer = typeId == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.getValue(typeId);
        if (serializer == null) {
            LOGGER.error("Recipe {} has an unknown type {}", id, typeId);
            return Optional.empty();
        }
        DataResult<? extends Recipe<?>> result = serializer.codec().codec().parse(ops, json);
        if (result.result().isEmpty()) {
            LOGGER.error("Recipe {} could not be read: {}", id, result);
            return Optional.empty();
        }
        return Optional.of(result.result().get());
    }

    private RecipeMap map() {
        // Loads on the first query here; Minecraft answers from an empty map until its reload has
        // run.
        if (recipes == null) {
            reload();
        }
        return recipes;
    }

    public RecipeMap recipeMap() {
        return map();
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return map().values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(map().byKey(key));
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (ResourceKey<Recipe<?>>) null);
    }

    /** The hinted recipe first when it still matches, else the first match in load order. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level,
            ResourceKey<Recipe<?>> lastRecipe) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        if (lastRecipe != null) {
            RecipeHolder<?> hinted = map().byKey(lastRecipe);
            if (hinted != null && hinted.value().getType() == type && ((T) hinted.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) hinted);
            }
        }
        for (RecipeHolder<T> holder : map().byType(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level,
            RecipeHolder<T> lastRecipe) {
        return getRecipeFor(type, input, level, lastRecipe == null ? null : lastRecipe.id());
    }

    /** A lookup that remembers the last recipe it found. */
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            private ResourceKey<Recipe<?>> last;

            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level) {
                Optional<RecipeHolder<T>> found = level.recipeAccess().getRecipeFor(type, input, level, last);
                found.ifPresent(holder -> last = holder.id());
                return found;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level);
    }
}
