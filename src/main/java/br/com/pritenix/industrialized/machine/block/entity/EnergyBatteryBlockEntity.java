/*
 * Implements a block entity that turns mana into stored energy and hands that energy to
 * neighbouring blocks. The static serverTick drives it on the server each tick: it registers the
 * battery as an arcane endpoint, pushes energy out, advances the particle animation and counts
 * down any cooldown. On each mana interval it then runs one conversion and moves the overclock
 * state forward. The stored energy lives in one SimpleEnergyHandler, which outside code reaches
 * only through sided views that apply each face's connection mode. BatteryData reads live fields
 * for the menu, and handleButton applies the menu's button presses.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.PlayerManaSnapshot;
import br.com.pritenix.industrialized.machine.EnergyBatteryTuning;
import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineOverclockTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.MachineSideConfiguration;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.EnergyBatteryBlock;
import br.com.pritenix.industrialized.machine.menu.EnergyBatteryMenu;
import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Energy battery: turns its owner's mana (or, with the ambient absorption specialization, ambient
 * mana) into stored energy and pushes it out through its output faces. Its container holds only
 * the three module slots: two generic (acceleration, efficiency) and one specialization.
 */
public final class EnergyBatteryBlockEntity extends BaseContainerBlockEntity implements NeoForgeArcaneEndpoint {
    /**
     * Container slot indices. The two generic module slots are counted for acceleration and
     * efficiency, and the last slot is read only for the specialization type.
     */
    public static final int SLOT_FIRST_MODULE = 0;
    public static final int SLOT_SECOND_MODULE = 1;
    public static final int SLOT_SPECIALIZATION = 2;
    public static final int SLOT_COUNT = 3;

    /**
     * Indices into the ContainerData the menu reads. The side-mode block starts at 8, and the slot
     * for relative face ordinal n is 8 + n.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_ABSORPTION_RATE = 2;
    public static final int DATA_OVERCLOCK = 3;
    public static final int DATA_COOLDOWN = 4;
    public static final int DATA_RADIUS = 5;
    public static final int DATA_MAX_RADIUS = 6;
    public static final int DATA_ABSORBING = 7;
    public static final int DATA_ENERGY_SIDE_START = 8;
    public static final int DATA_PARTICLES = 14;
    public static final int DATA_COOLDOWN_TOTAL = 15;
    /** Energy made from one mana with the installed efficiency modules. */
    public static final int DATA_FE_PER_MANA = 16;
    /** 1 while the ambient absorption specialization is installed. */
    public static final int DATA_AMBIENT = 17;
    /** Ticks of the current ambient overclock active phase (0 to 1200). */
    public static final int DATA_AMBIENT_ACTIVE_TICKS = 18;
    /** Must equal the menu's 19. */
    public static final int DATA_COUNT = 19;

    /**
     * Keys for the saved data. Renaming one leaves older saves without that value, so loading
     * falls back to its default.
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String OWNER_KEY = "Owner";
    private static final String ABSORBING_KEY = "AbsorbingMana";
    private static final String ABSORPTION_PARTICLES_KEY = "ManaAbsorptionParticles";
    private static final String RADIUS_KEY = "Radius";
    private static final String OVERCLOCK_KEY = "OverclockEnabled";
    private static final String OVERCLOCK_WORK_TICKS_KEY = "OverclockWorkTicks";
    private static final String COOLDOWN_TICKS_KEY = "CooldownTicks";
    private static final String COOLDOWN_TOTAL_KEY = "CooldownTotal";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    /**
     * Length in ticks of one absorption particle flight, from the player to the battery.
     */
    private static final int MANA_PARTICLE_DURATION_TICKS = 8;
    private static final DustParticleOptions MANA_PARTICLE_OUTER = new DustParticleOptions(0x9E2EEB, 0.82F);
    private static final DustParticleOptions MANA_PARTICLE_CORE = new DustParticleOptions(0x33EBF5, 0.58F);

    /**
     * The module stacks. This list is replaced wholesale on load and by setItems, so nothing
     * should keep a reference to an old list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Energy connection modes are stored per face relative to the block's FACING, so rotating the
     * block carries the configuration with it.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * One lazily created view per world direction. The views hold no mode of their own and look up
     * the side configuration on every call.
     */
    private final Map<Direction, EnergyHandler> sideViews = new EnumMap<>(Direction.class);
    /**
     * The energy store, built with the capacity and the per-operation insert and extract limits.
     * Every committed change, including each tick's push to neighbours, marks the entity dirty and
     * sends a client update.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            EnergyBatteryTuning.CAPACITY,
            EnergyBatteryTuning.MAX_EXTERNAL_TRANSFER,
            EnergyBatteryTuning.MAX_EXTERNAL_TRANSFER) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            changedAndSync();
        }
    };
    /**
     * Single instance handed to every menu. Its values are computed from this entity's fields each
     * time they are read.
     */
    private final ContainerData data = new BatteryData();

    /**
     * Set once, by the first assignOwner call. While it is set, only this player can press the
     * menu buttons, and owner-mana conversion draws only from this player.
     */
    @Nullable private UUID owner;
    private boolean absorbingMana;
    private boolean manaAbsorptionParticles = true;
    private boolean overclockEnabled;
    /**
     * Ticks of successful conversion counted while overclock is on. It sizes the normal cooldown,
     * and in ambient mode it measures the active phase.
     */
    private int overclockWorkTicks;
    /**
     * Remaining cooldown or rest ticks. Any value above zero stops conversion in serverTick and
     * keeps the block inactive.
     */
    private int cooldownTicks;
    /**
     * Length of the current cooldown, kept so the menu can show progress. It returns to 0 when the
     * countdown ends.
     */
    private int cooldownTotal;
    private int radius = EnergyBatteryTuning.BASE_RADIUS;
    /**
     * Animation state for the current particle flight. None of these three fields is saved, so a
     * reload drops a flight that is in progress.
     */
    @Nullable private Vec3 manaParticleSource;
    private int manaParticleAge;
    private double manaParticleStrength;

    public EnergyBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ENERGY_BATTERY.get(), pos, state);
    }

    /**
     * Runs on the server ticker. On a client level it returns at once, because every step below
     * changes server state or sends particles.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EnergyBatteryBlockEntity battery) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Registration runs on every tick before any early return, so the index also sees the
        // battery while it is cooling down.
        ArcaneEndpointIndex.register(serverLevel, battery);
        battery.pushEnergy(serverLevel);
        battery.tickManaAbsorptionParticles(serverLevel);

        // While a cooldown or ambient rest is running, only the countdown happens, and no
        // conversion is tried until it reaches zero.
        if (battery.cooldownTicks > 0) {
            battery.cooldownTicks--;
            if (battery.cooldownTicks == 0) {
                battery.cooldownTotal = 0;
            }
            battery.setChanged();
            battery.updateActiveState();
            return;
        }

        // Conversion runs only on game ticks that divide evenly by the interval. With an interval
        // of 20, a battery would try at game time 20, 40, 60 and so on, wherever it sits.
        if (serverLevel.getGameTime() % EnergyBatteryTuning.MANA_INTERVAL_TICKS != 0L) {
            return;
        }
        // Clamps the radius before it is used as the owner's range.
        battery.clampConfiguration();
        boolean ambient = battery.ambientAbsorption();
        // Conversion is attempted only while absorbing is enabled. When it is off, `converted` is
        // false and a running overclock enters cooldown. With ambient absorption the mana comes
        // from the surroundings instead of the owner.
        boolean converted = battery.absorbingMana
                && (ambient ? battery.convertAmbientMana() : battery.convertOwnerMana(serverLevel));
        if (battery.overclockEnabled) {
            if (converted) {
                battery.overclockWorkTicks += EnergyBatteryTuning.MANA_INTERVAL_TICKS;
                // Ambient overclock runs in fixed phases: 60 s active, then 60 s resting.
                if (ambient && battery.overclockWorkTicks >= EnergyBatteryTuning.AMBIENT_OVERCLOCK_ACTIVE_TICKS) {
                    battery.startAmbientRest();
                }
            } else if (!ambient || !battery.absorbingMana) {
                // A failed or idle interval ends the overclock run, and the cooldown is sized from
                // the work done so far. An ambient interval that made nothing (a full battery)
                // only pauses the active phase.
                battery.startOverclockCooldown();
            }
        }
        // Refreshes the ACTIVE property after every interval, so a battery that has filled or lost
        // its owner shows as inactive.
        battery.updateActiveState();
    }

    /**
     * Keeps the first owner. Later calls, even by other players, change nothing and send no
     * update.
     */
    public void assignOwner(ServerPlayer player) {
        if (this.owner == null) {
            this.owner = player.getUUID();
            changedAndSync();
        }
    }

    /**
     * The battery exposes energy only; item automation never reaches its module slots.
     * A null direction gets a fresh view that always allows both input and output and ignores the
     * side configuration. Sided views are cached once per world direction and read the current
     * mode on every call.
     */
    @Nullable
    public EnergyHandler energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedView(null, MachineConnectionMode.BOTH);
        }
        // computeIfAbsent builds a view only the first time a direction is asked for. After that
        // the same view object is returned, so capability callers can hold on to it.
        return sideViews.computeIfAbsent(direction, side -> new SidedView(side, null));
    }

    /**
     * Converts the world side to a face relative to the block's current FACING before it reads the
     * stored mode.
     */
    private MachineConnectionMode sideMode(Direction worldSide) {
        Direction front = this.getBlockState().getValue(EnergyBatteryBlock.FACING);
        return sides.energy(front, worldSide);
    }

    /**
     * Draws the owner's mana only while the owner is online, in this level, within radius blocks
     * (compared as squared distances) and the battery has free space. Mana is spent in whole
     * tenths, and if none of the generated energy fits, the mana is given back.
     */
    private boolean convertOwnerMana(ServerLevel serverLevel) {
        ServerPlayer player = owner == null ? null : serverLevel.getServer().getPlayerList().getPlayer(owner);
        if (player == null
                || player.level() != serverLevel
                || player.blockPosition().distSqr(worldPosition) > (double) radius * radius
                || storedEnergy() >= currentCapacity()) {
            return false;
        }
        PlayerManaSnapshot mana = PriteNixApi.playerManaSnapshot(player);
        double maximumMana = EnergyBatteryTuning.maximumManaPerInterval(overclockEnabled,
                installedModuleCount(MachineModuleType.ACCELERATION));
        // A reserve of DEFAULT_RESERVE_PERCENT of the player's maximum mana is never drawn. With a
        // maximum of 200, current mana of 50 and a reserve of 10 percent, at most 30 mana can be
        // converted.
        double reserve = mana.maximum() * EnergyBatteryTuning.DEFAULT_RESERVE_PERCENT / 100.0;
        double manaToConvert = Math.min(maximumMana, Math.max(0.0D, mana.current() - reserve));
        int ratio = fePerMana();
        // Limits the draw to what fits. With 25 FE free and 10 FE per mana, at most 2.5 mana is
        // taken.
        manaToConvert = Math.min(manaToConvert, (double) (currentCapacity() - storedEnergy()) / ratio);
        // Rounding to tenths can go either way. With 3 FE per mana and 2 FE free, 0.667 mana
        // becomes 0.7 and floor(2.1) gives 2 FE. With only 1 FE free, 0.333 becomes 0.3 and
        // floor(0.9) gives 0 FE, so nothing is drawn.
        long manaTenths = Math.max(0L, Math.round(manaToConvert * 10.0D));
        if (manaTenths <= 0L) {
            return false;
        }
        // From here the mana amount is a whole number of tenths, so the amount consumed and the
        // amount restored match exactly.
        manaToConvert = manaTenths / 10.0D;
        int generated = (int) Math.floor(manaToConvert * ratio);
        // Mana is consumed only after a positive yield is known. The energy insert comes second,
        // so the refund below covers the case where the buffer takes nothing.
        if (generated <= 0 || !PriteNixApi.tryConsumePlayerMana(player, manaToConvert)) {
            return false;
        }
        int inserted = insertInternal(generated);
        if (inserted <= 0) {
            PriteNixApi.restorePlayerMana(player, manaToConvert);
            return false;
        }
        // Particle strength scales with the mana actually turned into energy. If only half the
        // generated energy fit, half the drawn mana counts toward the effect.
        beginManaAbsorptionParticles(player, manaToConvert * inserted / generated);
        changedAndSync();
        return true;
    }

    /**
     * Ambient absorption needs no owner: it draws up to half the direct-draw cap from the
     * surroundings each interval, in the same tenths of mana, limited by the free space.
     */
    private boolean convertAmbientMana() {
        // Unlike the owner path, this needs no player and consumes nothing. It also never starts
        // the absorption particles.
        if (storedEnergy() >= currentCapacity()) {
            return false;
        }
        int ratio = fePerMana();
        double manaToConvert = Math.min(
                EnergyBatteryTuning.ambientMaximumManaPerInterval(overclockEnabled,
                        installedModuleCount(MachineModuleType.ACCELERATION)),
                (double) (currentCapacity() - storedEnergy()) / ratio);
        long manaTenths = Math.max(0L, Math.round(manaToConvert * 10.0D));
        if (manaTenths <= 0L) {
            return false;
        }
        // The same tenths rounding as the owner path. The energy comes from the rounded mana
        // amount, not from the raw limit.
        int generated = (int) Math.floor(manaTenths / 10.0D * ratio);
        if (generated <= 0) {
            return false;
        }
        return insertInternal(generated) > 0;
    }

    /**
     * Does nothing but reset the animation state when particles are turned off. Otherwise it
     * restarts the flight from the player's position.
     */
    private void beginManaAbsorptionParticles(ServerPlayer player, double convertedMana) {
        if (!manaAbsorptionParticles) {
            manaParticleSource = null;
            manaParticleAge = 0;
            manaParticleStrength = 0.0D;
            return;
        }
        // The flight starts at 0.62 of the player's bounding-box height, around chest level.
        manaParticleSource = new Vec3(player.getX(), player.getY() + player.getBbHeight() * 0.62D, player.getZ());
        manaParticleAge = 0;
        // Strength is the converted mana as a fraction of the direct-draw cap, kept between 0.25
        // and 1, so small draws still show a visible trail.
        manaParticleStrength = Math.max(0.25D, Math.min(1.0D,
                convertedMana / EnergyBatteryTuning.maximumManaPerInterval(overclockEnabled,
                        installedModuleCount(MachineModuleType.ACCELERATION))));
    }

    /**
     * Sends one step of the flight per tick until MANA_PARTICLE_DURATION_TICKS steps are done.
     * Clearing the source ends the flight.
     */
    private void tickManaAbsorptionParticles(ServerLevel serverLevel) {
        if (!manaAbsorptionParticles) {
            manaParticleSource = null;
            manaParticleAge = 0;
            manaParticleStrength = 0.0D;
            return;
        }
        if (manaParticleSource == null || manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            manaParticleSource = null;
            return;
        }

        Vec3 target = Vec3.atCenterOf(worldPosition).add(0.0D, 0.08D, 0.0D);
        Vec3 path = target.subtract(manaParticleSource);
        // Progress runs from 1/8 to 1 over the eight ticks. At age 3, progress is 0.5, the
        // envelope peaks at 1, and the particle is lifted by 0.18 + 0.08 times the strength.
        double progress = (manaParticleAge + 1.0D) / MANA_PARTICLE_DURATION_TICKS;
        // The envelope is zero at both ends of the path, so the lift and the sideways weave fade
        // out as the particle reaches the target.
        double envelope = Math.sin(Math.PI * progress);
        // A horizontal vector at right angles to the path. It is normalized only when it has
        // length, because a straight vertical path gives a zero vector and the weave then adds
        // nothing.
        Vec3 perpendicular = new Vec3(-path.z, 0.0D, path.x);
        if (perpendicular.lengthSqr() > 1.0e-6D) {
            perpendicular = perpendicular.normalize();
        }
        // The sideways weave goes through one and a half sine cycles over the flight and is
        // shifted by game time, so flights started on different ticks do not look the same.
        double weave = Math.sin(progress * Math.PI * 3.0D + serverLevel.getGameTime() * 0.42D)
                * 0.09D * envelope;
        Vec3 particlePosition = manaParticleSource.lerp(target, progress)
                .add(perpendicular.scale(weave))
                .add(0.0D, envelope * (0.18D + 0.08D * manaParticleStrength), 0.0D);
        serverLevel.sendParticles(MANA_PARTICLE_OUTER, particlePosition.x, particlePosition.y, particlePosition.z,
                manaParticleStrength >= 0.65D ? 3 : 2, 0.025D, 0.025D, 0.025D, 0.0D);
        // Core particles appear only on even ages (0, 2, 4 and 6), which thins the inner trail.
        if ((manaParticleAge & 1) == 0) {
            serverLevel.sendParticles(MANA_PARTICLE_CORE, particlePosition.x, particlePosition.y, particlePosition.z,
                    1, 0.012D, 0.012D, 0.012D, 0.0D);
        }
        // A one-time burst at the source marks where the mana left the player.
        if (manaParticleAge == 0) {
            serverLevel.sendParticles(ParticleTypes.WITCH,
                    manaParticleSource.x, manaParticleSource.y, manaParticleSource.z,
                    4, 0.18D, 0.28D, 0.18D, 0.01D);
        }

        manaParticleAge++;
        // After the last step, a spark burst at the battery ends the flight.
        if (manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    target.x, target.y, target.z,
                    5, 0.16D, 0.16D, 0.16D, 0.02D);
            manaParticleSource = null;
        }
    }

    private void pushEnergy(ServerLevel serverLevel) {
        // One budget of at most MAX_EXTERNAL_TRANSFER per tick is shared by all six sides. They
        // are tried in Direction.values() order, so earlier directions are served first when there
        // is not enough for all.
        int remaining = Math.min(EnergyBatteryTuning.MAX_EXTERNAL_TRANSFER, storedEnergy());
        for (Direction direction : Direction.values()) {
            if (remaining <= 0) {
                return;
            }
            if (!sideMode(direction).allowsOutput()) {
                continue;
            }
            BlockPos targetPos = worldPosition.relative(direction);
            // Skips neighbours whose chunk is not loaded, so pushing never reaches into unloaded
            // terrain.
            if (!serverLevel.hasChunkAt(targetPos)) {
                continue;
            }
            // Asks the neighbour for its handler on the face that touches this battery.
            EnergyHandler target = serverLevel.getCapability(Capabilities.Energy.BLOCK, targetPos, direction.getOpposite());
            if (target == null) {
                continue;
            }
            // The move goes through the sided view, so the side's output mode and the storage's
            // extract limit both apply. Each side's move commits on its own.
            try (Transaction transaction = Transaction.openRoot()) {
                int moved = EnergyHandlerUtil.move(energyFor(direction), target, remaining, transaction);
                if (moved > 0) {
                    transaction.commit();
                    remaining -= moved;
                }
            }
        }
    }

    /**
     * The transaction is committed only when something was inserted. A commit triggers
     * `onEnergyChanged` and a client sync. Generated energy is not bound by the per-operation
     * transfer limit: with modules one interval can make more than 2,000, so it goes in as
     * several inserts within one transaction, stopping when the buffer is full.
     */
    private int insertInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = 0;
            while (inserted < amount) {
                int step = energy.insert(amount - inserted, transaction);
                if (step <= 0) {
                    break;
                }
                inserted += step;
            }
            if (inserted > 0) {
                transaction.commit();
            }
            return inserted;
        }
    }

    /**
     * Capacity is a fixed constant. The clamps, the free-space limits, the menu and the render
     * fraction all read it through this method.
     */
    private int currentCapacity() {
        return EnergyBatteryTuning.CAPACITY;
    }

    private int storedEnergy() {
        return energy.getAmountAsInt();
    }

    /**
     * Counts only the two generic slots. A module in the specialization slot never adds
     * acceleration or efficiency.
     */
    private int installedModuleCount(MachineModuleType type) {
        return MachineModuleInventoryRules.installedCount(this, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE, type);
    }

    /**
     * Ambient mode depends only on the item type in the specialization slot. Removing the module
     * switches the next interval back to owner mana.
     */
    private boolean ambientAbsorption() {
        ItemStack specialization = items.get(SLOT_SPECIALIZATION);
        return specialization.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.AMBIENT_ABSORPTION;
    }

    private int fePerMana() {
        return EnergyBatteryTuning.fePerMana(installedModuleCount(MachineModuleType.EFFICIENCY));
    }

    /** Energy per tick at the current mode, overclock and modules, as the menu shows it. */
    private int generationPerTick() {
        int acceleration = installedModuleCount(MachineModuleType.ACCELERATION);
        int efficiency = installedModuleCount(MachineModuleType.EFFICIENCY);
        return ambientAbsorption()
                ? EnergyBatteryTuning.ambientEnergyPerTick(overclockEnabled, acceleration, efficiency)
                : EnergyBatteryTuning.energyPerTick(overclockEnabled, acceleration, efficiency);
    }

    /**
     * Returns the fill level between 0 and 1 for rendering. A capacity of zero or less gives 0
     * instead of a division by zero.
     */
    public float energyFractionForRender() {
        int capacity = currentCapacity();
        if (capacity <= 0) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, (float) storedEnergy() / capacity));
    }

    /**
     * Keeps the radius between 1 and BASE_RADIUS, whatever value was saved or set.
     */
    private void clampConfiguration() {
        radius = Math.max(1, Math.min(radius, EnergyBatteryTuning.BASE_RADIUS));
    }

    private void updateActiveState() {
        BlockState state = getBlockState();
        // Active means absorbing is on, no cooldown or rest is running and there is free space. It
        // is independent of whether the owner is in range.
        boolean active = absorbingMana && cooldownTicks <= 0 && storedEnergy() < currentCapacity();
        // The block state is written only when the flag changes, which avoids a block update on
        // every call.
        if (state.getValue(EnergyBatteryBlock.ACTIVE) != active && level != null) {
            level.setBlock(worldPosition, state.setValue(EnergyBatteryBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * The ordinal is a relative face index. Buttons 10 to 15 arrive here as 0 to 5.
     */
    private void cycleSide(int ordinal) {
        sides.cycleEnergy(MachineRelativeFace.values()[ordinal]);
        changedAndSync();
    }

    /**
     * On the server, sendBlockUpdated makes clients receive the update packet built from
     * getUpdatePacket. On a client, only the dirty flag is set.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * A cooldown starts only if overclock is on and some work has been counted. The cooldown
     * length comes from the work done. In every case the work counter is cleared.
     */
    private void startOverclockCooldown() {
        if (overclockEnabled && overclockWorkTicks > 0) {
            cooldownTotal = MachineOverclockTuning.cooldownTicks(overclockWorkTicks);
            cooldownTicks = cooldownTotal;
            overclockWorkTicks = 0;
            setChanged();
        } else {
            overclockWorkTicks = 0;
        }
    }

    /**
     * Ends an ambient active phase: the battery rests for the fixed rest time while overclock
     * stays on, and the next active phase starts when the rest is over.
     */
    private void startAmbientRest() {
        cooldownTotal = EnergyBatteryTuning.AMBIENT_OVERCLOCK_REST_TICKS;
        cooldownTicks = cooldownTotal;
        overclockWorkTicks = 0;
        setChanged();
    }

    /**
     * Applies one menu button. It returns false, with no changes and no sync, when a non-owner
     * presses it or the id is unknown. An unowned battery accepts any player.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (owner != null && !owner.equals(player.getUUID())) {
            return false;
        }
        // 16 sets every energy face to disabled, 3 toggles absorbing, 7 toggles particles, 6
        // toggles overclock, 4 and 5 step the radius, and 10 to 15 cycle a face.
        if (buttonId == 16) {
            sides.disableAllEnergy();
        } else if (buttonId == 3) {
            absorbingMana = !absorbingMana;
            // Turning absorbing off ends an overclock run at once, with a cooldown sized from the
            // work so far.
            if (!absorbingMana) {
                startOverclockCooldown();
            }
        } else if (buttonId == 7) {
            manaAbsorptionParticles = !manaAbsorptionParticles;
            if (!manaAbsorptionParticles) {
                manaParticleSource = null;
                manaParticleAge = 0;
                manaParticleStrength = 0.0D;
            }
        } else if (buttonId == 6) {
            // Overclock cannot be turned back on while a cooldown is running. It can always be
            // turned off.
            if (cooldownTicks > 0 && !overclockEnabled) {
                return false;
            }
            // Turning overclock off starts the cooldown first, while overclockEnabled is still
            // true, because startOverclockCooldown checks that flag.
            if (overclockEnabled) {
                startOverclockCooldown();
            }
            overclockEnabled = !overclockEnabled;
        } else if (buttonId == 4) {
            radius = Math.max(1, radius - 1);
        } else if (buttonId == 5) {
            radius = Math.min(EnergyBatteryTuning.BASE_RADIUS, radius + 1);
        } else if (buttonId >= 10 && buttonId < 16) {
            cycleSide(buttonId - 10);
            // Returns straight away because cycleSide has already synced.
            return true;
        } else {
            return false;
        }
        changedAndSync();
        return true;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Starts from an empty list so module slots missing from the saved data end up empty.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // The saved energy is read as a long and clamped to [0, CAPACITY] before it is narrowed to
        // int.
        energy.set((int) Math.max(0L, Math.min(EnergyBatteryTuning.CAPACITY, input.getLongOr(ENERGY_KEY, 0L))));
        String ownerValue = input.getStringOr(OWNER_KEY, "");
        try {
            // A blank or malformed owner string leaves the battery unowned instead of failing the
            // load.
            owner = ownerValue.isBlank() ? null : UUID.fromString(ownerValue);
        } catch (IllegalArgumentException ignored) {
            owner = null;
        }
        absorbingMana = input.getBooleanOr(ABSORBING_KEY, false);
        manaAbsorptionParticles = input.getBooleanOr(ABSORPTION_PARTICLES_KEY, true);
        radius = input.getIntOr(RADIUS_KEY, EnergyBatteryTuning.BASE_RADIUS);
        overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        // The total is never below the remaining ticks, so the menu's cooldown progress stays at
        // or below 1.
        cooldownTotal = Math.max(cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, cooldownTicks));
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // Faces with no saved entry default to BOTH.
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), MachineConnectionMode.BOTH.ordinal())));
        }
        // Clamping after load brings a saved radius outside [1, BASE_RADIUS] back into range.
        clampConfiguration();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putLong(ENERGY_KEY, storedEnergy());
        // An unowned battery is saved as an empty string, which load reads back as null.
        output.putString(OWNER_KEY, owner == null ? "" : owner.toString());
        output.putBoolean(ABSORBING_KEY, absorbingMana);
        output.putBoolean(ABSORPTION_PARTICLES_KEY, manaAbsorptionParticles);
        output.putInt(RADIUS_KEY, radius);
        output.putBoolean(OVERCLOCK_KEY, overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, cooldownTotal);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // Saves each face mode under its relative face ordinal, which matches the keys load
            // reads.
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full custom data, including energy, items and side modes, so the
        // block renderer can read the energy level.
        return this.saveCustomOnly(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms_industrialized.energy_battery");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        // The menu gets the live BatteryData and a level access bound to this position.
        return new EnergyBatteryMenu(containerId, playerInventory, this, data,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Every slot is a module slot and follows the shared module rules for the battery.
        return MachineModuleInventoryRules.canPlace(this, slot, SLOT_FIRST_MODULE, SLOT_SECOND_MODULE,
                SLOT_SPECIALIZATION, MachineModuleTarget.ENERGY_BATTERY, stack);
    }

    @Override public BlockPos arcaneEndpointPosition() { return worldPosition; }
    /**
     * The endpoint counts as unloaded once the block entity is removed or its chunk is not loaded.
     */
    @Override public boolean isArcaneEndpointLoaded() { return level != null && level.hasChunkAt(worldPosition) && !isRemoved(); }
    @Override public ArcaneEndpointType arcaneEndpointType() { return ArcaneEndpointType.ENERGY_BATTERY; }
    @Override public Direction arcaneWorldFace(MachineRelativeFace face) { return face.toWorld(this.getBlockState().getValue(EnergyBatteryBlock.FACING)); }
    /**
     * Arcane energy goes through the same sided views as capabilities, so face modes apply here
     * too.
     */
    @Override public EnergyHandler arcaneEnergy(MachineRelativeFace face) { return energyFor(arcaneWorldFace(face)); }
    /**
     * Returning null from both item handlers means the battery offers no item endpoints.
     */
    @Override @Nullable public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) { return null; }
    @Override @Nullable public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) { return null; }

    /**
     * Energy handler that checks one face's connection mode before each transfer. The amount and
     * capacity it reports are the same in every mode.
     */
    private final class SidedView implements EnergyHandler {
        @Nullable private final Direction worldSide;
        @Nullable private final MachineConnectionMode fixedMode;

        private SidedView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            // With a fixed mode, as for the null-direction view, the side configuration is never
            // read.
            return fixedMode != null ? fixedMode : sideMode(worldSide);
        }

        @Override
        public int insert(int maxAmount, TransactionContext transaction) {
            if (!mode().allowsInput()) {
                return 0;
            }
            // Insertion is capped at the free space before it reaches the store. The store's own
            // per-operation limit still applies on top of that.
            return energy.insert(Math.min(maxAmount, Math.max(0, currentCapacity() - storedEnergy())), transaction);
        }

        @Override
        public int extract(int maxAmount, TransactionContext transaction) {
            // Extraction is bounded only by the mode and the store's limits. pushEnergy relies on
            // this when it moves energy through these views.
            return mode().allowsOutput() ? energy.extract(maxAmount, transaction) : 0;
        }

        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return currentCapacity();
        }
    }

    /**
     * Read-only bridge to the menu. Each index computes its value from the battery's fields when
     * it is read.
     */
    private final class BatteryData implements ContainerData {
        @Override
        public int get(int index) {
            if (index == DATA_ENERGY) {
                return storedEnergy();
            }
            if (index == DATA_CAPACITY) {
                return currentCapacity();
            }
            if (index == DATA_ABSORPTION_RATE) {
                return generationPerTick();
            }
            if (index == DATA_OVERCLOCK) {
                return overclockEnabled ? 1 : 0;
            }
            if (index == DATA_COOLDOWN) {
                return cooldownTicks;
            }
            if (index == DATA_COOLDOWN_TOTAL) {
                return cooldownTotal;
            }
            if (index == DATA_RADIUS) {
                return radius;
            }
            if (index == DATA_MAX_RADIUS) {
                return EnergyBatteryTuning.BASE_RADIUS;
            }
            if (index == DATA_ABSORBING) {
                return absorbingMana ? 1 : 0;
            }
            // Indices from 8 upward return the mode ordinal of the matching relative face, for as
            // many faces as MachineRelativeFace declares.
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ENERGY_SIDE_START + MachineRelativeFace.values().length) {
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index == DATA_PARTICLES) {
                return manaAbsorptionParticles ? 1 : 0;
            }
            if (index == DATA_FE_PER_MANA) {
                return fePerMana();
            }
            if (index == DATA_AMBIENT) {
                return ambientAbsorption() ? 1 : 0;
            }
            if (index == DATA_AMBIENT_ACTIVE_TICKS) {
                // Only the ambient mode shows the active phase; work ticks are counted the same way.
                return ambientAbsorption() ? overclockWorkTicks : 0;
            }
            // Any index that is not handled reads as 0.
            return 0;
        }

        /**
         * Writes are ignored, because every value is derived from the battery's own fields.
         */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
