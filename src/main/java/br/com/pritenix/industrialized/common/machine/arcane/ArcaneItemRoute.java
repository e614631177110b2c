/*
 * Immutable record of one item route from a source position to a destination, with a single filter
 * string, a priority and an active flag. Its codec stores both positions as packed longs.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record ArcaneItemRoute(
        BlockPos source,
        BlockPos destination,
        String itemFilter,
        int priority,
        boolean active) {

    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
    /**
     * Missing optional fields decode as an empty filter, priority 0 and active. Decoding runs
     * through the compact constructor, so a stored priority outside 0..9 is clamped on read.
     */
    public static final Codec<ArcaneItemRoute> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POSITION_CODEC.fieldOf("source").forGetter(ArcaneItemRoute::source),
            POSITION_CODEC.fieldOf("destination").forGetter(ArcaneItemRoute::destination),
            Codec.STRING.optionalFieldOf("item_filter", "")
                    .forGetter(ArcaneItemRoute::itemFilter),
            Codec.INT.optionalFieldOf("priority", 0)
                    .forGetter(ArcaneItemRoute::priority),
            Codec.BOOL.optionalFieldOf("active", true)
                    .forGetter(ArcaneItemRoute::active)).apply(instance, ArcaneItemRoute::new));

    /**
     * A null filter becomes empty and priority is clamped, so withPriority(15) yields a route with
     * priority 9.
     */
    public ArcaneItemRoute {
        itemFilter = itemFilter == null ? "" : itemFilter;
        priority = ArcaneCoordinatorTuning.clampPriority(priority);
    }

    public ArcaneItemRoute withPriority(int value) {
        return new ArcaneItemRoute(source, destination, itemFilter, value, active);
    }

    public ArcaneItemRoute withActive(boolean value) {
        return new ArcaneItemRoute(source, destination, itemFilter, priority, value);
    }
}
