/*
 * Holds immutable terminal display settings: the sort mode, the sort direction, a network-first
 * flag switched by toggleCraftingSource, and an ordered list of favorite item ids. The codec
 * treats every field as optional, with defaults equal to DEFAULT. The compact constructor
 * normalizes every instance, so decoded values and values built in code obey the same rules. Each
 * change method returns a new instance, or this one when nothing changes.
 */
package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.ArcaneStorageTerminalTuning;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

public record ArcaneStorageTerminalPreferences(
        int dataVersion,
        SortMode sortMode,
        boolean descending,
        boolean networkFirst,
        List<Identifier> favorites
) {
    public static final int CURRENT_DATA_VERSION = 1;
    public static final ArcaneStorageTerminalPreferences DEFAULT = new ArcaneStorageTerminalPreferences(
            CURRENT_DATA_VERSION, SortMode.AMOUNT, true, true, List.of());

    /**
     * Missing keys fall back to defaults; data_version is decoded but then overwritten by the
     * constructor.
     */
    public static final MapCodec<ArcaneStorageTerminalPreferences> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.optionalFieldOf("data_version", CURRENT_DATA_VERSION).forGetter(ArcaneStorageTerminalPreferences::dataVersion),
            SortMode.CODEC.optionalFieldOf("sort_mode", SortMode.AMOUNT).forGetter(ArcaneStorageTerminalPreferences::sortMode),
            Codec.BOOL.optionalFieldOf("descending", true).forGetter(ArcaneStorageTerminalPreferences::descending),
            Codec.BOOL.optionalFieldOf("network_first", true).forGetter(ArcaneStorageTerminalPreferences::networkFirst),
            Identifier.CODEC.listOf().optionalFieldOf("favorites", List.of()).forGetter(ArcaneStorageTerminalPreferences::favorites)
    ).apply(instance, ArcaneStorageTerminalPreferences::new));

    public static final Codec<ArcaneStorageTerminalPreferences> CODEC = MAP_CODEC.codec();

    public ArcaneStorageTerminalPreferences {
        // The version is forced to the current one, whatever was decoded or passed in.
        dataVersion = CURRENT_DATA_VERSION;
        sortMode = sortMode == null ? SortMode.AMOUNT : sortMode;
        // Nulls and duplicates are dropped, first-seen order is kept, and ids past MAX_FAVORITES
        // are discarded.
        LinkedHashSet<Identifier> sanitized = new LinkedHashSet<>();
        if (favorites != null) {
            for (Identifier favorite : favorites) {
                if (favorite != null && sanitized.size() < ArcaneStorageTerminalTuning.MAX_FAVORITES) {
                    sanitized.add(favorite);
                }
            }
        }
        favorites = List.copyOf(sanitized);
    }

    public ArcaneStorageTerminalPreferences cycleSortMode() {
        SortMode next = sortMode.next();
        // Direction resets on every cycle: descending only when landing on AMOUNT, ascending for
        // the other modes; for example, REGISTRY_ID→AMOUNT is descending and AMOUNT→NAME is
        // ascending.
        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, next, next == SortMode.AMOUNT, networkFirst, favorites);
    }

    public ArcaneStorageTerminalPreferences toggleDirection() {
        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, sortMode, !descending, networkFirst, favorites);
    }

    public ArcaneStorageTerminalPreferences toggleCraftingSource() {
        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, sortMode, descending, !networkFirst, favorites);
    }

    public ArcaneStorageTerminalPreferences toggleFavorite(Identifier itemId) {
        if (itemId == null) {
            return this;
        }
        LinkedHashSet<Identifier> updated = new LinkedHashSet<>(favorites);
        // When remove succeeds, the id was a favorite and is switched off; otherwise it is added
        // unless the list is full, in which case nothing changes.
        if (!updated.remove(itemId)) {
            if (updated.size() >= ArcaneStorageTerminalTuning.MAX_FAVORITES) {
                return this;
            }
            updated.add(itemId);
        }
        // A newly added favorite goes to the end of the order.
        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, sortMode, descending, networkFirst, List.copyOf(updated));
    }

    public boolean isFavorite(Identifier itemId) {
        return itemId != null && favorites.contains(itemId);
    }

    public enum SortMode {
        AMOUNT("amount"),
        NAME("name"),
        MOD("mod"),
        REGISTRY_ID("registry_id");

        /**
         * Decodes by name, and unknown names become AMOUNT instead of failing.
         */
        public static final Codec<SortMode> CODEC = Codec.STRING.xmap(SortMode::fromSerializedName, SortMode::serializedName);

        private final String serializedName;

        SortMode(String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return serializedName;
        }

        public SortMode next() {
            SortMode[] values = values();
            // Wraps around: REGISTRY_ID at ordinal 3 gives (3+1)%4=0, which is AMOUNT.
            return values[(ordinal() + 1) % values.length];
        }

        public static SortMode fromOrdinal(int ordinal) {
            SortMode[] values = values();
            // An out-of-range ordinal falls back to AMOUNT instead of throwing.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : AMOUNT;
        }

        private static SortMode fromSerializedName(String value) {
            // Matching ignores case; a null name becomes an empty string, which matches no mode
            // and so yields AMOUNT.
            String normalized = value == null ? "" : value.toLowerCase(Locale.ROOT);
            for (SortMode mode : values()) {
                if (mode.serializedName.equals(normalized)) {
                    return mode;
                }
            }
            return AMOUNT;
        }
    }
}
