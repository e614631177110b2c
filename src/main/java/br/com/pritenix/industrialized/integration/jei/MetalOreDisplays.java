/*
 * Builds JEI-only recipe entries for ore processing from the item registry instead of from loaded
 * recipes. read scans every item, groups the ones PurifiedOres recognises by metal name and raw
 * flag, and keeps the groups in name order. crushing, purifying, smelting, blasting and lumps then
 * turn those groups into displays, each wrapped under a synthetic id whose path starts with
 * "jei/". smelting and blasting share the input list from smelted, while smeltingEntry and
 * blastingEntry wrap the purified ore cooking recipes under fixed ids.
 */
package br.com.pritenix.industrialized.integration.jei;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.PurifiedMetals;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOreRecipes;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOres;
import br.com.pritenix.industrialized.machine.purifier.PurifierContent;
import br.com.pritenix.industrialized.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.recipe.ProductionRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;

/**
 * Fonte das receitas JEI derivadas de minérios e metais puros.
 */
final class MetalOreDisplays {
	/**
	 * Holds one metal's items split into ore blocks and raw items. The three flags only look the
	 * name up in PurifiedMetals; the other methods use them to choose which displays a metal gets.
	 */
	private record Metal(String name, List<Item> ores, List<Item> raws) {
		boolean datapack() { return PurifiedMetals.VANILLA.contains(name); }
		boolean ownLump() { return PurifiedMetals.hasOwnLump(name); }
		boolean common() { return PurifiedMetals.COMMON.contains(name); }
	}

	/**
	 * The TreeMap keeps metals ordered by name, so every generated list comes out in the same
	 * order.
	 */
	private final Map<String, Metal> metals = new TreeMap<>();

	private MetalOreDisplays() {
	}

	static MetalOreDisplays read() {
		MetalOreDisplays result = new MetalOreDisplays();
		Map<String, Metal> map = result.metals;
		// Sorting by registry id keeps the order of ores and raws inside each list stable across
		// runs.
		BuiltInRegistries.ITEM.stream()
				.sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
				.forEach(item -> PurifiedOres.source(new ItemStack(item)).ifPresent(source -> {
			Metal metal = map.computeIfAbsent(source.metal(),
					name -> new Metal(name, new ArrayList<>(), new ArrayList<>()));
			(source.raw() ? metal.raws() : metal.ores()).add(item);
		}));
		return result;
	}

	/**
	 * Wraps a generated recipe under an id whose path is "jei/" plus the given path; for example,
	 * "crushing/tin_ore" becomes "jei/crushing/tin_ore".
	 */
	private static <T extends net.minecraft.world.item.crafting.Recipe<?>> RecipeHolder<T> holder(
			String path, T recipe) {
		return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE,
				IndustrializedContentIds.id("jei/" + path)), recipe);
	}

	/**
	 * Common metals have a dedicated lump item. Any other metal is matched as the shared purified
	 * raw ore item carrying its name in the purified metal component, checked non-strictly so
	 * other components on the stack do not block the match.
	 */
	private static Ingredient lump(Metal metal) {
		return metal.common() ? Ingredient.of(PurifierContent.LUMPS.get(metal.name()).get())
				: DataComponentIngredient.of(false, PurifierContent.PURIFIED_METAL.get(), metal.name(),
						PurifierContent.PURIFIED_RAW_ORE.get());
	}

	/**
	 * fixed holds crusher recipes that already exist, and any ore or raw item one of them accepts
	 * is left out here. For a metal with ores [a, b] where a fixed recipe accepts a, the entry
	 * "crushing/<metal>_ore" takes only b and yields two dust.
	 */
	List<RecipeHolder<CrusherRecipe>> crushing(Collection<RecipeHolder<CrusherRecipe>> fixed) {
		List<RecipeHolder<CrusherRecipe>> recipes = new ArrayList<>();
		for (Metal metal : metals.values()) {
			ItemStack dust = PurifiedOres.dust(metal.name());
			// A metal without a dust gets no crushing display at all, not even the purified one.
			if (dust.isEmpty()) continue;
			for (boolean raw : new boolean[] {false, true}) {
				List<Item> input = (raw ? metal.raws() : metal.ores()).stream()
						.filter(item -> fixed.stream().noneMatch(recipe -> recipe.value().input()
								.test(new ItemStack(item)))).toList();
				if (!input.isEmpty()) {
					recipes.add(holder("crushing/" + metal.name() + (raw ? "_raw" : "_ore"),
							new CrusherRecipe(new net.minecraft.world.item.crafting.Recipe.CommonInfo(false),
									Ingredient.of(input.stream()),
									ItemStackTemplate.fromNonEmptyStack(dust.copyWithCount(2)), Optional.empty(), 0)));
				}
			}
			// A metal outside the vanilla set also gets a display turning its purified lump into
			// one dust.
			if (!metal.datapack()) {
				recipes.add(holder("crushing/purified_" + metal.name(),
						new CrusherRecipe(new net.minecraft.world.item.crafting.Recipe.CommonInfo(false),
								lump(metal), ItemStackTemplate.fromNonEmptyStack(dust), Optional.empty(), 0)));
			}
		}
		return recipes;
	}

	List<RecipeHolder<ProductionRecipe>> purifying() {
		List<RecipeHolder<ProductionRecipe>> recipes = new ArrayList<>();
		// Vanilla-set metals get no purifying display here; every other metal gets up to two, one
		// for ore and one for raw input, skipping an empty side.
		metals.values().stream().filter(metal -> !metal.datapack()).forEach(metal -> {
			for (boolean raw : new boolean[] {false, true}) {
				List<Item> input = raw ? metal.raws() : metal.ores();
				if (input.isEmpty()) continue;
				PurifiedMetals.Source source = new PurifiedMetals.Source(metal.name(), raw);
				// The input count comes from the Source for this metal and raw flag, and the
				// result is the lump stack PurifiedOres gives for it; 160 and 30 are the same for
				// every entry.
				recipes.add(holder("purifying/" + metal.name() + (raw ? "_raw" : "_ore"),
						new ProductionRecipe(ProductionStation.MAGMATIC_PURIFIER,
								new net.minecraft.world.item.crafting.Recipe.CommonInfo(false),
								List.of(new ProductionRecipe.CountedIngredient(Ingredient.of(input.stream()),
										source.inputCount())),
								Optional.empty(), ItemStackTemplate.fromNonEmptyStack(PurifiedOres.lumps(source)),
								160, 30)));
			}
		});
		return recipes;
	}

	/**
	 * Keys encode the metal for ingotOf. "<metal>_dust" is used for common metals, with their dust
	 * item. "purified_<metal>" is used for metals that have neither their own lump nor a dust. Any
	 * other metal gets no entry.
	 */
	private List<Map.Entry<String, Ingredient>> smelted() {
		List<Map.Entry<String, Ingredient>> inputs = new ArrayList<>();
		for (Metal metal : metals.values()) {
			if (metal.common()) inputs.add(Map.entry(metal.name() + "_dust",
					Ingredient.of(PurifierContent.DUSTS.get(metal.name()).get())));
			else if (!metal.ownLump() && PurifiedOres.dust(metal.name()).isEmpty()) {
				inputs.add(Map.entry("purified_" + metal.name(), lump(metal)));
			}
		}
		return inputs;
	}

	private static ItemStackTemplate ingotOf(String path) {
		// Strips the suffix or prefix back off the key, so "tin_dust" and "purified_tin" both give
		// "tin"; keys must have one of the two shapes built by smelted.
		String metal = path.endsWith("_dust") ? path.substring(0, path.length() - "_dust".length())
				: path.substring("purified_".length());
		return ItemStackTemplate.fromNonEmptyStack(PurifiedOres.ingot(metal));
	}

	/**
	 * Both furnaces get the same inputs and 0.7 experience; smelting takes 200 ticks.
	 */
	List<RecipeHolder<SmeltingRecipe>> smelting() {
		return smelted().stream().map(input -> holder("smelting/" + input.getKey(),
				new SmeltingRecipe(new net.minecraft.world.item.crafting.Recipe.CommonInfo(false),
						new net.minecraft.world.item.crafting.AbstractCookingRecipe.CookingBookInfo(
								net.minecraft.world.item.crafting.CookingBookCategory.MISC, ""),
						input.getValue(), ingotOf(input.getKey()), 0.7F, 200))).toList();
	}

	/**
	 * Blasting mirrors smelting, with the cooking time halved to 100 ticks.
	 */
	List<RecipeHolder<BlastingRecipe>> blasting() {
		return smelted().stream().map(input -> holder("blasting/" + input.getKey(),
				new BlastingRecipe(new net.minecraft.world.item.crafting.Recipe.CommonInfo(false),
						new net.minecraft.world.item.crafting.AbstractCookingRecipe.CookingBookInfo(
								net.minecraft.world.item.crafting.CookingBookCategory.MISC, ""),
						input.getValue(), ingotOf(input.getKey()), 0.7F, 100))).toList();
	}

	/**
	 * Gives one lump per metal that lacks its own lump, built from the ore (not raw) source and
	 * set to a count of one.
	 */
	List<ItemStack> lumps() {
		return metals.values().stream().filter(metal -> !metal.ownLump())
				.map(metal -> PurifiedOres.lumps(new PurifiedMetals.Source(metal.name(), false)).copyWithCount(1))
				.toList();
	}

	/**
	 * Wraps the purified ore smelting recipe object under a fixed id rather than one per metal;
	 * blastingEntry does the same for blasting.
	 */
	static RecipeHolder<SmeltingRecipe> smeltingEntry() {
		return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE,
				IndustrializedContentIds.id("purified_ore_smelting")), new PurifiedOreRecipes.Smelting());
	}

	static RecipeHolder<BlastingRecipe> blastingEntry() {
		return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE,
				IndustrializedContentIds.id("purified_ore_blasting")), new PurifiedOreRecipes.Blasting());
	}
}
