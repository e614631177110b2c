/*
 * Links an arcane network to the ordinary block behind this connector. The block entity registers
 * itself with ArcaneEndpointIndex from its server tick. It answers energy and item queries with a
 * Fabric or Team Reborn SIDED lookup on that block. The lookup returns null when the level is
 * client-side, the target chunk is unloaded or the target is itself an arcane endpoint.
 */
package br.com.pritenix.industrialized.fabric.block.entity;

import br.com.pritenix.industrialized.common.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.common.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.fabric.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.industrialized.fabric.machine.FabricArcaneEndpoint;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedBlockEntities;
import br.com.pritenix.machine.MachineRelativeFace;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;

public final class UniversalArcaneConnectorBlockEntity extends BlockEntity implements FabricArcaneEndpoint {
	public UniversalArcaneConnectorBlockEntity(BlockPos pos, BlockState state) {
		super(IndustrializedBlockEntities.UNIVERSAL_ARCANE_CONNECTOR, pos, state);
	}

	/**
	 * On a server level, each call registers this connector with the index for that level; on a
	 * client level it does nothing.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, UniversalArcaneConnectorBlockEntity connector) {
		if (level instanceof ServerLevel serverLevel) {
			ArcaneEndpointIndex.register(serverLevel, connector);
		}
	}

	public Direction attachedSide() {
		return getBlockState().getValue(UniversalArcaneConnectorBlock.FACING);
	}

	public BlockPos attachedPosition() {
		// FACING points away from the attached block, so the target is one step the other way: a
		// connector at (0,64,0) facing north targets (0,64,1).
		return worldPosition.relative(attachedSide().getOpposite());
	}

	// Only targets loaded blocks that are not themselves arcane endpoints.
	@Nullable
	private ServerLevel serverLevelWithExternalTarget() {
		if (!(level instanceof ServerLevel serverLevel)) {
			return null;
		}

		BlockPos attachedPos = attachedPosition();
		if (!serverLevel.hasChunkAt(attachedPos)) {
			return null;
		}

		// Returning null for an endpoint neighbour means a connector placed against another
		// endpoint exposes no storage instead of relaying that endpoint's storages.
		return serverLevel.getBlockEntity(attachedPos) instanceof FabricArcaneEndpoint ? null : serverLevel;
	}

	@Override
	public BlockPos arcaneEndpointPosition() {
		return worldPosition;
	}

	@Override
	public boolean isArcaneEndpointLoaded() {
		// All three checks must pass, so a removed entity whose chunk is still loaded counts as
		// not loaded.
		return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
	}

	@Override
	public ArcaneEndpointType arcaneEndpointType() {
		return ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
	}

	@Override
	public Direction arcaneWorldFace(MachineRelativeFace face) {
		// The relative face is ignored; every face resolves to the attached side.
		return attachedSide();
	}

	@Override
	@Nullable
	public EnergyStorage arcaneEnergy(MachineRelativeFace face) {
		ServerLevel serverLevel = serverLevelWithExternalTarget();
		// The query side is FACING, which is the face of the attached block that touches this
		// connector.
		return serverLevel == null ? null : EnergyStorage.SIDED.find(serverLevel, attachedPosition(), attachedSide());
	}

	@Override
	@Nullable
	public Storage<ItemVariant> arcaneItemInput(MachineRelativeFace face) {
		return attachedItems();
	}

	@Override
	@Nullable
	public Storage<ItemVariant> arcaneItemOutput(MachineRelativeFace face) {
		// Input and output return the same attached storage, so items go in and come out through
		// one handle.
		return attachedItems();
	}

	@Nullable
	private Storage<ItemVariant> attachedItems() {
		ServerLevel serverLevel = serverLevelWithExternalTarget();
		return serverLevel == null ? null : ItemStorage.SIDED.find(serverLevel, attachedPosition(), attachedSide());
	}
}
