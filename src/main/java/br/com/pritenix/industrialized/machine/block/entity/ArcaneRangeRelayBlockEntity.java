/*
 * Keeps a battery for a relay block that charges from neighbouring energy blocks and pays for
 * links through tryConsumeLink. Recharge and consumption are counted per game tick, and
 * beginEnergyTick resets both lazily the first time any method sees a new tick. As a result, the
 * server tick, pull requests and payments share one per-tick recharge allowance. Each successful
 * payment records a heartbeat, and the block's ACTIVE property stays true for a grace period after
 * it. Binding writes this relay's global address and id into a link crystal, claiming ownership
 * for the first player to bind.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkTarget;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeRelayTuning;
import br.com.pritenix.industrialized.machine.block.ArcaneRangeRelayBlock;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.industrialized.registry.IndustrializedDataComponents;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public final class ArcaneRangeRelayBlockEntity extends BlockEntity {
    private static final String RELAY_ID_KEY = "RelayId";
    private static final String OWNER_KEY = "Owner";
    private static final String ENERGY_KEY = "Energy";

    /**
     * Identity written into bound crystals; kept across saves and regenerated only when the saved
     * value is blank or unreadable.
     */
    private UUID relayId = UUID.randomUUID();

    @Nullable
    private UUID owner;

    /**
     * Every change in stored energy marks the block entity for saving.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            ArcaneRangeRelayTuning.RELAY_BATTERY_CAPACITY,
            ArcaneRangeRelayTuning.RELAY_BATTERY_CAPACITY,
            ArcaneRangeRelayTuning.RELAY_BATTERY_CAPACITY
    ) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            ArcaneRangeRelayBlockEntity.this.setChanged();
        }
    };
    /**
     * Long.MIN_VALUE marks no tick counted yet for accounting and no payment ever made for the
     * heartbeat.
     */
    private long energyAccountingTick = Long.MIN_VALUE;
    private int rechargeThisTick;
    private int consumptionThisTick;
    private long lastPaidHeartbeat = Long.MIN_VALUE;

    public ArcaneRangeRelayBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ARCANE_RANGE_RELAY.get(), pos, state);
    }

    /**
     * Each server tick resets accounting for the new tick, tops up from neighbours, then updates
     * ACTIVE, so the state reflects payments made up to this tick.
     */
    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            ArcaneRangeRelayBlockEntity relay
    ) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        long gameTime = serverLevel.getGameTime();
        relay.beginEnergyTick(gameTime);
        relay.pullEnergyFromAdjacentSources(serverLevel, gameTime);
        relay.updateActiveState(serverLevel, gameTime);
    }

    public UUID relayId() {
        return relayId;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    /**
     * Sets the owner only if none is set yet; an existing owner is never replaced.
     */
    public void assignOwner(ServerPlayer player) {
        if (owner == null) {
            owner = player.getUUID();
            setChanged();
        }
    }

    /**
     * Checks run in order: a non-server level or a stack that is not a link crystal gives
     * INVALID_ITEM, a different owner gives NOT_OWNER, then an already linked crystal needs
     * sneaking. On success it claims ownership if unowned and overwrites the crystal's link
     * target.
     */
    public BindingResult bind(ServerPlayer player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return BindingResult.INVALID_ITEM;
        }

        if (ArcaneLinkCrystalItem.kind(stack) == null) {
            return BindingResult.INVALID_ITEM;
        }
        if (owner != null && !owner.equals(player.getUUID())) {
            return BindingResult.NOT_OWNER;
        }
        // Rebinding an already linked crystal needs an explicit sneak.
        if (ArcaneLinkCrystalItem.target(stack) != null && !player.isShiftKeyDown()) {
            return BindingResult.REQUIRES_SNEAK;
        }

        if (owner == null) {
            owner = player.getUUID();
        }
        stack.set(
                IndustrializedDataComponents.ARCANE_RANGE_LINK_TARGET.get(),
                new ArcaneRangeLinkTarget(
                        ArcaneGlobalBlockAddress.of(serverLevel, worldPosition),
                        relayId
                )
        );
        setChanged();
        return BindingResult.SUCCESS;
    }

    public int storedEnergy() {
        return energy.getAmountAsInt();
    }

    public int batteryCapacity() {
        return ArcaneRangeRelayTuning.RELAY_BATTERY_CAPACITY;
    }

    public int rechargeThisTick(long gameTime) {
        beginEnergyTick(gameTime);
        return rechargeThisTick;
    }

    public int consumptionThisTick(long gameTime) {
        beginEnergyTick(gameTime);
        return consumptionThisTick;
    }

    /**
     * Headroom is the smaller of what the per-tick recharge limit still allows and the free
     * battery space; with a limit of 100, 30 already recharged, capacity 1000 and 980 stored, this
     * gives min(70, 20) = 20.
     */
    public int remainingRechargeThisTick(long gameTime) {
        beginEnergyTick(gameTime);
        return Math.min(
                ArcaneRangeRelayTuning.RELAY_BATTERY_RECHARGE_PER_TICK - rechargeThisTick,
                ArcaneRangeRelayTuning.RELAY_BATTERY_CAPACITY - storedEnergy()
        );
    }

    /**
     * Moves the requested amount, capped by this tick's headroom, inside a root transaction; it
     * commits only if something moved and adds the moved amount to this tick's recharge.
     */
    public int pullEnergyFrom(
            @Nullable EnergyHandler source,
            int requested,
            long gameTime
    ) {
        if (source == null || requested <= 0) {
            return 0;
        }

        int accepted = Math.min(requested, remainingRechargeThisTick(gameTime));
        if (accepted <= 0) {
            return 0;
        }

        try (Transaction transaction = Transaction.openRoot()) {
            int moved = EnergyHandlerUtil.move(source, energy, accepted, transaction);
            if (moved <= 0) {
                return 0;
            }

            transaction.commit();
            rechargeThisTick += moved;
            setChanged();
            return moved;
        }
    }

    /**
     * Tops up from neighbours first so this tick's recharge can cover the cost. It then extracts
     * inside a transaction that commits only if the full amount comes out, so a partial extraction
     * is rolled back and nothing is paid.
     */
    public boolean tryConsumeLink(int amount, long gameTime) {
        if (amount <= 0) {
            return false;
        }

        beginEnergyTick(gameTime);
        if (level instanceof ServerLevel serverLevel) {
            pullEnergyFromAdjacentSources(serverLevel, gameTime);
        }
        if (storedEnergy() < amount) {
            return false;
        }

        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = energy.extract(amount, transaction);
            if (extracted != amount) {
                return false;
            }

            transaction.commit();
            consumptionThisTick += extracted;
            // max keeps the heartbeat from moving backwards if an earlier game time is passed in.
            lastPaidHeartbeat = Math.max(lastPaidHeartbeat, gameTime);
            setChanged();
            // Updates ACTIVE right away, so a paid link lights the relay without waiting for the
            // next tick.
            if (level instanceof ServerLevel serverLevel) {
                updateActiveState(serverLevel, gameTime);
            }
            return true;
        }
    }

    private void beginEnergyTick(long gameTime) {
        if (energyAccountingTick == gameTime) {
            return;
        }

        energyAccountingTick = gameTime;
        rechargeThisTick = 0;
        consumptionThisTick = 0;
    }

    /**
     * Stops as soon as the headroom is used up; neighbours in unloaded chunks are skipped rather
     * than loaded, and each neighbour is queried on the face that touches the relay.
     */
    private void pullEnergyFromAdjacentSources(ServerLevel serverLevel, long gameTime) {
        for (Direction direction : Direction.values()) {
            int remaining = remainingRechargeThisTick(gameTime);
            if (remaining <= 0) {
                return;
            }

            BlockPos sourcePos = worldPosition.relative(direction);
            if (!serverLevel.hasChunkAt(sourcePos)) {
                continue;
            }

            EnergyHandler source = serverLevel.getCapability(
                    Capabilities.Energy.BLOCK,
                    sourcePos,
                    direction.getOpposite()
            );
            if (source != null && source.getAmountAsLong() > 0L) {
                pullEnergyFrom(source, remaining, gameTime);
            }
        }
    }

    private void updateActiveState(ServerLevel serverLevel, long gameTime) {
        // The active test checks the sentinel first because gameTime minus Long.MIN_VALUE would
        // overflow; with a grace of G ticks, a payment at tick t keeps the relay active up to tick
        // t + G.
        BlockState state = getBlockState();
        // The relay stays active for a short grace period after the last paid link.
        boolean active = lastPaidHeartbeat != Long.MIN_VALUE
                && gameTime - lastPaidHeartbeat <= ArcaneRangeRelayTuning.HEARTBEAT_GRACE_TICKS;
        if (state.getValue(ArcaneRangeRelayBlock.ACTIVE) == active) {
            return;
        }

        serverLevel.setBlock(
                worldPosition,
                state.setValue(ArcaneRangeRelayBlock.ACTIVE, active),
                Block.UPDATE_ALL
        );
    }

    /**
     * A blank or malformed relay id gets a fresh random one and a blank owner loads as null.
     * Stored energy is clamped to 0..capacity, and the per-tick counters and heartbeat restart as
     * if no payment had been made.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        relayId = parseUuid(input.getStringOr(RELAY_ID_KEY, ""), UUID.randomUUID());
        owner = parseUuid(input.getStringOr(OWNER_KEY, ""), null);
        energy.set(Math.max(
                0,
                Math.min(
                        ArcaneRangeRelayTuning.RELAY_BATTERY_CAPACITY,
                        input.getIntOr(ENERGY_KEY, 0)
                )
        ));
        energyAccountingTick = Long.MIN_VALUE;
        rechargeThisTick = 0;
        consumptionThisTick = 0;
        lastPaidHeartbeat = Long.MIN_VALUE;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString(RELAY_ID_KEY, relayId.toString());
        // No owner is saved as an empty string, which parseUuid maps back to null.
        output.putString(OWNER_KEY, owner == null ? "" : owner.toString());
        output.putInt(ENERGY_KEY, storedEnergy());
    }

    /**
     * Blank or unparseable text yields the fallback instead of throwing.
     */
    @Nullable
    private static UUID parseUuid(String value, @Nullable UUID fallback) {
        try {
            return value.isBlank() ? fallback : UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Outcome of bind; each result maps to a message key made of a shared prefix and its suffix,
     * so SUCCESS gives a key ending in ".linked".
     */
    public enum BindingResult {
        SUCCESS("linked"),
        INVALID_ITEM("invalid_item"),
        NOT_OWNER("not_owner"),
        REQUIRES_SNEAK("requires_sneak");

        private final String translationSuffix;

        BindingResult(String translationSuffix) {
            this.translationSuffix = translationSuffix;
        }

        public boolean success() {
            return this == SUCCESS;
        }

        public String translationKey() {
            return "message.arcane_realms_industrialized.arcane_range_relay."
                    + translationSuffix;
        }
    }
}
