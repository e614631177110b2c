package br.com.pritenix.industrialized.fabric.block.entity;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.PlayerManaAccess;
import br.com.pritenix.api.PlayerManaSnapshot;
import br.com.pritenix.industrialized.common.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.common.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.fabric.block.EnergyBatteryBlock;
import br.com.pritenix.industrialized.fabric.machine.FabricArcaneEndpoint;
import br.com.pritenix.industrialized.fabric.menu.EnergyBatteryMenu;
import br.com.pritenix.industrialized.fabric.registry.IndustrializedBlockEntities;
import br.com.pritenix.industrialized.machine.EnergyBatteryTuning;
import br.com.pritenix.industrialized.machine.MachineOverclockTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;
import team.reborn.energy.api.EnergyStorageUtil;
import team.reborn.energy.api.base.SimpleEnergyStorage;

public final class EnergyBatteryBlockEntity extends BlockEntity implements MenuProvider, FabricArcaneEndpoint {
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
    public static final int DATA_COUNT = 16;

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
    private static final int MANA_PARTICLE_DURATION_TICKS = 8;
    private static final DustParticleOptions MANA_PARTICLE_OUTER = new DustParticleOptions(0x9E2EEB, 0.82F);
    private static final DustParticleOptions MANA_PARTICLE_CORE = new DustParticleOptions(0x33EBF5, 0.58F);

    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    private final Map<Direction, EnergyStorage> sideViews = new EnumMap<>(Direction.class);
    /**
     * Capacity is 100,000, with at most 2,000 inserted and 2,000 extracted per operation. Every
     * committed change marks the block dirty and syncs it to clients.
     */
    private final SimpleEnergyStorage energy = new SimpleEnergyStorage(100_000L, 2_000L, 2_000L) {
        @Override
        protected void onFinalCommit() {
            changedAndSync();
        }
    };
    private final ContainerData data = new BatteryData();

    @Nullable private UUID owner;
    private boolean absorbingMana;
    private boolean manaAbsorptionParticles = true;
    private boolean overclockEnabled;
    private int overclockWorkTicks;
    private int cooldownTicks;
    private int cooldownTotal;
    private int radius = 8;
    @Nullable private Vec3 manaParticleSource;
    private int manaParticleAge;
    private double manaParticleStrength;

    public EnergyBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(IndustrializedBlockEntities.ENERGY_BATTERY, pos, state);
    }

    /**
     * This runs every tick. Energy pushing and the particle trail advance each tick, while mana
     * conversion runs only once every 10 game ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EnergyBatteryBlockEntity battery) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Registration runs each tick, so the endpoint stays in the index for as long as the
        // battery ticks.
        ArcaneEndpointIndex.register(serverLevel, battery);
        battery.pushEnergy(serverLevel);
        battery.tickManaAbsorptionParticles(serverLevel);

        // During cooldown the battery skips mana absorption entirely. The total is cleared when
        // the count reaches zero, so the menu shows no cooldown bar afterwards.
        if (battery.cooldownTicks > 0) {
            battery.cooldownTicks--;
            if (battery.cooldownTicks == 0) {
                battery.cooldownTotal = 0;
            }
            battery.setChanged();
            battery.updateActiveState();
            return;
        }

        if (serverLevel.getGameTime() % 10L != 0L) {
            return;
        }
        battery.clampConfiguration();
        // Conversion is attempted only while absorbing is enabled. When it is off, `converted` is
        // false and a running overclock enters cooldown.
        boolean converted = battery.absorbingMana && battery.convertOwnerMana(serverLevel);
        if (battery.overclockEnabled) {
            if (converted) {
                // Each successful conversion adds 10 work ticks, one full interval, to the total
                // that sizes the next cooldown.
                battery.overclockWorkTicks += 10;
            } else {
                // A failed or idle interval ends the overclock run, and the cooldown is sized from
                // the work done so far.
                battery.startOverclockCooldown();
            }
        }
        battery.updateActiveState();
    }

    public void assignOwner(ServerPlayer player) {
        if (this.owner == null) {
            this.owner = player.getUUID();
            changedAndSync();
        }
    }

    /**
     * A null direction gets a fresh view that always allows both input and output and ignores the
     * side configuration. Sided views are cached once per world direction and read the current
     * mode on every call.
     */
    @Nullable
    public EnergyStorage energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedView(null, MachineConnectionMode.BOTH);
        }
        return sideViews.computeIfAbsent(direction, side -> new SidedView(side, null));
    }

    /**
     * The side configuration is stored relative to the block's facing, so rotating the block keeps
     * each face's mode relative to its front.
     */
    private MachineConnectionMode sideMode(Direction worldSide) {
        Direction front = this.getBlockState().getValue(EnergyBatteryBlock.FACING);
        return sides.energy(front, worldSide);
    }

    /**
     * Converts the owner's mana into stored energy. It returns true only when mana was consumed
     * and some energy was kept. The owner must be online, in this level and within the radius, and
     * the battery must not be full.
     */
    private boolean convertOwnerMana(ServerLevel serverLevel) {
        ServerPlayer player = owner == null ? null : serverLevel.getServer().getPlayerList().getPlayer(owner);
        if (player == null
                || player.level() != serverLevel
                || player.blockPosition().distSqr(worldPosition) > (double) radius * radius
                || storedEnergy() >= currentCapacity()) {
            return false;
        }
        PlayerManaAccess manaAccess = PriteNixApi.playerMana();
        PlayerManaSnapshot mana = manaAccess.snapshot(player);
        // The snapshot is taken before this check, but nothing is consumed while passive
        // regeneration is suppressed.
        if (manaAccess.isPassiveRegenerationSuppressed(player)) {
            return false;
        }
        double maximumMana = EnergyBatteryTuning.maximumManaPerInterval(overclockEnabled);
        // A quarter of the player's maximum mana is always left alone. With a maximum of 200 and a
        // current of 120, only 70 is available before the per-interval cap is applied.
        double reserve = mana.maximum() * 25.0 / 100.0;
        double manaToConvert = Math.min(maximumMana, Math.max(0.0D, mana.current() - reserve));
        int ratio = 250;
        // The free space also limits the mana taken: with 1,000 energy of room left and 250 energy
        // per mana, at most 4.0 mana is drawn, so a nearly full battery never takes mana it cannot
        // store.
        manaToConvert = Math.min(manaToConvert, (double) (currentCapacity() - storedEnergy()) / ratio);
        // Mana is handled in tenths so the amount charged to the player matches the energy made.
        // For example, 3.14 mana becomes 31 tenths, so 3.1 mana is consumed and 775 energy is
        // generated. Anything under 0.05 mana rounds to zero and the cycle is skipped.
        long manaTenths = Math.max(0L, Math.round(manaToConvert * 10.0D));
        if (manaTenths <= 0L) {
            return false;
        }
        manaToConvert = manaTenths / 10.0D;
        int generated = (int) Math.floor(manaToConvert * ratio);
        // Mana is consumed only after energy has been computed as positive. If consuming fails, no
        // energy is inserted.
        if (generated <= 0 || !manaAccess.tryConsume(player, manaToConvert)) {
            return false;
        }
        // Insertion runs after consumption, so a failed insert has to give the mana back. The
        // restore below keeps the player whole.
        int inserted = insertInternal(generated);
        if (inserted <= 0) {
            manaAccess.restore(player, manaToConvert);
            return false;
        }
        // Particle strength is scaled by the share actually inserted. If only half of the
        // generated energy fit, it reflects half the mana.
        beginManaAbsorptionParticles(player, manaToConvert * inserted / generated);
        changedAndSync();
        return true;
    }

    private void beginManaAbsorptionParticles(ServerPlayer player, double convertedMana) {
        if (!manaAbsorptionParticles) {
            manaParticleSource = null;
            manaParticleAge = 0;
            manaParticleStrength = 0.0D;
            return;
        }
        // The source point is 62% of the player's height, about chest level.
        manaParticleSource = new Vec3(player.getX(), player.getY() + player.getBbHeight() * 0.62D, player.getZ());
        manaParticleAge = 0;
        // Strength is clamped to the range 0.25 to 1 so that small conversions still show a
        // visible trail.
        manaParticleStrength = Math.max(0.25D, Math.min(1.0D,
                convertedMana / EnergyBatteryTuning.maximumManaPerInterval(overclockEnabled)));
    }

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

        // The trail runs from the player's chest height to just above the block centre over 8
        // ticks. Progress goes 1/8 through 8/8, so the last step lands on the target.
        Vec3 target = Vec3.atCenterOf(worldPosition).add(0.0D, 0.08D, 0.0D);
        Vec3 path = target.subtract(manaParticleSource);
        double progress = (manaParticleAge + 1.0D) / MANA_PARTICLE_DURATION_TICKS;
        // The sine envelope is 0 at both ends and 1 at the midpoint. It fades the side-to-side
        // weave and the upward arc in and out.
        double envelope = Math.sin(Math.PI * progress);
        // This is a horizontal vector at right angles to the path. It is normalised only when it
        // is long enough, so a purely vertical path gives no weave instead of dividing by zero.
        Vec3 perpendicular = new Vec3(-path.z, 0.0D, path.x);
        if (perpendicular.lengthSqr() > 1.0e-6D) {
            perpendicular = perpendicular.normalize();
        }
        double weave = Math.sin(progress * Math.PI * 3.0D + serverLevel.getGameTime() * 0.42D)
                * 0.09D * envelope;
        Vec3 particlePosition = manaParticleSource.lerp(target, progress)
                .add(perpendicular.scale(weave))
                .add(0.0D, envelope * (0.18D + 0.08D * manaParticleStrength), 0.0D);
        serverLevel.sendParticles(MANA_PARTICLE_OUTER, particlePosition.x, particlePosition.y, particlePosition.z,
                manaParticleStrength >= 0.65D ? 3 : 2, 0.025D, 0.025D, 0.025D, 0.0D);
        // Core particles are emitted only on even ages, which is 4 of the 8 steps.
        if ((manaParticleAge & 1) == 0) {
            serverLevel.sendParticles(MANA_PARTICLE_CORE, particlePosition.x, particlePosition.y, particlePosition.z,
                    1, 0.012D, 0.012D, 0.012D, 0.0D);
        }
        if (manaParticleAge == 0) {
            serverLevel.sendParticles(ParticleTypes.WITCH,
                    manaParticleSource.x, manaParticleSource.y, manaParticleSource.z,
                    4, 0.18D, 0.28D, 0.18D, 0.01D);
        }

        manaParticleAge++;
        if (manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    target.x, target.y, target.z,
                    5, 0.16D, 0.16D, 0.16D, 0.02D);
            manaParticleSource = null;
        }
    }

    /**
     * Up to 2,000 energy per tick is shared across all output sides in `Direction` order. Earlier
     * sides can use up the whole budget before later ones get any.
     */
    private void pushEnergy(ServerLevel serverLevel) {
        int remaining = Math.min(2000, storedEnergy());
        for (Direction direction : Direction.values()) {
            if (remaining <= 0) {
                return;
            }
            if (!sideMode(direction).allowsOutput()) {
                continue;
            }
            BlockPos targetPos = worldPosition.relative(direction);
            // Unloaded neighbours are skipped so the lookup does not load chunks.
            if (!serverLevel.hasChunkAt(targetPos)) {
                continue;
            }
            EnergyStorage target = EnergyStorage.SIDED.find(serverLevel, targetPos, direction.getOpposite());
            if (target == null) {
                continue;
            }
            // The move goes through the sided view, so the side's output mode and the storage's
            // extract limit both apply.
            remaining -= (int) EnergyStorageUtil.move(energyFor(direction), target, remaining, null);
        }
    }

    /**
     * The transaction is committed only when something was inserted. A commit triggers
     * `onFinalCommit` and a client sync.
     */
    private int insertInternal(int amount) {
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = energy.insert(amount, transaction);
            if (inserted > 0L) {
                transaction.commit();
            }
            return (int) inserted;
        }
    }

    private int currentCapacity() {
        return 100_000;
    }

    private int storedEnergy() {
        return (int) energy.amount;
    }

    public float energyFractionForRender() {
        int capacity = currentCapacity();
        if (capacity <= 0) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, (float) storedEnergy() / capacity));
    }

    private void clampConfiguration() {
        // Keeps the radius between 1 and 8, the same range that buttons 4 and 5 allow.
        radius = Math.max(1, Math.min(radius, 8));
    }

    private void updateActiveState() {
        BlockState state = getBlockState();
        // The block is active only while absorbing, not cooling down and not full. The block state
        // is written only when this value changes.
        boolean active = absorbingMana && cooldownTicks <= 0 && storedEnergy() < currentCapacity();
        if (state.getValue(EnergyBatteryBlock.ACTIVE) != active && level != null) {
            level.setBlock(worldPosition, state.setValue(EnergyBatteryBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    private void cycleSide(int ordinal) {
        sides.cycleEnergy(MachineRelativeFace.values()[ordinal]);
        changedAndSync();
    }

    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The cooldown is started only when overclocked work has accumulated. Either way the work
     * counter is reset, so the next run starts from zero.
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

    public boolean handleButton(Player player, int buttonId) {
        // Once an owner is set, only the owner can use the buttons. An unowned battery accepts
        // everyone.
        if (owner != null && !owner.equals(player.getUUID())) {
            return false;
        }
        if (buttonId == 16) {
            sides.disableAllEnergy();
        } else if (buttonId == 3) {
            absorbingMana = !absorbingMana;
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
            // Overclock cannot be switched on while a cooldown is running. Switching it off always
            // starts the cooldown for the work done.
            if (cooldownTicks > 0 && !overclockEnabled) {
                return false;
            }
            if (overclockEnabled) {
                startOverclockCooldown();
            }
            overclockEnabled = !overclockEnabled;
        } else if (buttonId == 4) {
            radius = Math.max(1, radius - 1);
        } else if (buttonId == 5) {
            radius = Math.min(8, radius + 1);
        } else if (buttonId >= 10 && buttonId < 16) {
            cycleSide(buttonId - 10);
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
        // The stored energy is clamped to 0 to 100,000, so an out-of-range saved value cannot
        // overfill the storage.
        energy.amount = Math.max(0L, Math.min(100_000L, input.getLongOr(ENERGY_KEY, 0L)));
        String ownerValue = input.getStringOr(OWNER_KEY, "");
        try {
            // A blank or malformed owner string loads as no owner, which leaves the battery
            // claimable again.
            owner = ownerValue.isBlank() ? null : UUID.fromString(ownerValue);
        } catch (IllegalArgumentException ignored) {
            owner = null;
        }
        absorbingMana = input.getBooleanOr(ABSORBING_KEY, false);
        manaAbsorptionParticles = input.getBooleanOr(ABSORPTION_PARTICLES_KEY, true);
        radius = input.getIntOr(RADIUS_KEY, 8);
        overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        // The total is never less than the remaining ticks. This keeps the cooldown fraction at or
        // below 1.
        cooldownTotal = Math.max(cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, cooldownTicks));
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // A missing face key defaults to BOTH.
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), MachineConnectionMode.BOTH.ordinal())));
        }
        // The radius is clamped on load because the saved value is read without limits.
        clampConfiguration();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(ENERGY_KEY, storedEnergy());
        output.putString(OWNER_KEY, owner == null ? "" : owner.toString());
        output.putBoolean(ABSORBING_KEY, absorbingMana);
        output.putBoolean(ABSORPTION_PARTICLES_KEY, manaAbsorptionParticles);
        output.putInt(RADIUS_KEY, radius);
        output.putBoolean(OVERCLOCK_KEY, overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, cooldownTotal);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update tag carries the same fields that are saved to disk, including the
        // owner.
        return this.saveCustomOnly(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms_industrialized.energy_battery");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new EnergyBatteryMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition), this);
    }

    @Override public BlockPos arcaneEndpointPosition() { return worldPosition; }
    @Override public boolean isArcaneEndpointLoaded() { return level != null && level.hasChunkAt(worldPosition) && !isRemoved(); }
    @Override public ArcaneEndpointType arcaneEndpointType() { return ArcaneEndpointType.ENERGY_BATTERY; }
    @Override public Direction arcaneWorldFace(MachineRelativeFace face) { return face.toWorld(this.getBlockState().getValue(EnergyBatteryBlock.FACING)); }
    @Override public EnergyStorage arcaneEnergy(MachineRelativeFace face) { return energyFor(arcaneWorldFace(face)); }
    @Override @Nullable public Storage<ItemVariant> arcaneItemInput(MachineRelativeFace face) { return null; }
    @Override @Nullable public Storage<ItemVariant> arcaneItemOutput(MachineRelativeFace face) { return null; }

    private final class SidedView implements EnergyStorage {
        @Nullable private final Direction worldSide;
        @Nullable private final MachineConnectionMode fixedMode;

        private SidedView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            return fixedMode != null ? fixedMode : sideMode(worldSide);
        }

        @Override
        public boolean supportsInsertion() {
            return mode().allowsInput();
        }

        @Override
        public long insert(long maxAmount, TransactionContext transaction) {
            if (!mode().allowsInput()) {
                return 0L;
            }
            // Insertion is also limited by the free space relative to `currentCapacity`.
            return energy.insert(Math.min(maxAmount, Math.max(0L, currentCapacity() - storedEnergy())), transaction);
        }

        @Override
        public boolean supportsExtraction() {
            return mode().allowsOutput();
        }

        @Override
        public long extract(long maxAmount, TransactionContext transaction) {
            return mode().allowsOutput() ? energy.extract(maxAmount, transaction) : 0L;
        }

        @Override
        public long getAmount() {
            return storedEnergy();
        }

        @Override
        public long getCapacity() {
            return currentCapacity();
        }
    }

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
                return EnergyBatteryTuning.energyPerTick(overclockEnabled);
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
                return 8;
            }
            if (index == DATA_ABSORBING) {
                return absorbingMana ? 1 : 0;
            }
            // Side modes fill consecutive indices starting at 8, one per relative face, just
            // before the particles flag at 14.
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ENERGY_SIDE_START + MachineRelativeFace.values().length) {
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index == DATA_PARTICLES) {
                return manaAbsorptionParticles ? 1 : 0;
            }
            return 0;
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
