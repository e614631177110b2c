// Stand-in for NeoForge's RegisterCapabilitiesEvent: fired on the mod bus to attach capability providers to blocks and block entity types (not the real code).
package net.neoforged.neoforge.capabilities;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    /** Starts a new registration round: providers from an earlier load are dropped. */
    public RegisterCapabilitiesEvent() {
        BlockCapability.clearAllProviders();
    }

    /** The provider answers for every block entity of this type. */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        capability.addProvider((level, pos, state, blockEntity, context) ->
                blockEntity != null && blockEntity.getType() == type
                        ? provider.getCapability((BE) blockEntity, context)
                        : null);
    }

    /** The provider answers at every position holding one of these blocks. */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider,
            Block... blocks) {
        // An empty blocks list is accepted here and a block given twice makes Set.of throw;
        // NeoForge rejects a call with no blocks.
        Set<Block> accepted = Set.of(blocks);
        capability.addProvider((level, pos, state, blockEntity, context) ->
                accepted.contains(state.getBlock())
                        ? provider.getCapability(level, pos, state, blockEntity, context)
                        : null);
    }
}
