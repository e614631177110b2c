/*
 * Coordinator block that stands on a floor or hangs on the side of a block, with a horizontal
 * facing, an active flag and a wall-mounted flag kept in its state. Placement chooses the mode:
 * clicking a side face makes a wall-mounted block with its back against the clicked block, while
 * any other face makes a floor block facing the player. Wall-mounted blocks check their support on
 * placement and whenever the block behind them changes. Right-click opens the block entity's menu
 * on the server, the placing server player becomes the owner, and a ticker runs only on the
 * server.
 */
package br.com.pritenix.industrialized.fabric.block;

import br.com.pritenix.industrialized.fabric.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedBlockEntities;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorBlock extends BaseEntityBlock {
    public static final MapCodec<ArcaneCoordinatorBlock> CODEC = simpleCodec(ArcaneCoordinatorBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * ACTIVE reuses the vanilla lit property, so its key is "lit" in blockstate files and
     * commands; this class only ever sets it to false.
     */
    public static final BooleanProperty ACTIVE = BlockStateProperties.LIT;
    public static final BooleanProperty WALL_MOUNTED = BooleanProperty.create("wall_mounted");
    /**
     * In floor mode the outline is one box 10.85 pixels tall for every facing, so selection
     * ignores the stepped profile used for collision.
     */
    private static final VoxelShape OUTLINE_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 10.85D, 16.0D);
    /**
     * Floor collision is a 5.25-pixel base plus three narrowing slabs that step toward the back as
     * they rise. For NORTH the top slab sits at z 11.5–12.75, near the south side. The other three
     * entries repeat the NORTH shape turned by hand, so a change to one facing must be copied to
     * the others.
     */
    private static final Map<Direction, VoxelShape> COLLISION_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(1.5D, 5.25D, 4.5D, 14.5D, 7.25D, 14.0D),
                    Block.box(1.5D, 7.25D, 8.5D, 14.5D, 9.25D, 13.5D),
                    Block.box(1.5D, 9.25D, 11.5D, 14.5D, 10.85D, 12.75D)
            ),
            Direction.SOUTH, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(1.5D, 5.25D, 2.0D, 14.5D, 7.25D, 11.5D),
                    Block.box(1.5D, 7.25D, 2.5D, 14.5D, 9.25D, 7.5D),
                    Block.box(1.5D, 9.25D, 3.25D, 14.5D, 10.85D, 4.5D)
            ),
            Direction.EAST, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(2.0D, 5.25D, 1.5D, 11.5D, 7.25D, 14.5D),
                    Block.box(2.5D, 7.25D, 1.5D, 7.5D, 9.25D, 14.5D),
                    Block.box(3.25D, 9.25D, 1.5D, 4.5D, 10.85D, 14.5D)
            ),
            Direction.WEST, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(4.5D, 5.25D, 1.5D, 14.0D, 7.25D, 14.5D),
                    Block.box(8.5D, 7.25D, 1.5D, 13.5D, 9.25D, 14.5D),
                    Block.box(11.5D, 9.25D, 1.5D, 12.75D, 10.85D, 14.5D)
            )
    );
    /**
     * Wall shapes are a 3-pixel plate against the support block plus a 1.5-pixel inner layer.
     * NORTH puts the plate at z 13–16, the south side, which is where canSurvive looks for support
     * when FACING is NORTH.
     */
    private static final Map<Direction, VoxelShape> WALL_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(Block.box(0.0D, 1.5D, 13.0D, 16.0D, 14.5D, 16.0D), Block.box(1.5D, 2.5D, 11.5D, 14.5D, 13.5D, 13.0D)),
            Direction.SOUTH, Shapes.or(Block.box(0.0D, 1.5D, 0.0D, 16.0D, 14.5D, 3.0D), Block.box(1.5D, 2.5D, 3.0D, 14.5D, 13.5D, 4.5D)),
            Direction.EAST, Shapes.or(Block.box(0.0D, 1.5D, 0.0D, 3.0D, 14.5D, 16.0D), Block.box(3.0D, 2.5D, 1.5D, 4.5D, 13.5D, 14.5D)),
            Direction.WEST, Shapes.or(Block.box(13.0D, 1.5D, 0.0D, 16.0D, 14.5D, 16.0D), Block.box(11.5D, 2.5D, 1.5D, 13.0D, 13.5D, 14.5D))
    );

    /**
     * The default state is floor mode, facing north and inactive; getStateForPlacement overrides
     * facing and mount on every placement.
     */
    public ArcaneCoordinatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false)
                .setValue(WALL_MOUNTED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face points away from the block clicked on, so using it as FACING puts the
        // back against that block. Example: clicking the east face of a block at x=0 places this
        // at x=1 facing EAST, with support at x=0.
        Direction clickedFace = context.getClickedFace();
        if (clickedFace.getAxis().isHorizontal()) {
            BlockState state = this.defaultBlockState()
                    .setValue(FACING, clickedFace)
                    .setValue(WALL_MOUNTED, true);
            // Returning null cancels the placement, so a click on a side face that is not sturdy
            // places nothing and does not fall back to floor mode.
            return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
        }
        // Top and bottom faces both give floor mode, facing opposite the player's horizontal look,
        // so clicking the underside of a block also places a floor block.
        return this.defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(WALL_MOUNTED, false);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : OUTLINE_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Wall mode uses the same shape for outline and collision; floor mode collides with the
        // stepped per-facing shape instead of the flat outline box.
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Floor blocks need no support check here, so they never break from losing support through
        // this method.
        if (!state.getValue(WALL_MOUNTED)) return true;
        Direction facing = state.getValue(FACING);
        // The support block is behind the coordinator, and its face toward it (the FACING side of
        // the support) must be sturdy.
        BlockPos supportPos = pos.relative(facing.getOpposite());
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, facing);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess ticks,
            BlockPos pos,
            Direction directionToNeighbour,
            BlockPos neighbourPos,
            BlockState neighbourState,
            RandomSource random
    ) {
        // Only a change on the support side triggers the recheck. Returning air removes the
        // wall-mounted block once its support no longer holds it.
        if (state.getValue(WALL_MOUNTED)
                && directionToNeighbour == state.getValue(FACING).getOpposite()
                && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(
                state,
                level,
                ticks,
                pos,
                directionToNeighbour,
                neighbourPos,
                neighbourState,
                random
        );
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit
    ) {
        // The menu opens only on the server and only if the block entity is a MenuProvider.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider);
        }
        // SUCCESS is returned on both sides even when no menu opened, so the click is always
        // consumed.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a server player placer is recorded as owner; any other placer leaves ownership
        // untouched by this path.
        if (!level.isClientSide()
                && placer instanceof ServerPlayer player
                && level.getBlockEntity(pos) instanceof ArcaneCoordinatorBlockEntity coordinator) {
            coordinator.assignOwner(player);
        }
    }
    @Override public BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
    /**
     * The mirror is turned into the rotation that matches the current facing; WALL_MOUNTED and
     * ACTIVE keep their values.
     */
    @Override public BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
    /**
     * All three properties must be listed here, because the constructor's registerDefaultState
     * sets each of them.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, ACTIVE, WALL_MOUNTED); }
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ArcaneCoordinatorBlockEntity(pos, state); }
    /**
     * The client gets no ticker, and createTickerHelper yields null unless the type is the
     * coordinator type, so serverTick runs only for coordinator block entities on the server.
     */
    @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) { if (level.isClientSide()) return null; return createTickerHelper(type, IndustrializedBlockEntities.ARCANE_COORDINATOR, (tickLevel, tickPos, tickState, tickEntity) -> ArcaneCoordinatorBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity)); }
}
