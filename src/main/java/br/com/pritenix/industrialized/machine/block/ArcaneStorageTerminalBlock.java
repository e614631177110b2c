/*
 * Defines the storage terminal block with a horizontal FACING and an ACTIVE flag. Placement turns
 * the front toward the player, and the outline comes from per-facing shapes. An empty-hand use
 * opens the block entity's menu on the server side, and the server-only ticker hands every tick to
 * ArcaneStorageTerminalBlockEntity.serverTick. Rotating or mirroring changes only FACING, so
 * ACTIVE carries over unchanged.
 */
package br.com.pritenix.industrialized.machine.block;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Block for the storage terminal, a sloped desk that faces its placer; ACTIVE is set by the block
 * entity while it is powered and drives the light level.
 */
public final class ArcaneStorageTerminalBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, since no other constructor
     * arguments exist.
     */
    public static final MapCodec<ArcaneStorageTerminalBlock> CODEC = simpleCodec(ArcaneStorageTerminalBlock::new);
    /**
     * Horizontal facing has four values, one for each entry SHAPES is looked up by.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * The desk's boxes, authored facing north and shared with the terminal outline data.
     */
    private static final Map<Direction, VoxelShape> SHAPES = RefinedMachineOutlines.TERMINAL;

    public ArcaneStorageTerminalBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Both properties must be registered in createBlockStateDefinition before this default
        // state can set them. Placement then overrides FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The front looks back at the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Picks the box for the state's facing, so ACTIVE never changes the outline.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // The menu opens on the server only; the client still gets SUCCESS so the hand swings.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider);
        }
        // SUCCESS is returned even when no menu provider is found at the position.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
        // The block entity has dropped reserved items and link crystals before it was removed.
        Containers.updateNeighboursAfterDestroy(state, level, pos);
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        // Turns FACING with the rotation and leaves ACTIVE as it was.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        // Expresses the mirror as the rotation it implies for the current facing, so only FACING
        // changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Registers both properties. Removing one would break the default state and every setValue
        // call on it.
        builder.add(FACING, ACTIVE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new ArcaneStorageTerminalBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Upkeep, links and autocraft jobs run on the server; the client only reads ACTIVE.
        if (level.isClientSide()) {
            // With no ticker on the client, nothing changes the block entity's state there.
            return null;
        }
        // createTickerHelper returns this ticker only when type is the registered terminal type;
        // any other type gets null.
        return createTickerHelper(type, TechnologyBlockEntities.ARCANE_STORAGE_TERMINAL.get(), (tickLevel, tickPos, tickState, tickEntity) -> ArcaneStorageTerminalBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
