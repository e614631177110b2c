/*
 * Identifies a block that a range relay shares, pairing a global block address with the relay's
 * UUID. It carries a Codec for saved data and a StreamCodec for network transfer. The compact
 * constructor rejects nulls, so every value, including each one decoded either way, has both
 * parts.
 */
package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Endereço de destino de um bloco global compartilhado por um range relay.
 *
 * <p>Não referencia chunks, entidades ou block entities.</p>
 */
public record ArcaneRangeLinkTarget(
        ArcaneGlobalBlockAddress address,
        UUID relayId
) {
    /**
     * The UUID is saved as its canonical string form; a malformed string becomes a DataResult
     * error instead of an exception from UUID.fromString.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(
            ArcaneRangeLinkTarget::parseUuid,
            UUID::toString
    );

    public static final Codec<ArcaneRangeLinkTarget> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ArcaneGlobalBlockAddress.CODEC.fieldOf("address").forGetter(ArcaneRangeLinkTarget::address),
            UUID_CODEC.fieldOf("relay_id").forGetter(ArcaneRangeLinkTarget::relayId)
    ).apply(instance, ArcaneRangeLinkTarget::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneRangeLinkTarget> STREAM_CODEC =
            StreamCodec.ofMember(ArcaneRangeLinkTarget::encode, ArcaneRangeLinkTarget::decode);

    public ArcaneRangeLinkTarget {
        address = Objects.requireNonNull(address, "address");
        relayId = Objects.requireNonNull(relayId, "relayId");
    }

    /**
     * Wire layout is the address through its own stream codec, then the UUID as two longs with the
     * most significant half first; decode must read in exactly this order.
     */
    private void encode(RegistryFriendlyByteBuf buffer) {
        ArcaneGlobalBlockAddress.STREAM_CODEC.encode(buffer, address);
        buffer.writeLong(relayId.getMostSignificantBits());
        buffer.writeLong(relayId.getLeastSignificantBits());
    }

    private static ArcaneRangeLinkTarget decode(RegistryFriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the address is read before the
        // longs, and the high half before the low half.
        return new ArcaneRangeLinkTarget(
                ArcaneGlobalBlockAddress.STREAM_CODEC.decode(buffer),
                new UUID(buffer.readLong(), buffer.readLong())
        );
    }

    private static DataResult<UUID> parseUuid(String value) {
        try {
            return DataResult.success(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid relay UUID: " + value);
        }
    }
}
