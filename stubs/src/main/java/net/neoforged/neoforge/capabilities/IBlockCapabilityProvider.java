// Stand-in for NeoForge's IBlockCapabilityProvider: answers a capability for a block position (not the real code).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface IBlockCapabilityProvider<T, C> {
    /** Returns the capability, or null when this position does not offer it. */
    T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
}
