/*
 * Immutable record tying a block position to its endpoint type and to separate connection modes
 * for energy and items. It has a codec and copy methods that each change one mode.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import br.com.pritenix.machine.MachineConnectionMode;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record ArcaneMachineLink(
        BlockPos position,
        ArcaneEndpointType type,
        MachineConnectionMode energyMode,
        MachineConnectionMode itemMode) {

    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
    /**
     * Both modes are saved by ordinal. This record has no compact constructor, so fields are kept
     * exactly as passed, without the defaults and clamping ArcaneChannelConnection applies.
     */
    private static final Codec<MachineConnectionMode> MODE_CODEC = Codec.INT.xmap(
            MachineConnectionMode::byOrdinal,
            Enum::ordinal);
    /**
     * All four fields are required when decoding, though an unknown type string still decodes, as
     * ARCANE_FURNACE.
     */
    public static final Codec<ArcaneMachineLink> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POSITION_CODEC.fieldOf("position").forGetter(ArcaneMachineLink::position),
            ArcaneEndpointType.CODEC.fieldOf("type").forGetter(ArcaneMachineLink::type),
            MODE_CODEC.fieldOf("energy_mode").forGetter(ArcaneMachineLink::energyMode),
            MODE_CODEC.fieldOf("item_mode").forGetter(ArcaneMachineLink::itemMode))
            .apply(instance, ArcaneMachineLink::new));

    public ArcaneMachineLink withEnergyMode(MachineConnectionMode mode) {
        return new ArcaneMachineLink(position, type, mode, itemMode);
    }

    public ArcaneMachineLink withItemMode(MachineConnectionMode mode) {
        return new ArcaneMachineLink(position, type, energyMode, mode);
    }
}
