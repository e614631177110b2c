/*
 * Defines a block entity block that stands on the floor or hangs on a wall, with the wall flag and
 * facing chosen at placement. Wall-mounted blocks need a sturdy face on the block behind them:
 * placement is refused without one, and the block turns to air when that neighbour stops
 * supporting it. Shape queries read per-direction tables keyed by the wall flag and facing. On the
 * server, a right-click opens the block entity's menu, a player placing it becomes its owner,
 * removal drops its contents, and ticking is delegated to the entity's static serverTick.
 */
package br.com.pritenix.industrialized.machine.block;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorBlock extends BaseEntityBlock {
    /**
     * Built from the constructor and handed back by codec().
     */
    public static final MapCodec<ArcaneCoordinatorBlock> CODEC = simpleCodec(ArcaneCoordinatorBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Reuses the vanilla lit property, so this state is stored under the key "lit".
     */
    public static final BooleanProperty ACTIVE = BlockStateProperties.LIT;
    /**
     * Chooses between the wall and floor shape tables, and decides whether canSurvive checks for
     * support at all.
     */
    public static final BooleanProperty WALL_MOUNTED = BooleanProperty.create("wall_mounted");

    /**
     * Coordinates are in sixteenths of a block. The floor outline is one box, 16 wide and 10.85
     * high, for every facing, while collision uses the stepped tables below.
     */
    private static final VoxelShape OUTLINE_SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 10.85, 16.0);
    /**
     * Each floor shape is a full-width base 5.25 high plus three narrowing steps that shift toward
     * the back as they rise. For NORTH the top step spans z 11.5 to 12.75, and SOUTH mirrors it to
     * 3.25 to 4.5.
     */
    private static final Map<Direction, VoxelShape> COLLISION_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0), Block.box(1.5, 5.25, 4.5, 14.5, 7.25, 14.0), Block.box(1.5, 7.25, 8.5, 14.5, 9.25, 13.5), Block.box(1.5, 9.25, 11.5, 14.5, 10.85, 12.75)),
            Direction.SOUTH, Shapes.or(Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0), Block.box(1.5, 5.25, 2.0, 14.5, 7.25, 11.5), Block.box(1.5, 7.25, 2.5, 14.5, 9.25, 7.5), Block.box(1.5, 9.25, 3.25, 14.5, 10.85, 4.5)),
            Direction.EAST, Shapes.or(Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0), Block.box(2.0, 5.25, 1.5, 11.5, 7.25, 14.5), Block.box(2.5, 7.25, 1.5, 7.5, 9.25, 14.5), Block.box(3.25, 9.25, 1.5, 4.5, 10.85, 14.5)),
            Direction.WEST, Shapes.or(Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0), Block.box(4.5, 5.25, 1.5, 14.0, 7.25, 14.5), Block.box(8.5, 7.25, 1.5, 13.5, 9.25, 14.5), Block.box(11.5, 9.25, 1.5, 12.75, 10.85, 14.5))
    );
    /**
     * Each wall shape is a plate 3 thick against the support side plus an inset layer. For NORTH
     * the plate lies at z 13 to 16, the south edge, which is the neighbour that canSurvive checks.
     */
    private static final Map<Direction, VoxelShape> WALL_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(Block.box(0.0, 1.5, 13.0, 16.0, 14.5, 16.0), Block.box(1.5, 2.5, 11.5, 14.5, 13.5, 13.0)),
            Direction.SOUTH, Shapes.or(Block.box(0.0, 1.5, 0.0, 16.0, 14.5, 3.0), Block.box(1.5, 2.5, 3.0, 14.5, 13.5, 4.5)),
            Direction.EAST, Shapes.or(Block.box(0.0, 1.5, 0.0, 3.0, 14.5, 16.0), Block.box(3.0, 2.5, 1.5, 4.5, 13.5, 14.5)),
            Direction.WEST, Shapes.or(Block.box(13.0, 1.5, 0.0, 16.0, 14.5, 16.0), Block.box(11.5, 2.5, 1.5, 13.0, 13.5, 14.5))
    );

    public ArcaneCoordinatorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Every property set here must also be registered in createBlockStateDefinition, or
        // setValue fails.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false).setValue(WALL_MOUNTED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // A click on a side face mounts the block on that wall facing outward, so its support lies
        // behind the face that was clicked.
        final var clickedFace = context.getClickedFace();
        if (clickedFace.getAxis().isHorizontal()) {
            final var state = defaultBlockState().setValue(FACING, clickedFace).setValue(WALL_MOUNTED, true);
            // Returning null cancels the placement when the wall behind cannot hold the block.
            return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
        }
        // A click on a top or bottom face gives the floor variant, turned to face the placing
        // player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite()).setValue(WALL_MOUNTED, false);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // On the floor, the outline is the plain box; on a wall, it is the detailed wall shape.
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : OUTLINE_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(final BlockState state) {
        // Occlusion uses the same shapes as collision, so light and face culling follow the
        // stepped profile.
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        if (!state.getValue(WALL_MOUNTED)) {
            // A floor-standing block never breaks for lack of support.
            return true;
        }
        final var facing = state.getValue(FACING);
        // For example, facing EAST means the support is the west neighbour, and that block's east
        // face must be sturdy.
        final var supportPos = pos.relative(facing.getOpposite());
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, facing);
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks, final BlockPos pos, final Direction directionToNeighbour, final BlockPos neighbourPos, final BlockState neighbourState, final RandomSource random) {
        // Only a change in the support neighbour is checked. Returning air removes a wall block
        // that has lost its support.
        if (state.getValue(WALL_MOUNTED) && directionToNeighbour == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // The menu opens only on the server. SUCCESS is returned on both sides, even when no menu
        // is provider here.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, @Nullable final LivingEntity placer, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a ServerPlayer becomes owner; any other placer leaves ownership unassigned.
        if (!level.isClientSide() && placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof ArcaneCoordinatorBlockEntity coordinator) {
            coordinator.assignOwner(player);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
        if (level.getBlockEntity(pos) instanceof ArcaneCoordinatorBlockEntity coordinator) {
            // The block entity is passed as the container, so its items drop at this position
            // before the neighbours are updated.
            Containers.dropContents(level, pos, coordinator);
        }
        Containers.updateNeighboursAfterDestroy(state, level, pos);
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        // The mirror is turned into the rotation that matches the current facing, so FACING is the
        // only property that changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
        builder.add(FACING, ACTIVE, WALL_MOUNTED);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new ArcaneCoordinatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        if (level.isClientSide()) {
            // The client gets no ticker, so all ticking logic runs on the server.
            return null;
        }
        // createTickerHelper returns a ticker only when the requested type matches the registered
        // coordinator type, and null otherwise.
        return createTickerHelper(type, TechnologyBlockEntities.ARCANE_COORDINATOR.get(), (tickLevel, tickPos, tickState, tickEntity) -> ArcaneCoordinatorBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
