package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public record ArcaneGlobalBlockAddress(Identifier dimension, BlockPos position)
    implements Comparable<ArcaneGlobalBlockAddress> {
    /**
     * Placeholder meaning the real dimension is not yet known; needsDimensionMigration tests for
     * it.
     */
    public static final Identifier LEGACY_DIMENSION = Identifier.fromNamespaceAndPath(
        "arcane_realms_industrialized",
        "legacy_current_dimension"
    );

    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
    private static final Codec<ArcaneGlobalBlockAddress> CURRENT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Identifier.CODEC.fieldOf("dimension").forGetter(ArcaneGlobalBlockAddress::dimension),
        POSITION_CODEC.fieldOf("position").forGetter(ArcaneGlobalBlockAddress::position)
    ).apply(instance, ArcaneGlobalBlockAddress::new));
    private static final Codec<ArcaneGlobalBlockAddress> LEGACY_CODEC = POSITION_CODEC.xmap(
        ArcaneGlobalBlockAddress::legacy,
        ArcaneGlobalBlockAddress::position
    );
    /**
     * Decode tries the dimension-and-position record first and falls back to a bare long, which
     * becomes a legacy address; encode always wraps as left, so the record form is what gets
     * written.
     */
    public static final Codec<ArcaneGlobalBlockAddress> CODEC = Codec
        .either(CURRENT_CODEC, LEGACY_CODEC)
        .xmap(value -> value.map(current -> current, legacy -> legacy), Either::left);
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneGlobalBlockAddress> STREAM_CODEC =
        StreamCodec.ofMember(ArcaneGlobalBlockAddress::encode, ArcaneGlobalBlockAddress::decode);
    /**
     * Compares dimension identifiers as strings, then x, y, z, so all addresses in one dimension
     * sort together; compareTo delegates here.
     */
    public static final Comparator<ArcaneGlobalBlockAddress> ORDER = Comparator
        .comparing((ArcaneGlobalBlockAddress value) -> value.dimension().toString())
        .thenComparingInt(value -> value.position().getX())
        .thenComparingInt(value -> value.position().getY())
        .thenComparingInt(value -> value.position().getZ());

    public ArcaneGlobalBlockAddress {
        dimension = Objects.requireNonNull(dimension, "dimension");
        // Calling immutable() stops a mutable position passed in from changing the stored address
        // afterwards.
        position = Objects.requireNonNull(position, "position").immutable();
    }

    public static ArcaneGlobalBlockAddress legacy(BlockPos position) {
        return new ArcaneGlobalBlockAddress(LEGACY_DIMENSION, position);
    }

    public static ArcaneGlobalBlockAddress of(ServerLevel level, BlockPos position) {
        return new ArcaneGlobalBlockAddress(level.dimension().identifier(), position);
    }

    public boolean needsDimensionMigration() {
        return LEGACY_DIMENSION.equals(dimension);
    }

    /**
     * Only placeholder addresses change: a legacy (1, 2, 3) migrated to minecraft:the_nether
     * becomes the_nether at (1, 2, 3), while an address already in a real dimension is returned as
     * is.
     */
    public ArcaneGlobalBlockAddress migrateTo(Identifier hostDimension) {
        return needsDimensionMigration() ? new ArcaneGlobalBlockAddress(hostDimension, position) : this;
    }

    public boolean isIn(Identifier dimensionId) {
        return dimension.equals(dimensionId);
    }

    @Override
    public int compareTo(ArcaneGlobalBlockAddress other) {
        return ORDER.compare(this, other);
    }

    private void encode(RegistryFriendlyByteBuf buffer) {
        Identifier.STREAM_CODEC.encode(buffer, dimension);
        BlockPos.STREAM_CODEC.encode(buffer, position);
    }

    private static ArcaneGlobalBlockAddress decode(RegistryFriendlyByteBuf buffer) {
        // Arguments evaluate left to right, so the identifier is read before the position,
        // matching the order encode writes them.
        return new ArcaneGlobalBlockAddress(Identifier.STREAM_CODEC.decode(buffer), BlockPos.STREAM_CODEC.decode(buffer));
    }
}
