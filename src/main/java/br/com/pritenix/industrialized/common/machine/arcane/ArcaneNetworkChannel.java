/*
 * Holds one channel of an arcane network as an immutable record: id, kind, on/off flag, energy
 * limit, item transfer mode and a list of per-position connections. Every change goes through a
 * with* method that rebuilds the record, so the compact constructor normalises each copy again.
 * Connection edits read the entry for a block position through connectionOrDefault and write it
 * back through withUpdatedConnection, which replaces or appends it. CODEC decodes through decode,
 * which copies the channel-wide priority and filter fields onto each connection when the data
 * lacks per_machine_settings.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public record ArcaneNetworkChannel(
        int id,
        ArcaneChannelKind kind,
        boolean active,
        int energyTransferLimit,
        ArcaneItemTransferMode itemTransferMode,
        List<ArcaneChannelConnection> connections
) {
    /**
     * The priority, item_filter, item_filters and item_filter_mode fields are read but always
     * written as their defaults, and per_machine_settings is always written as true. A channel
     * encoded here therefore skips the migration on its next decode and keeps each connection's
     * own settings. Data without per_machine_settings reads it as false and is migrated.
     */
    public static final Codec<ArcaneNetworkChannel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("id").forGetter(ArcaneNetworkChannel::id),
            ArcaneChannelKind.CODEC.fieldOf("kind").forGetter(ArcaneNetworkChannel::kind),
            Codec.BOOL.optionalFieldOf("active", true).forGetter(ArcaneNetworkChannel::active),
            Codec.INT.optionalFieldOf("priority", 5)
                    .forGetter(value -> 5),
            Codec.STRING.optionalFieldOf("item_filter", "")
                    .forGetter(value -> ""),
            Codec.STRING.listOf().optionalFieldOf("item_filters", List.of())
                    .forGetter(value -> List.of()),
            ArcaneItemFilterMode.CODEC.optionalFieldOf("item_filter_mode", ArcaneItemFilterMode.WHITELIST)
                    .forGetter(value -> ArcaneItemFilterMode.WHITELIST),
            Codec.INT.optionalFieldOf("energy_transfer_limit", 4000)
                    .forGetter(ArcaneNetworkChannel::energyTransferLimit),
            ArcaneItemTransferMode.CODEC.optionalFieldOf("item_transfer_mode", ArcaneItemTransferMode.STACK)
                    .forGetter(ArcaneNetworkChannel::itemTransferMode),
            ArcaneChannelConnection.CODEC.listOf().optionalFieldOf("connections", List.of())
                    .forGetter(ArcaneNetworkChannel::connections),
            Codec.BOOL.optionalFieldOf("per_machine_settings", false).forGetter(value -> true)
    ).apply(instance, ArcaneNetworkChannel::decode));

    /**
     * Runs on every construction, including each with* copy. An id below 1 becomes 1 (0 and -3
     * both give 1), a null kind becomes ENERGY, a null transfer mode becomes STACK, and null
     * connections become an empty list with null entries dropped. The energy limit goes through
     * ArcaneCoordinatorTuning on every copy, so withEnergyTransferLimit does not clamp it itself.
     * active is kept as given.
     */
    public ArcaneNetworkChannel {
        id = Math.max(1, id);
        kind = kind == null ? ArcaneChannelKind.ENERGY : kind;
        energyTransferLimit = ArcaneCoordinatorTuning.clampEnergyTransferLimit(energyTransferLimit);
        itemTransferMode = itemTransferMode == null ? ArcaneItemTransferMode.STACK : itemTransferMode;
        connections = connections == null ? List.of() : connections.stream()
                .filter(value -> value != null)
                .toList();
    }

    /**
     * Receives the fields in CODEC group order. When perMachineSettings is false, every connection
     * gets legacyPriority, the merged filter list and the filter mode, overwriting its own values.
     * For example, a channel stored with priority 7 gives each connection priority 7.
     */
    private static ArcaneNetworkChannel decode(
            int id,
            ArcaneChannelKind kind,
            boolean active,
            int legacyPriority,
            String legacyItemFilter,
            List<String> legacyItemFilters,
            ArcaneItemFilterMode legacyItemFilterMode,
            int energyTransferLimit,
            ArcaneItemTransferMode itemTransferMode,
            List<ArcaneChannelConnection> connections,
            boolean perMachineSettings
    ) {
        List<ArcaneChannelConnection> migrated = connections == null ? List.of() : connections;
        if (!perMachineSettings) {
            List<String> filters = migrateLegacyFilters(legacyItemFilter, legacyItemFilters);
            // A missing mode falls back to WHITELIST, the same default the codec uses.
            ArcaneItemFilterMode filterMode = legacyItemFilterMode == null
                    ? ArcaneItemFilterMode.WHITELIST
                    : legacyItemFilterMode;
            migrated = migrated.stream()
                    .map(value -> value.withPriority(legacyPriority)
                            .withItemFilters(filters)
                            .withItemFilterMode(filterMode))
                    .toList();
        }
        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, itemTransferMode, migrated);
    }

    /**
     * Starts from a mutable copy of the list form. The single-string form counts only when the
     * list holds no non-blank entry: it is appended if the list is empty and otherwise replaces
     * slot 0. So ("a", ["", " "]) gives ["a", " "], and ("a", ["b"]) gives ["b"]. The result is
     * unmodifiable.
     */
    private static List<String> migrateLegacyFilters(String legacyItemFilter, List<String> legacyItemFilters) {
        List<String> migrated = legacyItemFilters == null ? new ArrayList<>() : new ArrayList<>(legacyItemFilters);
        boolean hasModernFilter = migrated.stream().anyMatch(value -> value != null && !value.isBlank());
        if (!hasModernFilter && legacyItemFilter != null && !legacyItemFilter.isBlank()) {
            if (migrated.isEmpty()) {
                migrated.add(legacyItemFilter);
            } else {
                migrated.set(0, legacyItemFilter);
            }
        }
        return List.copyOf(migrated);
    }

    /**
     * A new channel is active, with a 4000 energy limit, STACK transfer and no connections.
     */
    public static ArcaneNetworkChannel createEmpty(int id, ArcaneChannelKind kind) {
        return new ArcaneNetworkChannel(
                id,
                kind,
                true,
                4000,
                ArcaneItemTransferMode.STACK,
                List.of()
        );
    }

    /**
     * The query methods read the stored entry for the position or, if there is none, a fresh
     * DISABLED, FRONT entry. An unlisted block therefore reads as disabled, and nothing is added
     * to the channel.
     */
    public MachineConnectionMode modeAt(BlockPos position) {
        return connectionOrDefault(position).mode();
    }

    public MachineRelativeFace faceAt(BlockPos position) {
        return connectionOrDefault(position).face();
    }

    public int priorityAt(BlockPos position) {
        return connectionOrDefault(position).priority();
    }

    public List<String> itemFiltersAt(BlockPos position) {
        return connectionOrDefault(position).itemFilters();
    }

    public ArcaneItemFilterMode itemFilterModeAt(BlockPos position) {
        return connectionOrDefault(position).itemFilterMode();
    }

    /**
     * Setting a mode on an unlisted position stores a new entry even when the mode is DISABLED;
     * only withoutConnection removes entries.
     */
    public ArcaneNetworkChannel withConnection(BlockPos position, MachineConnectionMode mode) {
        return withUpdatedConnection(connectionOrDefault(position).withMode(mode));
    }

    /**
     * Drops every entry at the position; the remaining entries keep their order.
     */
    public ArcaneNetworkChannel withoutConnection(BlockPos position) {
        List<ArcaneChannelConnection> updated = connections.stream()
                .filter(value -> !value.position().equals(position))
                .toList();
        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, itemTransferMode, updated);
    }

    public ArcaneNetworkChannel withConnectionFace(BlockPos position, MachineRelativeFace face) {
        return withUpdatedConnection(connectionOrDefault(position).withFace(face));
    }

    public ArcaneNetworkChannel withConnectionPriority(BlockPos position, int value) {
        return withUpdatedConnection(connectionOrDefault(position).withPriority(value));
    }

    /**
     * The slot index is passed unchanged to the connection's withItemFilter.
     */
    public ArcaneNetworkChannel withConnectionItemFilter(BlockPos position, int slot, String value) {
        return withUpdatedConnection(connectionOrDefault(position).withItemFilter(slot, value));
    }

    public ArcaneNetworkChannel withConnectionItemFilterMode(BlockPos position, ArcaneItemFilterMode value) {
        return withUpdatedConnection(connectionOrDefault(position).withItemFilterMode(value));
    }

    public ArcaneNetworkChannel withActive(boolean active) {
        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, itemTransferMode, connections);
    }

    public ArcaneNetworkChannel withEnergyTransferLimit(int value) {
        return new ArcaneNetworkChannel(id, kind, active, value, itemTransferMode, connections);
    }

    public ArcaneNetworkChannel withItemTransferMode(ArcaneItemTransferMode value) {
        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, value, connections);
    }

    /**
     * Linear scan that returns the first entry whose position equals the argument.
     */
    private ArcaneChannelConnection connectionOrDefault(BlockPos position) {
        for (ArcaneChannelConnection value : connections) {
            if (value.position().equals(position)) {
                return value;
            }
        }
        return new ArcaneChannelConnection(position, MachineConnectionMode.DISABLED, MachineRelativeFace.FRONT);
    }

    /**
     * Replaces every entry at the value's position in place, so list order is kept; if none
     * matched, the value is appended at the end.
     */
    private ArcaneNetworkChannel withUpdatedConnection(ArcaneChannelConnection value) {
        List<ArcaneChannelConnection> updated = new ArrayList<>();
        boolean replaced = false;
        for (ArcaneChannelConnection existing : connections) {
            if (existing.position().equals(value.position())) {
                updated.add(value);
                replaced = true;
            } else {
                updated.add(existing);
            }
        }
        if (!replaced) {
            updated.add(value);
        }
        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, itemTransferMode, updated);
    }
}
