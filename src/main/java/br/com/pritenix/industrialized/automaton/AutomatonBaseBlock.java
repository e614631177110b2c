/*
 * Implements a two-by-two multiblock whose four cells share one FACING and carry a PART index from
 * 0 to 3. Only part 0 holds the block entity that stores the owner, the tank and the menu state.
 * cell maps an origin and a part to a position, and origin reverses that mapping, so every handler
 * first walks back to part 0 and works from there. Placement checks all four cells before
 * setPlacedBy fills parts 1 to 3. Any neighbour change schedules a tick that destroys a cell once
 * the set is broken, and breaking one cell by hand removes the rest.
 */
package br.com.pritenix.industrialized.automaton;

import br.com.pritenix.industrialized.machine.block.IndustrialMachineShapes;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

import org.jetbrains.annotations.Nullable;

public final class AutomatonBaseBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Position of a cell in the footprint: part % 2 steps to the clockwise side of the facing and
     * part / 2 steps backward, so 0 is the origin that owns the block entity.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 3);
    public static final IntegerProperty ROLE = IntegerProperty.create("role", 0, 3);
    /**
     * Indexed as [part][quarter turns from north] and built once at class load, so getShape only
     * does array lookups.
     */
    private static final VoxelShape[][] BASE_SHAPES = baseShapes();

    private static VoxelShape[][] baseShapes() {
        double[][][] parts = {
                IndustrialMachineShapes.AUTOMATON_BASE_PART_0,
                IndustrialMachineShapes.AUTOMATON_BASE_PART_1,
                IndustrialMachineShapes.AUTOMATON_BASE_PART_2,
                IndustrialMachineShapes.AUTOMATON_BASE_PART_3
        };
        VoxelShape[][] shapes = new VoxelShape[4][4];
        for (int part = 0; part < 4; part++)
            for (int turn = 0; turn < 4; turn++) {
                VoxelShape shape = Shapes.empty();
                for (double[] box : parts[part]) {
                    // Only the horizontal extents are rotated; the y bounds box[1] and box[4] pass
                    // through unchanged, in the 0 to 16 pixel units that box() expects.
                    double x = box[0], z = box[2], maxX = box[3], maxZ = box[5];
                    // Rotate the box a quarter turn clockwise around the block centre per turn
                    for (int i = 0; i < turn; i++) {
                        // Each pass maps (x, z) to (16 - z, x) on both corners, so a box spanning
                        // x 0..4 and z 0..2 becomes x 14..16 and z 0..4 after one turn; min stays
                        // below max because the new x min comes from the old z max.
                        double oldX = x, oldMaxX = maxX;
                        x = 16 - maxZ;
                        maxX = 16 - z;
                        z = oldX;
                        maxZ = oldMaxX;
                    }
                    shape = Shapes.or(shape, box(x, box[1], z, maxX, box[4], maxZ));
                }
                // Merges the unioned boxes into their smallest form for collision and outline
                // tests.
                shapes[part][turn] = shape.optimize();
            }
        return shapes;
    }

    public static VoxelShape shape(int part, Direction facing, int role) {
        VoxelShape[] shapes = BASE_SHAPES[part];
        // The index is the number of clockwise quarter turns from north, matching the rotation
        // loop; any other facing falls back to the north shapes.
        int i = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        return shapes[i];
    }

    public AutomatonBaseBlock(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
            .setValue(PART, 0).setValue(ROLE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(AutomatonBaseBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, PART, ROLE);
    }

    public static BlockPos cell(BlockPos origin, Direction facing, int part) {
        // For facing north, clockwise is east and opposite is south, so part 3 from an origin at
        // (0,0,0) lands at (1,0,1).
        return origin.relative(facing.getClockWise(), part % 2).relative(facing.getOpposite(), part / 2);
    }

    // Walks back from a part to part 0 by stepping with the negated part index
    public static BlockPos origin(BlockPos pos, BlockState state) {
        // This relies on Java rounding division and remainder toward zero: for part 3, -3 % 2 = -1
        // and -3 / 2 = -1, which undoes both steps; part 2 gives 0 and -1.
        return cell(pos, state.getValue(FACING), -state.getValue(PART));
    }

    @Nullable
    public static AutomatonBaseEntity baseAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof AutomatonBaseBlock)) return null;
        BlockPos root = origin(pos, state);
        // Gives null rather than forcing a load when the origin's chunk is not loaded, and also
        // when the origin holds no base entity.
        return level.hasChunkAt(root) && level.getBlockEntity(root) instanceof AutomatonBaseEntity base ? base : null;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // Turns the front toward the placing player.
        Direction facing = c.getHorizontalDirection().getOpposite();
        for (int part = 0; part < 4; part++) {
            BlockPos p = cell(c.getClickedPos(), facing, part);
            // Placement is cancelled if any one of the four cells fails a check: it is unloaded,
            // outside the world border, occupied by a block that can't be replaced, or without a
            // sturdy top beneath it.
            if (!c.getLevel().hasChunkAt(p) || !c.getLevel().getWorldBorder().isWithinBounds(p)
                    || !c.getLevel().getBlockState(p).canBeReplaced(c)
                    || !c.getLevel().getBlockState(p.below()).isFaceSturdy(c.getLevel(), p.below(), Direction.UP))
                return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Runs after the origin is in place. Each satellite copies the origin's state, so FACING
        // and ROLE match and only PART differs.
        for (int part = 1; part < 4; part++)
            level.setBlock(cell(pos, state.getValue(FACING), part), state.setValue(PART, part), Block.UPDATE_ALL);
        // setOwner is only called when a player did the placing.
        if (level.getBlockEntity(pos) instanceof AutomatonBaseEntity base && placer instanceof Player p)
            base.setOwner(p.getUUID());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                  BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighbor, RandomSource random) {
        // Any neighbour change from any side schedules a check one tick later instead of checking
        // at once, and the state is returned unchanged. The instanceof guard skips readers that
        // are not a ServerLevel.
        if (level instanceof ServerLevel server)
            server.scheduleTick(pos, this, 1);
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos root = origin(pos, state);
        // An unloaded cell ends the check without breaking anything, so a structure that straddles
        // a chunk edge survives one half unloading.
        for (int part = 0; part < 4; part++) {
            BlockPos cell = cell(root, state.getValue(FACING), part);
            if (!level.hasChunkAt(cell)) return;
            BlockState other = level.getBlockState(cell);
            if (!other.is(this) || other.getValue(FACING) != state.getValue(FACING) || other.getValue(PART) != part) {
                // Only this cell is destroyed, and it drops only when it is the origin, so the
                // item drops once. Removing it changes the adjacent cells, which schedule the same
                // check, so the set comes apart cell by cell.
                level.destroyBlock(pos, state.getValue(PART) == 0);
                return;
            }
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player p) {
        if (level instanceof ServerLevel server) {
            BlockPos root = origin(pos, state);
            for (int part = 1; part < 4; part++) {
                BlockPos satellite = cell(root, state.getValue(FACING), part);
                // Satellites are removed without drops. The cell being broken is skipped because
                // the normal break handles it.
                if (!satellite.equals(pos) && server.getBlockState(satellite).is(this))
                    server.destroyBlock(satellite, false);
            }
            // When a satellite is broken, the origin is destroyed with the player as breaker, so
            // its drop follows the usual rules: nothing in creative or without the right tool.
            // When the origin itself is broken, the normal break path handles its drops.
            if (state.getValue(PART) != 0 && server.getBlockState(root).is(this))
                server.destroyBlock(root, !p.isCreative() && p.hasCorrectToolForDrops(state), p);
        }
        return super.playerWillDestroy(level, pos, state, p);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player p, BlockHitResult h) {
        AutomatonBaseEntity base = baseAt(level, pos);
        // Only the server opens the menu, and only for a player the base lets configure. SUCCESS
        // is returned on both sides even when nothing opens, so the click is always consumed.
        if (p instanceof ServerPlayer server && base != null && base.canConfigure(p)) server.openMenu(base);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Kit items go to the kit's own use-on handling first, whichever cell is clicked.
        if (stack.getItem() instanceof AutomatonKitItem kit)
            return kit.useOn(new UseOnContext(player, hand, hit));
        AutomatonBaseEntity base = baseAt(level, pos);
        // Filling a bucket is only offered when the tank holds at least 1000 millibuckets, one
        // full bucket; otherwise the click falls through to the default handling.
        if (stack.is(Items.BUCKET) && base != null && base.hasTank()
                && base.tankAmount() >= 1000) {
            if (!level.isClientSide())
                FluidUtil.interactWithFluidHandler(player, hand, pos, base.fluidsFor(null));
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected RenderShape getRenderShape(BlockState s) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shape(s.getValue(PART), s.getValue(FACING), s.getValue(ROLE));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
        // Only the origin gets a block entity; satellites reach it through baseAt.
        return s.getValue(PART) == 0 ? new AutomatonBaseEntity(p, s) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t) {
        // The ticker runs only on the server and only on the origin, and createTickerHelper also
        // returns null unless the requested type is the base entity type.
        return !l.isClientSide() && s.getValue(PART) == 0
                ? createTickerHelper(t, AutomatonContent.BASE_ENTITY.get(),
                (level, pos, state, entity) -> AutomatonBaseEntity.serverTick(level, pos, state, entity))
                : null;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState s, ServerLevel l, BlockPos p, boolean moved) {
        // Notifies neighbours, such as comparators reading this block, after the block is removed.
        Containers.updateNeighboursAfterDestroy(s, l, p);
    }
}
