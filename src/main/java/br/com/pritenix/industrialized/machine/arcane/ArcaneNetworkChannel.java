package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public record ArcaneNetworkChannel(
    int id,
    ArcaneChannelKind kind,
    boolean active,
    int energyTransferLimit,
    int fluidTransferLimit,
    ArcaneItemTransferMode itemTransferMode,
    List<ArcaneChannelConnection> connections
) {
    /**
     * Only id and kind must be present in saved data; every other field falls back to the values
     * createEmpty uses, e.g. an entry with just id and kind loads active, with STACK transfer and
     * no connections.
     */
    public static final Codec<ArcaneNetworkChannel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.INT.fieldOf("id").forGetter(ArcaneNetworkChannel::id),
        ArcaneChannelKind.CODEC.fieldOf("kind").forGetter(ArcaneNetworkChannel::kind),
        Codec.BOOL.optionalFieldOf("active", true).forGetter(ArcaneNetworkChannel::active),
        Codec.INT.optionalFieldOf("energy_transfer_limit", ArcaneCoordinatorTuning.DEFAULT_CHANNEL_ENERGY_LIMIT)
            .forGetter(ArcaneNetworkChannel::energyTransferLimit),
        Codec.INT.optionalFieldOf("fluid_transfer_limit", ArcaneCoordinatorTuning.DEFAULT_CHANNEL_FLUID_LIMIT)
            .forGetter(ArcaneNetworkChannel::fluidTransferLimit),
        ArcaneItemTransferMode.CODEC.optionalFieldOf("item_transfer_mode", ArcaneItemTransferMode.STACK)
            .forGetter(ArcaneNetworkChannel::itemTransferMode),
        ArcaneChannelConnection.CODEC.listOf().optionalFieldOf("connections", List.of())
            .forGetter(ArcaneNetworkChannel::connections)
    ).apply(instance, ArcaneNetworkChannel::new));

    public ArcaneNetworkChannel {
        // Ids below 1 are raised to 1, so 0 and -5 both become channel 1.
        id = Math.max(1, id);
        kind = kind == null ? ArcaneChannelKind.ENERGY : kind;
        // Limits pass through the tuning clamps here, so values given to the setters are clamped
        // the same way as loaded data.
        energyTransferLimit = ArcaneCoordinatorTuning.clampEnergyTransferLimit(energyTransferLimit);
        fluidTransferLimit = ArcaneCoordinatorTuning.clampFluidTransferLimit(fluidTransferLimit);
        itemTransferMode = itemTransferMode == null ? ArcaneItemTransferMode.STACK : itemTransferMode;
        // Null entries are dropped and Stream.toList gives an unmodifiable list, so callers cannot
        // edit connections in place.
        connections = connections == null
            ? List.of()
            : connections.stream()
                .filter(value -> value != null)
                .toList();
    }

    public static ArcaneNetworkChannel createEmpty(int id, ArcaneChannelKind kind) {
        return new ArcaneNetworkChannel(
            id,
            kind,
            true,
            ArcaneCoordinatorTuning.DEFAULT_CHANNEL_ENERGY_LIMIT,
            ArcaneCoordinatorTuning.DEFAULT_CHANNEL_FLUID_LIMIT,
            ArcaneItemTransferMode.STACK,
            List.of()
        );
    }

    /**
     * These lookups answer for any address, listed or not; an unlisted one reports DISABLED mode
     * and FRONT face, and its other values come from the three-argument connection constructor.
     */
    public MachineConnectionMode modeAt(ArcaneGlobalBlockAddress address) {
        return connectionOrDefault(address).mode();
    }

    public MachineRelativeFace faceAt(ArcaneGlobalBlockAddress address) {
        return connectionOrDefault(address).face();
    }

    public int priorityAt(ArcaneGlobalBlockAddress address) {
        return connectionOrDefault(address).priority();
    }

    public List<String> itemFiltersAt(ArcaneGlobalBlockAddress address) {
        return connectionOrDefault(address).itemFilters();
    }

    public ArcaneItemFilterMode itemFilterModeAt(ArcaneGlobalBlockAddress address) {
        return connectionOrDefault(address).itemFilterMode();
    }

    public List<String> fluidFiltersAt(ArcaneGlobalBlockAddress address) {
        return connectionOrDefault(address).fluidFilters();
    }

    public ArcaneItemFilterMode fluidFilterModeAt(ArcaneGlobalBlockAddress address) {
        return connectionOrDefault(address).fluidFilterMode();
    }

    /**
     * Starts from the existing connection or the default, so changing one setting keeps the
     * others, and editing an unlisted address adds an entry built from the default.
     */
    public ArcaneNetworkChannel withConnection(ArcaneGlobalBlockAddress address, MachineConnectionMode mode) {
        return withUpdatedConnection(connectionOrDefault(address).withMode(mode));
    }

    public ArcaneNetworkChannel withoutConnection(ArcaneGlobalBlockAddress address) {
        // Removes every entry with this address, duplicates included; an unlisted address leaves
        // the list unchanged but still yields a new channel.
        List<ArcaneChannelConnection> updated = connections.stream()
            .filter(value -> !value.address().equals(address))
            .toList();
        return copy(updated);
    }

    public ArcaneNetworkChannel withConnectionFace(ArcaneGlobalBlockAddress address, MachineRelativeFace face) {
        return withUpdatedConnection(connectionOrDefault(address).withFace(face));
    }

    public ArcaneNetworkChannel withConnectionPriority(ArcaneGlobalBlockAddress address, int value) {
        return withUpdatedConnection(connectionOrDefault(address).withPriority(value));
    }

    public ArcaneNetworkChannel withConnectionItemFilter(ArcaneGlobalBlockAddress address, int slot, String value) {
        return withUpdatedConnection(connectionOrDefault(address).withItemFilter(slot, value));
    }

    public ArcaneNetworkChannel withConnectionItemFilterMode(ArcaneGlobalBlockAddress address, ArcaneItemFilterMode value) {
        return withUpdatedConnection(connectionOrDefault(address).withItemFilterMode(value));
    }

    public ArcaneNetworkChannel withConnectionFluidFilter(ArcaneGlobalBlockAddress address, int slot, String value) {
        return withUpdatedConnection(connectionOrDefault(address).withFluidFilter(slot, value));
    }

    public ArcaneNetworkChannel withConnectionFluidFilterMode(ArcaneGlobalBlockAddress address, ArcaneItemFilterMode value) {
        return withUpdatedConnection(connectionOrDefault(address).withFluidFilterMode(value));
    }

    public ArcaneNetworkChannel withActive(boolean value) {
        return new ArcaneNetworkChannel(
            id,
            kind,
            value,
            energyTransferLimit,
            fluidTransferLimit,
            itemTransferMode,
            connections
        );
    }

    /**
     * The new limit is clamped by the constructor, so reading energyTransferLimit back may not
     * return the value passed in.
     */
    public ArcaneNetworkChannel withEnergyTransferLimit(int value) {
        return new ArcaneNetworkChannel(
            id,
            kind,
            active,
            value,
            fluidTransferLimit,
            itemTransferMode,
            connections
        );
    }

    public ArcaneNetworkChannel withFluidTransferLimit(int value) {
        return new ArcaneNetworkChannel(
            id,
            kind,
            active,
            energyTransferLimit,
            value,
            itemTransferMode,
            connections
        );
    }

    public ArcaneNetworkChannel withItemTransferMode(ArcaneItemTransferMode value) {
        return new ArcaneNetworkChannel(
            id,
            kind,
            active,
            energyTransferLimit,
            fluidTransferLimit,
            value,
            connections
        );
    }

    /**
     * Maps each connection through its own migrateTo with the host dimension, keeping order;
     * loaded addresses may still hold the placeholder until this runs.
     */
    public ArcaneNetworkChannel migrateTo(Identifier hostDimension) {
        return copy(connections.stream().map(value -> value.migrateTo(hostDimension)).toList());
    }

    /**
     * Linear scan returning the first match; the default is built fresh and not stored, so reads
     * never add entries.
     */
    private ArcaneChannelConnection connectionOrDefault(ArcaneGlobalBlockAddress address) {
        for (ArcaneChannelConnection value : connections) {
            if (value.address().equals(address)) {
                return value;
            }
        }

        return new ArcaneChannelConnection(address, MachineConnectionMode.DISABLED, MachineRelativeFace.FRONT);
    }

    /**
     * Every entry whose address matches is replaced in place, so duplicates all take the new value
     * and order is kept; with no match the connection is appended, e.g. updating B in [A, B, C]
     * gives [A, B', C], and adding D gives [A, B, C, D].
     */
    private ArcaneNetworkChannel withUpdatedConnection(ArcaneChannelConnection value) {
        List<ArcaneChannelConnection> updated = new ArrayList<>();
        boolean replaced = false;
        for (ArcaneChannelConnection existing : connections) {
            if (existing.address().equals(value.address())) {
                updated.add(value);
                replaced = true;
            } else {
                updated.add(existing);
            }
        }

        if (!replaced) {
            updated.add(value);
        }

        return copy(updated);
    }

    /**
     * Shared by the connection edits so every other field carries over unchanged.
     */
    private ArcaneNetworkChannel copy(List<ArcaneChannelConnection> updated) {
        return new ArcaneNetworkChannel(
            id,
            kind,
            active,
            energyTransferLimit,
            fluidTransferLimit,
            itemTransferMode,
            updated
        );
    }
}
