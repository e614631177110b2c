/*
 * Holds an immutable crafting or processing pattern made of a recipe key, one to nine input slots,
 * one main result and, for processing only, up to two extra results. Every constructor funnels
 * into the five-argument one, which validates the slots and stores copies. Both the data codec and
 * the network stream codec decode through that same constructor, so a saved or received pattern
 * passes the same checks as one built in code. Getters hand out copies, and equals/hashCode
 * compare stacks by item, components and count.
 */
package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

public final class ArcanePatternData {
	/**
	 * Total outputs a processing pattern may have, counting the main result, so extras are limited
	 * to MAX_PROCESS_OUTPUTS - 1, which is two.
	 */
	public static final int MAX_PROCESS_OUTPUTS = 3;

	public enum Kind {
		CRAFTING,
		PROCESSING
	}

	/**
	 * Kinds are stored as lowercase strings, and any other string fails decoding instead of
	 * falling back to a default.
	 */
	private static final Codec<Kind> KIND_CODEC = Codec.STRING.comapFlatMap(value -> switch (value) {
		case "crafting" -> DataResult.success(Kind.CRAFTING);
		case "processing" -> DataResult.success(Kind.PROCESSING);
		default -> DataResult.error(() -> "Unknown pattern kind: " + value);
	}, kind -> kind == Kind.CRAFTING ? "crafting" : "processing");
	/**
	 * Uses the optional stack codec so empty slots survive in the grid; only the slot count of one
	 * to nine is checked here, and the constructor enforces the kind-specific rules later.
	 */
	private static final Codec<List<ItemStack>> GRID_CODEC = ItemStack.OPTIONAL_CODEC.listOf()
			.comapFlatMap(ArcanePatternData::validateGrid, ArcanePatternData::copyGrid);
	/**
	 * Results use the non-optional codec, so an empty result fails, and counts above the max stack
	 * size are rejected.
	 */
	private static final Codec<ItemStack> RESULT_CODEC = ItemStack.CODEC.comapFlatMap(
			ArcanePatternData::validateResult, ItemStack::copy);
	/**
	 * Decodes into the unvalidated carrier record first and then builds the real object through
	 * the constructor; a missing kind defaults to crafting and a missing extra_results to an empty
	 * list.
	 */
	public static final Codec<ArcanePatternData> CODEC = RecordCodecBuilder.<EncodedPattern>create(instance -> instance.group(
					KIND_CODEC.optionalFieldOf("kind", Kind.CRAFTING).forGetter(EncodedPattern::kind),
					Recipe.KEY_CODEC.fieldOf("recipe").forGetter(EncodedPattern::recipeId),
					GRID_CODEC.fieldOf("ingredients").forGetter(EncodedPattern::ingredients),
					RESULT_CODEC.fieldOf("result").forGetter(EncodedPattern::result),
					RESULT_CODEC.listOf().optionalFieldOf("extra_results", List.of())
							.forGetter(EncodedPattern::extraResults))
			.apply(instance, EncodedPattern::new)).comapFlatMap(
			EncodedPattern::decode,
			pattern -> new EncodedPattern(
					pattern.kind, pattern.recipeId, pattern.ingredients(), pattern.result(),
					pattern.extraResults()));

	/**
	 * Carrier for the codec fields that skips validation, so the constructor's
	 * IllegalArgumentException can be caught in decode and turned into a codec error.
	 */
	private record EncodedPattern(
			Kind kind,
			ResourceKey<Recipe<?>> recipeId,
			List<ItemStack> ingredients,
			ItemStack result,
			List<ItemStack> extraResults) {
		private DataResult<ArcanePatternData> decode() {
			try {
				return DataResult.success(new ArcanePatternData(
						kind, recipeId, ingredients, result, extraResults));
			} catch (IllegalArgumentException invalid) {
				// A rejected saved pattern becomes a DataResult error carrying the constructor's
				// message instead of an exception escaping the codec.
				return DataResult.error(invalid::getMessage);
			}
		}
	}

	/**
	 * The network form is written in a fixed order (kind ordinal, recipe key, slot count, slots,
	 * result, extra count, extras), and decode must read it back in exactly that order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ArcanePatternData> STREAM_CODEC =
			StreamCodec.ofMember(ArcanePatternData::encode, ArcanePatternData::decode);

	private final Kind kind;
	private final ResourceKey<Recipe<?>> recipeId;
	private final List<ItemStack> ingredients;
	private final ItemStack result;
	private final List<ItemStack> extraResults;

	public ArcanePatternData(
			ResourceKey<Recipe<?>> recipeId, List<ItemStack> ingredients, ItemStack result) {
		this(Kind.CRAFTING, recipeId, ingredients, result);
	}

	public ArcanePatternData(
			Kind kind, ResourceKey<Recipe<?>> recipeId, List<ItemStack> ingredients,
			ItemStack result) {
		this(kind, recipeId, ingredients, result, List.of());
	}

	public ArcanePatternData(
			Kind kind, ResourceKey<Recipe<?>> recipeId, List<ItemStack> ingredients,
			ItemStack result, List<ItemStack> extraResults) {
		this.kind = Objects.requireNonNull(kind, "kind");
		this.recipeId = Objects.requireNonNull(recipeId, "recipeId");
		// Crafting patterns must have exactly nine slots, a 3x3 grid with empty slots included,
		// while processing patterns may have one to nine.
		if (ingredients == null || ingredients.isEmpty() || ingredients.size() > 9
				|| (kind == Kind.CRAFTING && ingredients.size() != 9)) {
			throw new IllegalArgumentException("Invalid pattern input slots");
		}
		if (result == null || result.isEmpty()
				|| result.getCount() > result.getMaxStackSize()) {
			throw new IllegalArgumentException("Invalid pattern result");
		}
		// Extras must be non-null, non-empty and within their stack size; there may be at most
		// two, and a crafting pattern may have none.
		if (extraResults == null || extraResults.size() >= MAX_PROCESS_OUTPUTS
				|| (kind == Kind.CRAFTING && !extraResults.isEmpty())
				|| extraResults.stream().anyMatch(stack -> stack == null || stack.isEmpty()
						|| stack.getCount() > stack.getMaxStackSize())) {
			throw new IllegalArgumentException("Invalid additional process results");
		}
		// A processing pattern needs at least one real input, and no input may exceed its max
		// stack size; null slots count as empty.
		if (kind == Kind.PROCESSING
				&& (ingredients.stream().allMatch(stack -> stack == null || stack.isEmpty())
						|| ingredients.stream().anyMatch(stack -> stack != null && !stack.isEmpty()
								&& stack.getCount() > stack.getMaxStackSize()))) {
			throw new IllegalArgumentException("Invalid processing inputs");
		}
		// Crafting slots are normalized to count 1, so two grids that differ only in stack counts
		// compare equal; processing keeps the counts because they are part of the pattern.
		this.ingredients = kind == Kind.CRAFTING
				? ingredients.stream()
						.map(stack -> stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1))
						.toList()
				: copyGrid(ingredients);
		this.result = result.copy();
		this.extraResults = copyGrid(extraResults);
	}

	public Kind kind() {
		return kind;
	}

	public boolean isProcessing() {
		return kind == Kind.PROCESSING;
	}

	public ResourceKey<Recipe<?>> recipeId() { return recipeId; }

	public List<ItemStack> ingredients() { return copyGrid(ingredients); }

	/**
	 * A slot index out of range yields EMPTY instead of throwing.
	 */
	public ItemStack ingredient(int slot) {
		return slot >= 0 && slot < ingredients.size()
				? ingredients.get(slot).copy() : ItemStack.EMPTY;
	}

	public ItemStack result() { return result.copy(); }

	public List<ItemStack> extraResults() { return copyGrid(extraResults); }

	/**
	 * Lists the main result first and then the extras in stored order, as an unmodifiable list of
	 * copies.
	 */
	public List<ItemStack> results() {
		List<ItemStack> outputs = new ArrayList<>();
		outputs.add(result.copy());
		outputs.addAll(extraResults());
		return List.copyOf(outputs);
	}

	/**
	 * Sums counts over every result stack matching the prototype's item and components, ignoring
	 * the prototype's own count; for example, a result of 2 iron plus an extra of 1 iron gives 3.
	 */
	public int outputCount(ItemStack prototype) {
		return results().stream()
				.filter(stack -> ItemStack.isSameItemSameComponents(stack, prototype))
				.mapToInt(ItemStack::getCount).sum();
	}

	private void encode(RegistryFriendlyByteBuf buffer) {
		buffer.writeVarInt(kind.ordinal());
		ResourceKey.streamCodec(Registries.RECIPE).encode(buffer, recipeId);
		buffer.writeVarInt(ingredients.size());
		for (ItemStack ingredient : ingredients) {
			ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, ingredient);
		}
		ItemStack.STREAM_CODEC.encode(buffer, result);
		buffer.writeVarInt(extraResults.size());
		for (ItemStack output : extraResults) {
			ItemStack.STREAM_CODEC.encode(buffer, output);
		}
	}

	/**
	 * Counts are checked before the lists are filled, capping the slots read at nine and the
	 * extras at two; the final constructor call then applies the per-stack rules.
	 */
	private static ArcanePatternData decode(RegistryFriendlyByteBuf buffer) {
		int kindId = buffer.readVarInt();
		if (kindId < 0 || kindId >= Kind.values().length) {
			throw new IllegalArgumentException("Unknown pattern kind");
		}
		Kind kind = Kind.values()[kindId];
		ResourceKey<Recipe<?>> recipeId = ResourceKey.streamCodec(Registries.RECIPE).decode(buffer);
		int size = buffer.readVarInt();
		if (size <= 0 || size > 9 || (kind == Kind.CRAFTING && size != 9)) {
			throw new IllegalArgumentException("Invalid pattern input count");
		}
		List<ItemStack> ingredients = new ArrayList<>(size);
		for (int slot = 0; slot < size; slot++) {
			ingredients.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
		}
		ItemStack result = ItemStack.STREAM_CODEC.decode(buffer);
		int extraCount = buffer.readVarInt();
		if (extraCount < 0 || extraCount >= MAX_PROCESS_OUTPUTS
				|| (kind == Kind.CRAFTING && extraCount != 0)) {
			throw new IllegalArgumentException("Invalid process output count");
		}
		List<ItemStack> extra = new ArrayList<>(extraCount);
		for (int index = 0; index < extraCount; index++) {
			extra.add(ItemStack.STREAM_CODEC.decode(buffer));
		}
		return new ArcanePatternData(kind, recipeId, ingredients, result, extra);
	}

	/**
	 * Accepts empty slots, because whether a grid may contain them depends on the kind, which the
	 * constructor checks.
	 */
	private static DataResult<List<ItemStack>> validateGrid(List<ItemStack> stacks) {
		return !stacks.isEmpty() && stacks.size() <= 9
				? DataResult.success(copyGrid(stacks))
				: DataResult.error(() -> "A Pattern must contain between one and nine input slots");
	}

	private static DataResult<ItemStack> validateResult(ItemStack stack) {
		return !stack.isEmpty() && stack.getCount() <= stack.getMaxStackSize()
				? DataResult.success(stack.copy())
				: DataResult.error(() -> "Invalid pattern result");
	}

	/**
	 * Maps null and empty entries to ItemStack.EMPTY and copies the rest, returning an
	 * unmodifiable list.
	 */
	private static List<ItemStack> copyGrid(List<ItemStack> stacks) {
		return stacks.stream().map(stack -> stack == null || stack.isEmpty()
				? ItemStack.EMPTY : stack.copy()).toList();
	}

	/**
	 * Any two empty stacks count as equal, so an empty slot matches regardless of how it was
	 * stored.
	 */
	@Override public boolean equals(Object value) {
		if (this == value) return true;
		if (!(value instanceof ArcanePatternData other) || kind != other.kind
				|| !recipeId.equals(other.recipeId) || !sameStack(result, other.result)
				|| ingredients.size() != other.ingredients.size()
				|| extraResults.size() != other.extraResults.size()) return false;
		for (int slot = 0; slot < ingredients.size(); slot++) {
			if (!sameStack(ingredients.get(slot), other.ingredients.get(slot))) return false;
		}
		for (int slot = 0; slot < extraResults.size(); slot++) {
			if (!sameStack(extraResults.get(slot), other.extraResults.get(slot))) return false;
		}
		return true;
	}

	/**
	 * Mirrors equals: empty stacks hash to 0 and counts are included, so equal patterns hash
	 * alike.
	 */
	@Override public int hashCode() {
		int hash = recipeId.hashCode() * 31 + kind.ordinal();
		for (ItemStack ingredient : ingredients) hash = hash * 31 + stackHash(ingredient);
		hash = hash * 31 + stackHash(result);
		for (ItemStack output : extraResults) hash = hash * 31 + stackHash(output);
		return hash;
	}

	private static boolean sameStack(ItemStack left, ItemStack right) {
		if (left.isEmpty() || right.isEmpty()) return left.isEmpty() && right.isEmpty();
		return left.getCount() == right.getCount()
				&& ItemStack.isSameItemSameComponents(left, right);
	}

	private static int stackHash(ItemStack stack) {
		return stack.isEmpty() ? 0
				: ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount();
	}
}
