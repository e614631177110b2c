package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public record ArcaneMachineLink(ArcaneGlobalBlockAddress address, ArcaneEndpointType type) {
    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
    private static final Codec<ArcaneMachineLink> CURRENT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        ArcaneGlobalBlockAddress.CODEC.fieldOf("address").forGetter(ArcaneMachineLink::address),
        ArcaneEndpointType.CODEC.fieldOf("type").forGetter(ArcaneMachineLink::type)
    ).apply(instance, ArcaneMachineLink::new));
    /**
     * Reads a single long under position; the resulting link carries the legacy dimension until
     * migrated.
     */
    private static final Codec<ArcaneMachineLink> LEGACY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        POSITION_CODEC.fieldOf("position").forGetter(link -> link.address().position()),
        ArcaneEndpointType.CODEC.fieldOf("type").forGetter(ArcaneMachineLink::type)
    ).apply(instance, (position, type) -> new ArcaneMachineLink(ArcaneGlobalBlockAddress.legacy(position), type)));
    /**
     * Decode tries the address form first; encode always takes the left branch, so links are
     * written back in the address form.
     */
    public static final Codec<ArcaneMachineLink> CODEC = Codec.either(CURRENT_CODEC, LEGACY_CODEC).xmap(
        value -> value.map(link -> link, link -> link),
        Either::left
    );

    /**
     * Both parts are required; a missing one throws IllegalArgumentException instead of storing
     * null.
     */
    public ArcaneMachineLink {
        if (address == null) {
            throw new IllegalArgumentException("An Arcane machine link needs an address");
        }

        if (type == null) {
            throw new IllegalArgumentException("An Arcane machine link needs an endpoint type");
        }
    }

    public ArcaneMachineLink(BlockPos position, ArcaneEndpointType type) {
        this(ArcaneGlobalBlockAddress.legacy(position), type);
    }

    public BlockPos position() {
        return address.position();
    }

    public ArcaneMachineLink migrateTo(Identifier hostDimension) {
        ArcaneGlobalBlockAddress migrated = address.migrateTo(hostDimension);
        // Returns the same instance when the address needed no migration, so an already migrated
        // link is not copied.
        return migrated.equals(address) ? this : new ArcaneMachineLink(migrated, type);
    }
}
