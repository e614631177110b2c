/*
 * Ties the arcane container block to ArcaneContainerBlockEntity, which owns the items and the
 * opener count. Using the block opens the block entity's menu on the server. A scheduled tick
 * makes the block entity recheck its openers. Breaking the block drops the block entity's contents
 * before neighbours update. Only the client is given a ticker, which routes to clientTick for the
 * hatch animation.
 */
package br.com.pritenix.industrialized.machine.block;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Block for the arcane container, a 45-slot storage cube. OPEN follows the block entity's opener
 * count; the server checks the openers on a scheduled tick and the client eases the hatch from
 * OPEN.
 */
public final class ArcaneContainerBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from its properties alone.
     */
    public static final MapCodec<ArcaneContainerBlock> CODEC = simpleCodec(ArcaneContainerBlock::new);
    /**
     * A plain boolean state; it is the only property, and placement leaves it false.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public ArcaneContainerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The container starts closed.
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // Drawn through the block model as well; the hatch comes from the block entity renderer.
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // The menu opens on the server only; opening it counts the player as an opener, which
        // sets OPEN.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider);
        }
        // Returned on both sides, and even when there is no menu provider, so the hand swings and
        // the use is consumed.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        // Scheduled by the block entity (and its opener counter) so players who left without
        // closing are dropped and the hatch closes.
        if (level.getBlockEntity(pos) instanceof ArcaneContainerBlockEntity container) {
            // Does nothing when the block entity at this position is missing or of another type.
            container.recheckOpeners();
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
        // Contents drop while the block entity can still be read at this position.
        if (level.getBlockEntity(pos) instanceof ArcaneContainerBlockEntity container) {
            // Drops every slot of the container at the block's position before neighbours are told
            // of the removal.
            Containers.dropContents(level, pos, container);
        }
        Containers.updateNeighboursAfterDestroy(state, level, pos);
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // OPEN must be added here so the default state set in the constructor can hold it.
        builder.add(OPEN);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Every placed container gets its own block entity, with an empty inventory until it loads
        // saved data.
        return new ArcaneContainerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Only the client ticks, to animate the hatch; the server side works from scheduled ticks
        // and menu events.
        if (!level.isClientSide()) {
            // No server ticker; the server side relies on scheduled ticks and menu events instead.
            return null;
        }
        // createTickerHelper returns null when the requested type is not the registered
        // ARCANE_CONTAINER type, so other block entity types never reach clientTick.
        return createTickerHelper(type, TechnologyBlockEntities.ARCANE_CONTAINER.get(), (tickLevel, tickPos, tickState, tickEntity) -> ArcaneContainerBlockEntity.clientTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
