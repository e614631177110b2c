// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update tag for clients (not the real code).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag)
        implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // Without a level this uses RegistryAccess.BUILT_IN; Minecraft always takes the level's
        // registries.
        RegistryAccess registries = blockEntity.hasLevel() ? blockEntity.getLevel().registryAccess() : RegistryAccess.BUILT_IN;
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(),
                blockEntity.getUpdateTag(registries));
    }
}
