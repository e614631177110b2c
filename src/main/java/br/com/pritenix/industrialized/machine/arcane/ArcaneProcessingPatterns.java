/*
 * Builds a processing pattern from a raw grid and configured outputs and derives its recipe key
 * from the contents. Empty grid slots are dropped and duplicate outputs are merged, then the
 * pattern is validated under a placeholder key. The validated inputs and results are encoded to
 * JSON, canonicalized and hashed with SHA-256, and the hex digest becomes the recipe path, so
 * identical contents give the same key. Invalid input yields an empty Optional instead of an
 * exception.
 */
package br.com.pritenix.industrialized.machine.arcane;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

public final class ArcaneProcessingPatterns {
	private ArcaneProcessingPatterns() {
	}

	public static Optional<ArcanePatternData> encode(
			HolderLookup.Provider registries, List<ItemStack> grid, List<ItemStack> configuredOutputs) {
		// Rejects null entries, more than nine slots, more than MAX_PROCESS_OUTPUTS outputs, or an
		// empty first output, since the first output becomes the main result.
		if (grid == null || grid.isEmpty() || grid.size() > 9
				|| grid.stream().anyMatch(stack -> stack == null)
				|| configuredOutputs == null || configuredOutputs.isEmpty()
				|| configuredOutputs.size() > ArcanePatternData.MAX_PROCESS_OUTPUTS
				|| configuredOutputs.stream().anyMatch(stack -> stack == null)
				|| configuredOutputs.getFirst().isEmpty()) return Optional.empty();
		// Empty slots are dropped, so the ingredients keep only real inputs, in grid order.
		List<ItemStack> inputs = grid.stream().filter(stack -> !stack.isEmpty()).toList();
		List<ItemStack> outputs = new ArrayList<>();
		// Merges outputs with the same item and components; for example, 40 and 30 of an item that
		// stacks to 64 would total 70, which rejects the pattern instead of splitting the stack.
		for (ItemStack stack : configuredOutputs) {
			if (stack.isEmpty()) continue;
			ItemStack same = outputs.stream()
					.filter(existing -> ItemStack.isSameItemSameComponents(existing, stack)).findFirst().orElse(null);
			if (same == null) outputs.add(stack.copy());
			else {
				long total = (long) same.getCount() + stack.getCount();
				if (total > same.getMaxStackSize()) return Optional.empty();
				same.setCount((int) total);
			}
		}
		try {
			// Validates under a placeholder key before hashing, so only a pattern the constructor
			// accepts gets fingerprinted; an all-empty grid throws here and ends as an empty
			// Optional.
			ArcanePatternData validated = new ArcanePatternData(
					ArcanePatternData.Kind.PROCESSING, key("pending"), inputs, outputs.getFirst(),
					outputs.subList(1, outputs.size()));
			RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
			Optional<JsonElement> inputJson = ItemStack.CODEC.listOf()
					.encodeStart(ops, validated.ingredients()).result();
			Optional<JsonElement> outputJson = ItemStack.CODEC.listOf()
					.encodeStart(ops, validated.results()).result();
			if (inputJson.isEmpty() || outputJson.isEmpty()) return Optional.empty();
			JsonArray contract = new JsonArray();
			contract.add(inputJson.get());
			contract.add(outputJson.get());
			// The digest covers the pair of input and result lists as canonical JSON, so the key
			// depends on items, components and counts but not on the order of JSON object keys.
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(canonical(contract).toString().getBytes(StandardCharsets.UTF_8));
			return Optional.of(new ArcanePatternData(ArcanePatternData.Kind.PROCESSING,
					key(HexFormat.of().formatHex(digest)), validated.ingredients(), validated.result(),
					validated.extraResults()));
		} catch (IllegalArgumentException invalid) {
			return Optional.empty();
		} catch (NoSuchAlgorithmException unavailable) {
			throw new IllegalStateException("SHA-256 is required by the Java runtime", unavailable);
		}
	}

	private static ResourceKey<Recipe<?>> key(String fingerprint) {
		return ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath(
				"arcane_realms_industrialized", "processing/" + fingerprint));
	}

	/**
	 * Rebuilds objects with their keys in sorted order and recurses into arrays, keeping array
	 * element order and primitive values as they are.
	 */
	private static JsonElement canonical(JsonElement value) {
		if (value.isJsonObject()) {
			JsonObject sorted = new JsonObject();
			value.getAsJsonObject().keySet().stream().sorted()
					.forEach(key -> sorted.add(key, canonical(value.getAsJsonObject().get(key))));
			return sorted;
		}
		if (value.isJsonArray()) {
			JsonArray array = new JsonArray();
			value.getAsJsonArray().forEach(element -> array.add(canonical(element)));
			return array;
		}
		return value;
	}
}
