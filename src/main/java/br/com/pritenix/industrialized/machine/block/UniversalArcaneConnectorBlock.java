/*
 * Defines a block that can face any of six directions and has a block entity that ticks on the
 * server; the block itself only records which way it faces. Placement takes FACING from the
 * clicked face, and rotate and mirror keep that direction consistent when the block is
 * transformed. The block has no menu, no removal handling of its own and no custom outline.
 */
package br.com.pritenix.industrialized.machine.block;

import br.com.pritenix.industrialized.machine.block.entity.UniversalArcaneConnectorBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Block for the connector that joins the block it is placed against to the arcane network.
 * FACING may be any of the six directions and points away from that block, so the attached block
 * sits one step against FACING.
 */
public final class UniversalArcaneConnectorBlock extends BaseEntityBlock {
    public static final MapCodec<UniversalArcaneConnectorBlock> CODEC = simpleCodec(UniversalArcaneConnectorBlock::new);
    /**
     * Uses FACING, not HORIZONTAL_FACING, so UP and DOWN are valid values.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public UniversalArcaneConnectorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The north default applies only until placement replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Example: clicking the top of a block gives UP, so the connector sits above that block and
     * the attached block is one step down.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The clicked face points from the clicked block toward the new connector, which is away
        // from the block it attaches to.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        // Rotation turns only horizontal directions, so a connector facing UP or DOWN keeps its
        // facing.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        // Mirror rotations also leave UP and DOWN alone. A FRONT_BACK mirror turns east into west.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new UniversalArcaneConnectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // The server tick keeps the connector registered as an arcane endpoint.
        if (level.isClientSide()) {
            return null;
        }
        // Only the registered connector type gets a ticker; for any other type createTickerHelper
        // returns null.
        return createTickerHelper(type, TechnologyBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(), (tickLevel, tickPos, tickState, tickEntity) -> UniversalArcaneConnectorBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
