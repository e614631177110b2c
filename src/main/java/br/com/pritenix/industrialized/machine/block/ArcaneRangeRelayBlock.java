/*
 * Places a block with one boolean state property and its own block entity, and hands two player
 * events to that block entity on the server. Placement by a server player makes that player the
 * owner through assignOwner. Using any stack that ArcaneLinkCrystalItem.kind recognises calls
 * bind, and the translation key from the result is shown to the player. A server-only ticker
 * passes each tick to ArcaneRangeRelayBlockEntity.serverTick, which is where ACTIVE changes. The
 * outline is one fixed shape from RefinedMachineOutlines.RELAY for every state.
 */
package br.com.pritenix.industrialized.machine.block;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneRangeRelayBlockEntity;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Block for the range relay, a pillar on a base plate with no facing. Using a link crystal on it
 * binds the crystal to this relay; ACTIVE is set by the block entity while a link is paid.
 */
public final class ArcaneRangeRelayBlock extends BaseEntityBlock {
    /**
     * Used by codec() to rebuild the block from its Properties; simpleCodec needs the one-argument
     * constructor below.
     */
    public static final MapCodec<ArcaneRangeRelayBlock> CODEC = simpleCodec(ArcaneRangeRelayBlock::new);
    /**
     * ACTIVE is part of the block state, not a block entity field, so changing it is a state
     * change at this position and reaches clients with the state.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ArcaneRangeRelayBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // A new relay starts inactive; only the block entity's tick turns ACTIVE on.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Every state shares one outline, because the relay has no facing and ACTIVE does not
        // change the shape.
        return RefinedMachineOutlines.RELAY;
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // Anything but a link crystal falls through to the default handling.
        if (ArcaneLinkCrystalItem.kind(stack) == null) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        // The block entity decides ownership and sneak rules; the player sees the outcome above
        // the hotbar. The client only swings the hand.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ArcaneRangeRelayBlockEntity relay) {
            // The held stack itself is passed, not a copy made here, so bind works on the item in
            // the player's hand.
            final var result = relay.bind(serverPlayer, stack);
            // The message is sent whatever the outcome, so a refused binding also gives the player
            // feedback.
            serverPlayer.sendOverlayMessage(Component.translatable(result.translationKey()));
        }
        // SUCCESS is returned on both sides, even when no block entity was found or no binding
        // ran, so a crystal click on the relay is always handled here.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, @Nullable final LivingEntity placer, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a server player becomes the owner; otherwise the first successful binding claims
        // the relay.
        if (!level.isClientSide() && placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof ArcaneRangeRelayBlockEntity relay) {
            relay.assignOwner(player);
        }
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // ACTIVE is the only property, so the relay has exactly two states.
        builder.add(ACTIVE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Each relay position gets its own block entity, which holds the owner and binding state
        // used by useItemOn and setPlacedBy.
        return new ArcaneRangeRelayBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Energy intake and the ACTIVE flag are handled on the server only.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper returns null unless the given type is the registered relay type, so
        // the lambda only ever receives relay block entities.
        return createTickerHelper(type, TechnologyBlockEntities.ARCANE_RANGE_RELAY.get(), (tickLevel, tickPos, tickState, tickEntity) -> ArcaneRangeRelayBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
