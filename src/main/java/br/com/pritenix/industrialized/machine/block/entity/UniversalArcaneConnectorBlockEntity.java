/*
 * Exposes whatever block sits behind the connector to the arcane network as an endpoint, by
 * querying that block's energy, item and fluid capabilities on the server at lookup time. The
 * block state's FACING value fixes both the attached position and the side used for every
 * capability query. A server tick registers the connector with ArcaneEndpointIndex. The private
 * level check gates every capability getter, so all of them return null together on the client,
 * for an unloaded neighbour, or when the neighbour is itself an endpoint.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * Connector block entity that exposes the block it is attached to as an arcane endpoint, passing
 * through that block's energy, item and fluid capabilities.
 */
public final class UniversalArcaneConnectorBlockEntity extends BlockEntity implements NeoForgeArcaneEndpoint {
	/**
	 * Binds this entity to the registered UNIVERSAL_ARCANE_CONNECTOR type, so that registry entry
	 * must be created before any connector is placed or loaded.
	 */
	public UniversalArcaneConnectorBlockEntity(BlockPos pos, BlockState state) {
		super(TechnologyBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(), pos, state);
	}

	/**
	 * Calls ArcaneEndpointIndex.register on every server tick rather than once. Client-side levels
	 * fail the ServerLevel check and never register.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, UniversalArcaneConnectorBlockEntity connector) {
		if (level instanceof ServerLevel serverLevel) ArcaneEndpointIndex.register(serverLevel, connector);
	}

	/**
	 * Reads FACING from the current block state, so the result follows any later change to that
	 * state.
	 */
	public Direction attachedSide() {
		return getBlockState().getValue(UniversalArcaneConnectorBlock.FACING);
	}

	/**
	 * The attached block lies opposite FACING. For example, a connector at (0,64,0) facing NORTH
	 * targets (0,64,1), its southern neighbour.
	 */
	public BlockPos attachedPosition() {
		return worldPosition.relative(attachedSide().getOpposite());
	}

	/**
	 * Returns null when the level is client-side or the attached chunk is not loaded. It also
	 * returns null when the neighbour is already a NeoForgeArcaneEndpoint, so that block is not
	 * exposed a second time through the connector.
	 */
	@Nullable
	private ServerLevel serverLevelWithExternalTarget() {
		if (!(level instanceof ServerLevel serverLevel)) {
			return null;
		}
		var attachedPos = attachedPosition();
		if (!serverLevel.hasChunkAt(attachedPos)) {
			return null;
		}
		if (serverLevel.getBlockEntity(attachedPos) instanceof NeoForgeArcaneEndpoint) {
			return null;
		}
		return serverLevel;
	}

	@Override
	public BlockPos arcaneEndpointPosition() {
		return worldPosition;
	}

	/**
	 * Reports false once the block entity is removed, even when its chunk is still loaded.
	 */
	@Override
	public boolean isArcaneEndpointLoaded() {
		return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
	}

	@Override
	public ArcaneEndpointType arcaneEndpointType() {
		return ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
	}

	/**
	 * Ignores the relative face and maps every face to the single attached side.
	 */
	@Override
	public Direction arcaneWorldFace(MachineRelativeFace face) {
		return attachedSide();
	}

	@Override
	@Nullable
	public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
		// Queries with side attachedSide(), which is the face of the attached block that touches
		// the connector. In the NORTH example that is the block's north face.
		var serverLevel = serverLevelWithExternalTarget();
		return serverLevel == null ? null : serverLevel.getCapability(Capabilities.Energy.BLOCK, attachedPosition(), attachedSide());
	}

	/**
	 * Input and output share the same underlying handler, so the connector adds no separation
	 * between inserting and extracting.
	 */
	@Override
	@Nullable
	public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
		return attachedItems();
	}

	@Override
	@Nullable
	public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
		return attachedItems();
	}

	@Nullable
	private ResourceHandler<ItemResource> attachedItems() {
		ServerLevel serverLevel = serverLevelWithExternalTarget();
		return serverLevel == null ? null : serverLevel.getCapability(Capabilities.Item.BLOCK, attachedPosition(), attachedSide());
	}

	@Override
	@Nullable
	public ResourceHandler<FluidResource> arcaneFluidInput(MachineRelativeFace face) {
		return attachedFluids();
	}

	@Override
	@Nullable
	public ResourceHandler<FluidResource> arcaneFluidOutput(MachineRelativeFace face) {
		return attachedFluids();
	}

	@Nullable
	private ResourceHandler<FluidResource> attachedFluids() {
		ServerLevel serverLevel = serverLevelWithExternalTarget();
		return serverLevel == null ? null : serverLevel.getCapability(Capabilities.Fluid.BLOCK, attachedPosition(), attachedSide());
	}
}
