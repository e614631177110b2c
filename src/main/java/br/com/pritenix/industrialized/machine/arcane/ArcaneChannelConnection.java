/*
 * Immutable record for one channel endpoint, holding its block address, connection mode, relative
 * face, route priority, and item and fluid filter lists, each list with its own mode. Every
 * constructor, codec decode and with* copy passes through the compact constructor, which applies
 * the same defaults and clamps. CODEC writes the address form and reads either that form or a
 * packed block position, which it wraps as a legacy address. migrateTo rebinds the address to a
 * host dimension only when that actually changes it.
 */
package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public record ArcaneChannelConnection(
		ArcaneGlobalBlockAddress address,
		MachineConnectionMode mode,
		MachineRelativeFace face,
		int priority,
		List<String> itemFilters,
		ArcaneItemFilterMode itemFilterMode,
		List<String> fluidFilters,
		ArcaneItemFilterMode fluidFilterMode
) {
	/**
	 * After construction both filter lists hold exactly this many entries, with "" in unused
	 * slots. The single-slot setters ignore indices outside 0..17.
	 */
	public static final int FILTER_SLOT_COUNT = 18;
	public static final int FLUID_FILTER_SLOT_COUNT = 18;

	/**
	 * Stores a block position as the single long from BlockPos.asLong. Only the legacy decoding
	 * path uses it.
	 */
	private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
	/**
	 * The mode is stored by ordinal, so reordering the MachineConnectionMode constants changes
	 * what saved numbers mean.
	 */
	private static final Codec<MachineConnectionMode> MODE_CODEC = Codec.INT.xmap(
			MachineConnectionMode::byOrdinal,
			MachineConnectionMode::ordinal
	);
	private static final Codec<ArcaneChannelConnection> CURRENT_CODEC =
			codec(ArcaneGlobalBlockAddress.CODEC.fieldOf("address"));
	private static final Codec<ArcaneChannelConnection> LEGACY_CODEC = codec(
			POSITION_CODEC.fieldOf("position").xmap(ArcaneGlobalBlockAddress::legacy, ArcaneGlobalBlockAddress::position)
	);
	/**
	 * Decoding tries CURRENT_CODEC first and falls back to LEGACY_CODEC, and since both branches
	 * yield the same type the map only unwraps the value. Encoding always takes Either::left, so
	 * output always carries an "address" field and never "position".
	 */
	public static final Codec<ArcaneChannelConnection> CODEC = Codec.either(CURRENT_CODEC, LEGACY_CODEC)
			.xmap(
					either -> either.map(value -> value, value -> value),
					Either::left
			);

	/**
	 * A null address throws, while other nulls take defaults. Priority is clamped to 0..9, so 12
	 * becomes 9 and -3 becomes 0.
	 */
	public ArcaneChannelConnection {
		if (address == null) {
			throw new IllegalArgumentException("An Arcane channel connection needs an address");
		}
		mode = mode == null ? MachineConnectionMode.DISABLED : mode;
		face = face == null ? MachineRelativeFace.FRONT : face;
		priority = ArcaneCoordinatorTuning.clampPriority(priority);
		itemFilters = normalizeFilters(itemFilters, FILTER_SLOT_COUNT);
		itemFilterMode = itemFilterMode == null ? ArcaneItemFilterMode.WHITELIST : itemFilterMode;
		fluidFilters = normalizeFilters(fluidFilters, FLUID_FILTER_SLOT_COUNT);
		fluidFilterMode = fluidFilterMode == null ? ArcaneItemFilterMode.WHITELIST : fluidFilterMode;
	}

	public ArcaneChannelConnection(
			final ArcaneGlobalBlockAddress address,
			final MachineConnectionMode mode,
			final MachineRelativeFace face
	) {
		// The default priority of 5 matches the codec default for a missing "priority" field.
		this(address, mode, face, 5, List.of(), ArcaneItemFilterMode.WHITELIST, List.of(), ArcaneItemFilterMode.WHITELIST);
	}

	public ArcaneChannelConnection(
			final BlockPos position,
			final MachineConnectionMode mode,
			final MachineRelativeFace face
	) {
		this(ArcaneGlobalBlockAddress.legacy(position), mode, face);
	}

	/**
	 * Builds the record codec around a given address field, so the current and legacy codecs share
	 * every other field. Missing optional fields decode to priority 5, empty filter lists and
	 * WHITELIST, and the constructor then pads the empty lists to 18 blanks.
	 */
	private static Codec<ArcaneChannelConnection> codec(
			final MapCodec<ArcaneGlobalBlockAddress> address
	) {
		return RecordCodecBuilder.create(instance -> instance.group(
						address.forGetter(ArcaneChannelConnection::address),
						MODE_CODEC.fieldOf("mode").forGetter(ArcaneChannelConnection::mode),
						MachineRelativeFace.CODEC.fieldOf("face").forGetter(ArcaneChannelConnection::face),
						Codec.INT.optionalFieldOf("priority", 5).forGetter(ArcaneChannelConnection::priority),
						Codec.STRING.listOf().optionalFieldOf("item_filters", List.of()).forGetter(ArcaneChannelConnection::itemFilters),
						ArcaneItemFilterMode.CODEC.optionalFieldOf("item_filter_mode", ArcaneItemFilterMode.WHITELIST).forGetter(ArcaneChannelConnection::itemFilterMode),
						Codec.STRING.listOf().optionalFieldOf("fluid_filters", List.of()).forGetter(ArcaneChannelConnection::fluidFilters),
						ArcaneItemFilterMode.CODEC.optionalFieldOf("fluid_filter_mode", ArcaneItemFilterMode.WHITELIST).forGetter(ArcaneChannelConnection::fluidFilterMode)
				)
				.apply(instance, (addressValue, modeValue, faceValue, priorityValue, itemFiltersValue, itemFilterModeValue, fluidFiltersValue, fluidFilterModeValue) -> new ArcaneChannelConnection(
						addressValue,
						modeValue,
						faceValue,
						priorityValue,
						itemFiltersValue,
						itemFilterModeValue,
						fluidFiltersValue,
						fluidFilterModeValue
				)));
	}

	public BlockPos position() {
		return this.address.position();
	}

	/**
	 * Returns this same instance when migration leaves the address equal, and otherwise a copy
	 * with only the address replaced.
	 */
	public ArcaneChannelConnection migrateTo(final Identifier hostDimension) {
		final ArcaneGlobalBlockAddress migrated = this.address.migrateTo(hostDimension);
		return migrated.equals(this.address)
				? this
				: copy(
						migrated,
						this.mode,
						this.face,
						this.priority,
						this.itemFilters,
						this.itemFilterMode,
						this.fluidFilters,
						this.fluidFilterMode
				);
	}

	/**
	 * Pads or truncates the list to exactly slotCount entries. For example, 3 filters give those 3
	 * followed by 15 empty strings, 20 filters keep only the first 18, and null gives 18 empty
	 * strings. Null entries become "", and List.copyOf makes the result unmodifiable.
	 */
	private static List<String> normalizeFilters(final List<String> filters, final int slotCount) {
		final List<String> normalized = new ArrayList<>(slotCount);
		for (int index = 0; index < slotCount; index++) {
			final String filter = filters != null && index < filters.size() ? filters.get(index) : "";
			normalized.add(filter == null ? "" : filter);
		}
		return List.copyOf(normalized);
	}

	public ArcaneChannelConnection withMode(final MachineConnectionMode value) {
		return copy(this.address, value, this.face, this.priority, this.itemFilters, this.itemFilterMode, this.fluidFilters, this.fluidFilterMode);
	}

	public ArcaneChannelConnection withFace(final MachineRelativeFace value) {
		return copy(this.address, this.mode, value, this.priority, this.itemFilters, this.itemFilterMode, this.fluidFilters, this.fluidFilterMode);
	}

	public ArcaneChannelConnection withPriority(final int value) {
		return copy(this.address, this.mode, this.face, value, this.itemFilters, this.itemFilterMode, this.fluidFilters, this.fluidFilterMode);
	}

	/**
	 * An out-of-range slot returns this unchanged instead of throwing. The stored list is
	 * unmodifiable, so it is copied into an ArrayList before the set.
	 */
	public ArcaneChannelConnection withItemFilter(final int slot, final String value) {
		if (slot < 0 || slot >= FILTER_SLOT_COUNT) {
			return this;
		}
		final List<String> updated = new ArrayList<>(this.itemFilters);
		updated.set(slot, value == null ? "" : value);
		return copy(this.address, this.mode, this.face, this.priority, updated, this.itemFilterMode, this.fluidFilters, this.fluidFilterMode);
	}

	/**
	 * The constructor normalizes the given list, so a list of any length or null is accepted.
	 */
	public ArcaneChannelConnection withItemFilters(final List<String> values) {
		return copy(this.address, this.mode, this.face, this.priority, values, this.itemFilterMode, this.fluidFilters, this.fluidFilterMode);
	}

	public ArcaneChannelConnection withItemFilterMode(final ArcaneItemFilterMode value) {
		return copy(this.address, this.mode, this.face, this.priority, this.itemFilters, value, this.fluidFilters, this.fluidFilterMode);
	}

	public ArcaneChannelConnection withFluidFilter(final int slot, final String value) {
		if (slot < 0 || slot >= FLUID_FILTER_SLOT_COUNT) {
			return this;
		}
		final List<String> updated = new ArrayList<>(this.fluidFilters);
		updated.set(slot, value == null ? "" : value);
		return copy(this.address, this.mode, this.face, this.priority, this.itemFilters, this.itemFilterMode, updated, this.fluidFilterMode);
	}

	public ArcaneChannelConnection withFluidFilters(final List<String> values) {
		return copy(this.address, this.mode, this.face, this.priority, this.itemFilters, this.itemFilterMode, values, this.fluidFilterMode);
	}

	public ArcaneChannelConnection withFluidFilterMode(final ArcaneItemFilterMode value) {
		return copy(this.address, this.mode, this.face, this.priority, this.itemFilters, this.itemFilterMode, this.fluidFilters, value);
	}

	/**
	 * Calls the canonical constructor, so every with* result is normalized again.
	 */
	private static ArcaneChannelConnection copy(
			final ArcaneGlobalBlockAddress address,
			final MachineConnectionMode mode,
			final MachineRelativeFace face,
			final int priority,
			final List<String> itemFilters,
			final ArcaneItemFilterMode itemFilterMode,
			final List<String> fluidFilters,
			final ArcaneItemFilterMode fluidFilterMode
	) {
		return new ArcaneChannelConnection(
				address,
				mode,
				face,
				priority,
				itemFilters,
				itemFilterMode,
				fluidFilters,
				fluidFilterMode
		);
	}
}
