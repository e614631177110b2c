/*
 * Describes one connection to a block position as an immutable record: a connection mode, a
 * relative face, a route priority, a fixed-size list of item filter strings and whether those
 * filters whitelist or blacklist. The compact constructor normalizes every input, so the codec,
 * the two short constructors and the with* copy methods all produce values with a non-null mode
 * and face, a priority within 0..9 and exactly 18 filter slots. Decoding goes through decode, so
 * data without a face gets a face derived from the mode.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;

public record ArcaneChannelConnection(
        BlockPos position,
        MachineConnectionMode mode,
        MachineRelativeFace face,
        int priority,
        List<String> itemFilters,
        ArcaneItemFilterMode itemFilterMode) {

    /**
     * Filter slot count; normalizeItemFilters pads or truncates every list to this size, and
     * withItemFilter ignores slots outside it.
     */
    public static final int FILTER_SLOT_COUNT = 18;

    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
    /**
     * Mode is saved by enum ordinal, so reordering the MachineConnectionMode constants changes
     * what existing saved data decodes to.
     */
    private static final Codec<MachineConnectionMode> MODE_CODEC = Codec.INT.xmap(
            MachineConnectionMode::byOrdinal,
            Enum::ordinal);
    /**
     * Only position and mode are required on read. A missing priority becomes 5, missing filters
     * an empty list that is then padded to 18 blanks, and a missing filter mode WHITELIST. The
     * face is always written.
     */
    public static final Codec<ArcaneChannelConnection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POSITION_CODEC.fieldOf("position").forGetter(ArcaneChannelConnection::position),
            MODE_CODEC.fieldOf("mode").forGetter(ArcaneChannelConnection::mode),
            MachineRelativeFace.CODEC.optionalFieldOf("face")
                    .forGetter(value -> Optional.of(value.face())),
            Codec.INT.optionalFieldOf("priority", 5).forGetter(ArcaneChannelConnection::priority),
            Codec.STRING.listOf().optionalFieldOf("item_filters", List.of())
                    .forGetter(ArcaneChannelConnection::itemFilters),
            ArcaneItemFilterMode.CODEC.optionalFieldOf("item_filter_mode", ArcaneItemFilterMode.WHITELIST)
                    .forGetter(ArcaneChannelConnection::itemFilterMode))
            .apply(instance, ArcaneChannelConnection::decode));

    /**
     * A null position throws at immutable(). A null mode becomes DISABLED, a null face FRONT and a
     * null filter mode WHITELIST. Priority is clamped, so 12 becomes 9 and -3 becomes 0.
     */
    public ArcaneChannelConnection {
        position = position.immutable();
        mode = mode == null ? MachineConnectionMode.DISABLED : mode;
        face = face == null ? MachineRelativeFace.FRONT : face;
        priority = ArcaneCoordinatorTuning.clampPriority(priority);
        itemFilters = normalizeItemFilters(itemFilters);
        itemFilterMode = itemFilterMode == null ? ArcaneItemFilterMode.WHITELIST : itemFilterMode;
    }

    /**
     * Takes the face from legacyFace, with priority 5, blank filters and whitelist mode.
     */
    public ArcaneChannelConnection(BlockPos position, MachineConnectionMode mode) {
        this(position, mode, legacyFace(mode), 5, List.of(), ArcaneItemFilterMode.WHITELIST);
    }

    public ArcaneChannelConnection(BlockPos position, MachineConnectionMode mode, MachineRelativeFace face) {
        this(position, mode, face, 5, List.of(), ArcaneItemFilterMode.WHITELIST);
    }

    /**
     * Codec entry point: fills in the face from legacyFace only when the stored data has none,
     * then leaves the rest of the normalization to the canonical constructor.
     */
    private static ArcaneChannelConnection decode(
            BlockPos position,
            MachineConnectionMode mode,
            Optional<MachineRelativeFace> face,
            int priority,
            List<String> itemFilters,
            ArcaneItemFilterMode itemFilterMode) {
        return new ArcaneChannelConnection(
                position,
                mode,
                face.orElseGet(() -> legacyFace(mode)),
                priority,
                itemFilters,
                itemFilterMode);
    }

    /**
     * Builds an 18-entry list. Entries past the input's end and null entries become empty strings,
     * entries beyond slot 17 are dropped, and a null list yields 18 blanks. For example, ["a",
     * null] becomes "a" followed by 17 empty strings. The result is unmodifiable.
     */
    private static List<String> normalizeItemFilters(List<String> filters) {
        List<String> normalized = new ArrayList<>(FILTER_SLOT_COUNT);
        for (int index = 0; index < FILTER_SLOT_COUNT; index++) {
            String filter = filters != null && index < filters.size() ? filters.get(index) : "";
            normalized.add(filter == null ? "" : filter);
        }
        return List.copyOf(normalized);
    }

    public ArcaneChannelConnection withMode(MachineConnectionMode value) {
        return new ArcaneChannelConnection(position, value, face, priority, itemFilters, itemFilterMode);
    }

    public ArcaneChannelConnection withFace(MachineRelativeFace value) {
        return new ArcaneChannelConnection(position, mode, value, priority, itemFilters, itemFilterMode);
    }

    public ArcaneChannelConnection withPriority(int value) {
        return new ArcaneChannelConnection(position, mode, face, value, itemFilters, itemFilterMode);
    }

    /**
     * Returns this unchanged for a slot outside 0..17. Otherwise it copies the filter list, which
     * always has 18 entries, so set cannot go out of bounds. A null value clears the slot.
     */
    public ArcaneChannelConnection withItemFilter(int slot, String value) {
        if (slot < 0 || slot >= FILTER_SLOT_COUNT) {
            return this;
        }
        List<String> updated = new ArrayList<>(itemFilters);
        updated.set(slot, value == null ? "" : value);
        return new ArcaneChannelConnection(position, mode, face, priority, updated, itemFilterMode);
    }

    public ArcaneChannelConnection withItemFilters(List<String> values) {
        return new ArcaneChannelConnection(position, mode, face, priority, values, itemFilterMode);
    }

    public ArcaneChannelConnection withItemFilterMode(ArcaneItemFilterMode value) {
        return new ArcaneChannelConnection(position, mode, face, priority, itemFilters, value);
    }

    /**
     * Face used when none is given: INPUT maps to BACK, OUTPUT to BOTTOM and every other mode,
     * DISABLED included, to FRONT.
     */
    private static MachineRelativeFace legacyFace(MachineConnectionMode mode) {
        if (mode == MachineConnectionMode.INPUT) {
            return MachineRelativeFace.BACK;
        }
        if (mode == MachineConnectionMode.OUTPUT) {
            return MachineRelativeFace.BOTTOM;
        }
        return MachineRelativeFace.FRONT;
    }
}
