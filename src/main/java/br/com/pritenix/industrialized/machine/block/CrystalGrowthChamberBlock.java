/*
 * Builds a machine two blocks tall from one block type. HALF tells the lower and upper positions
 * apart, and partnerPos links each half to the other. Placement first checks that there is room
 * above, then setPlacedBy writes the upper half. From then on, updateShape keeps the upper half's
 * other properties equal to the lower half's, removing either half clears the other, and menus and
 * ticks always go to the lower half's block entity. The outline is chosen from facing, half, core
 * presence and growth stage, so it follows every state change the block entity makes.
 */
package br.com.pritenix.industrialized.machine.block;

import br.com.pritenix.industrialized.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Two-block-tall chamber. Only the lower half has a block entity; it sets ACTIVE, HAS_CORE and
 * GROWTH_STAGE (CrystalGrowthChamberTuning.visualStage, 0 to 3) on its own state and the upper
 * half copies them. Removing either half removes the other without a second drop.
 */
public final class CrystalGrowthChamberBlock extends BaseEntityBlock {
    /**
     * Used by codec() to rebuild the block from its Properties; simpleCodec needs the one-argument
     * constructor below.
     */
    public static final MapCodec<CrystalGrowthChamberBlock> CODEC = simpleCodec(CrystalGrowthChamberBlock::new);
    /**
     * LOWER is the default, so the placed item always yields the lower half; the upper half only
     * appears through setPlacedBy.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty HAS_CORE = BooleanProperty.create("has_core");
    /**
     * Allowed values are 0 to 3 inclusive. Setting a value outside that range on the state throws,
     * so the stage written by the block entity must stay within it.
     */
    public static final IntegerProperty GROWTH_STAGE = IntegerProperty.create("growth_stage", 0, 3);

    public CrystalGrowthChamberBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The default is a lower half facing north, idle, with no core and at stage 0.
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false).setValue(HAS_CORE, false).setValue(GROWTH_STAGE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    private static boolean isUpper(final BlockState state) {
        // All the half-dependent logic below (partner lookup, menu position, drops, block entity
        // and ticker) branches on this check.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER;
    }

    // The other half sits straight above the lower one.
    private static BlockPos partnerPos(final BlockState state, final BlockPos pos) {
        return isUpper(state) ? pos.below() : pos.above();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The clicked position is where the lower half will go; the upper half takes the block
        // above it.
        final var pos = context.getClickedPos();
        final var level = context.getLevel();
        // The upper half needs a replaceable block above inside the world; null cancels the
        // placement.
        if (pos.getY() >= level.getMaxY() || !level.getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        // This is only reached when there is room above. HALF keeps its LOWER default, so the
        // returned state is the lower half.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, @Nullable final LivingEntity placer, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The upper half copies the lower half's whole state with only HALF changed, so both
        // halves start with the same facing, flags and stage. UPDATE_ALL sends the change to
        // neighbours and clients. No room check is repeated here because getStateForPlacement
        // already refused placement without a replaceable block above.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Each half passes its own upper flag, so the two halves get different parts of the
        // outline while sharing facing, core and stage. The shape therefore changes whenever the
        // block entity updates HAS_CORE or GROWTH_STAGE.
        return RefinedMachineOutlines.chamber(state.getValue(FACING), isUpper(state), state.getValue(HAS_CORE), state.getValue(GROWTH_STAGE));
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks, final BlockPos pos, final Direction directionToNeighbour, final BlockPos neighbourPos, final BlockState neighbourState, final RandomSource random) {
        // The halves share everything but HALF: when one half changes, the other copies it, so the
        // block entity only has to set the lower half.
        if (neighbourPos.equals(partnerPos(state, pos)) && neighbourState.is(this) && neighbourState.getValue(HALF) != state.getValue(HALF)) {
            // Example: when the block entity moves the lower half's GROWTH_STAGE from 1 to 2, the
            // neighbour update reaches the upper half here, and its stage also becomes 2. The HALF
            // check keeps two stacked lower halves from copying each other.
            return state.setValue(FACING, neighbourState.getValue(FACING)).setValue(ACTIVE, neighbourState.getValue(ACTIVE))
                    .setValue(HAS_CORE, neighbourState.getValue(HAS_CORE)).setValue(GROWTH_STAGE, neighbourState.getValue(GROWTH_STAGE));
        }
        // Changes from any other neighbour, or from a partner that is not the opposite half of
        // this block, go to the default handling.
        return super.updateShape(state, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // Either half opens the menu of the block entity on the lower half.
        final var chamberPos = isUpper(state) ? pos.below() : pos;
        // The lower half's position is used, so clicking the upper half still finds the block
        // entity. If none is there, nothing opens, but SUCCESS is still returned.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(chamberPos) instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
        // Contents drop from the lower half while its block entity can still be read.
        if (!isUpper(state) && level.getBlockEntity(pos) instanceof CrystalGrowthChamberBlockEntity chamber) {
            // Limited to the lower half, because only the lower half has a block entity and a
            // container to empty.
            Containers.dropContents(level, pos, chamber);
        }
        // The other half is cleared with setBlock, which drops no item, so only the half that was
        // broken yields the chamber.
        final var partnerPos = partnerPos(state, pos);
        // The partner is read before it is cleared. The block and HALF checks stop a lone half
        // from wiping an unrelated block above or below it.
        final var partner = level.getBlockState(partnerPos);
        if (partner.is(this) && partner.getValue(HALF) != state.getValue(HALF)) {
            // UPDATE_ALL sends the cleared partner to clients and neighbours in the same step.
            level.setBlock(partnerPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Runs for whichever half was removed, so each removed position notifies its own
        // neighbours.
        Containers.updateNeighboursAfterDestroy(state, level, pos);
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        // Only FACING turns; HALF, ACTIVE, HAS_CORE and GROWTH_STAGE are kept, so a rotated pair
        // stays a valid pair.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        // A mirror becomes a half turn when it flips the facing's axis and no turn otherwise,
        // which keeps the facing horizontal.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Five properties give 128 states: 2 halves × 4 facings × 2 × 2 × 4 stages.
        builder.add(HALF, FACING, ACTIVE, HAS_CORE, GROWTH_STAGE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // The upper half has no block entity.
        return isUpper(state) ? null : new CrystalGrowthChamberBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Upper halves have no block entity, so they get no ticker either, and the client never
        // ticks at all.
        if (level.isClientSide() || isUpper(state)) {
            return null;
        }
        // createTickerHelper only accepts the registered chamber type, so serverTick receives only
        // the lower half's chamber block entity.
        return createTickerHelper(type, TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(), (tickLevel, tickPos, tickState, tickEntity) -> CrystalGrowthChamberBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
