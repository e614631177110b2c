/*
 * Runs a home-bound worker mob whose whole behaviour is one server-side state machine in
 * customServerAiStep, driven once per tick. Each tick it looks up its base block entity, resets
 * its search when the base's settings or recall version change, and then does one of several
 * things: finishes a work animation, digs a passage, docks to unload and recharge, or picks and
 * pursues a target. Collectors pick up dropped items, excavators mine blocks, and lasers fire from
 * stations on the rim of the work area and may pump fluid source blocks. Targets are shared
 * through base.claim keys, so two automatons do not take the same one, and failed targets wait out
 * a delay in the unreachable map. The synched data fields carry the phase, energy, bucket fill,
 * held item and contact point to clients for rendering.
 */
package br.com.pritenix.industrialized.automaton;

import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class WorkerAutomaton extends PathfinderMob {
	/**
	 * SUPPORT_COST is both the minimum energy placeSupport needs and the amount it charges for
	 * each stone support it places.
	 */
	public static final int SUPPORT_COST = 16, DIG_RESERVE = 50;

	/**
	 * Only the ordinal travels to clients through PHASE, and phase() maps it back by index, so the
	 * order of these constants is what clients decode.
	 */
	public enum Phase {
		IDLE, WALK, WORK, RETURN, CHARGE, PAUSED, BLOCKED
	}

	/**
	 * Passage digging refuses blocks harder than this, so a block of hardness 30 blocks the path
	 * while one of exactly 25 is dug.
	 */
	private static final float MAX_PASSAGE_HARDNESS = 25F;
	/**
	 * Serves both as the slot count and as a cap on the total item count: cargoItems sums stack
	 * counts, so 300 items fill the cargo however they stack.
	 */
	private static final int CARGO_SLOTS = 300;

	/**
	 * A squared distance: the automaton counts as docked within 1.5 blocks of base.dock().
	 */
	public static final double DOCK_RADIUS_SQR = 2.25D;
	public static final double WALK_SPEED = 0.19D;

	/**
	 * PHASE holds a Phase ordinal, set only through phase(Phase).
	 */
	private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData
			.defineId(WorkerAutomaton.class, EntityDataSerializers.INT);
	/**
	 * Game time when the current phase began; phaseTick subtracts it from the current time to
	 * drive animations.
	 */
	private static final EntityDataAccessor<Long> PHASE_START = SynchedEntityData
			.defineId(WorkerAutomaton.class, EntityDataSerializers.LONG);
	/**
	 * Battery charge, kept within 0..capacity() by charge().
	 */
	private static final EntityDataAccessor<Integer> ENERGY = SynchedEntityData
			.defineId(WorkerAutomaton.class, EntityDataSerializers.INT);
	/**
	 * Cargo fill level shown on the client, recomputed by syncBucket whenever the cargo changes.
	 */
	private static final EntityDataAccessor<Integer> BUCKET_LEVEL = SynchedEntityData
			.defineId(WorkerAutomaton.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<ItemStack> HELD_ITEM = SynchedEntityData
			.defineId(WorkerAutomaton.class, EntityDataSerializers.ITEM_STACK);
	/**
	 * Stored as an offset from the entity's position, not as a world point, so the client can
	 * place the arm or beam relative to the body.
	 */
	private static final EntityDataAccessor<Vector3fc> PICKUP_POINT = SynchedEntityData
			.defineId(WorkerAutomaton.class, EntityDataSerializers.VECTOR3);

	private final AutomatonSpecialization.Worker role;
	@Nullable
	private AutomatonBaseRules.Home home;
	@Nullable
	private UUID owner;
	/**
	 * The constructor replaces this list with one sized by carries(), so an excavator ends up with
	 * zero slots.
	 */
	private NonNullList<ItemStack> cargo = NonNullList.withSize(CARGO_SLOTS, ItemStack.EMPTY);
	@Nullable
	private ItemEntity itemTarget;
	@Nullable
	private BlockPos blockTarget;
	@Nullable
	private BlockState originalTarget;
	/**
	 * workTick is 0 while no action has started. It counts up to AutomatonWorkCycle.GRAB, where
	 * the pickup, mine or shot happens, and then keeps counting until the role's cycle duration
	 * ends. passageTick times a passage dig, and settleTicks counts the ticks spent nudging toward
	 * a target.
	 */
	private int scanCell, scanY, workTick, passageTick, settleTicks;
	@Nullable
	private BlockPos passage;
	private boolean scanning;
	private final List<BlockPos> layerTargets = new ArrayList<>();
	private final AutomatonTravel travel = new AutomatonTravel(this);
	/**
	 * The cell of the last block broken; targetOrder uses it to rank the next targets.
	 */
	private AutomatonTargetOrder.Cell lastWorked;
	/**
	 * observedRecall starts at Long.MIN_VALUE so the first tick with a base normally sees a new
	 * recall version and resets. nextScanRefresh gates selectBlock rescans, and protectedRefresh
	 * gates the nearbyBases cache.
	 */
	private long observedRecall = Long.MIN_VALUE, nextScanRefresh, protectedRefresh;
	private List<AutomatonBaseEntity> protectedBases = List.of();
	@Nullable
	private AutomatonBaseRules observedSettings;
	/**
	 * returning starts true so a new or reloaded automaton first heads home. parked means it has
	 * reached the dock and can skip travel until it drifts away.
	 */
	private boolean returning = true, parked;
	/**
	 * Cache for canReach: the last local contact point and whether MiningContact accepted it.
	 */
	private Vector3f reachPoint;
	private boolean reachAllowed;
	/**
	 * Maps target keys ("item:<uuid>" or "block:<packed pos>") to the game time until which the
	 * target is skipped. Expired entries are dropped every tick.
	 */
	private final Map<String, Long> unreachable = new HashMap<>();
	private AutomatonUpgrades upgrades = AutomatonUpgrades.NONE;
	@Nullable
	private BlockPos station;
	/**
	 * Set every tick only for the LASER role and read by mayEnter, so the laser's body stays out
	 * of its own work area.
	 */
	@Nullable
	private AutomatonWorkArea laserArea;
	/**
	 * Cached standing cells on the area rim; rimRefresh is the game time after which rimStations
	 * rebuilds the list.
	 */
	private List<BlockPos> rimStations = List.of();
	private long rimRefresh;

	/**
	 * The fluid held in the tank. carriedAmount grows by 1000 for each pumped source block and is
	 * emptied at the base.
	 */
	private FluidResource carriedFluid = FluidResource.EMPTY;
	private int carriedAmount;
	/**
	 * PUMP_COST is the energy per pumped source. ITEM_RETRY and BLOCK_RETRY are how many ticks a
	 * failed item or block target stays in unreachable.
	 */
	private static final int PUMP_COST = 20, ITEM_RETRY = 100, BLOCK_RETRY = 600;

	public WorkerAutomaton(EntityType<? extends WorkerAutomaton> type, Level level,
			AutomatonSpecialization.Worker role) {
		super(type, level);
		this.role = role;
		// role is assigned just above, so carries() can already read it here.
		this.cargo = NonNullList.withSize(this.carries() ? CARGO_SLOTS : 0, ItemStack.EMPTY);
		// This, together with removeWhenFarAway returning false, keeps the automaton from
		// despawning.
		this.setPersistenceRequired();
		// Lets paths cross water; FloatGoal keeps the mob at the surface.
		this.getNavigation().setCanFloat(true);
	}

	public static AttributeSupplier.Builder attributes() {
		// FOLLOW_RANGE 128 lets the navigator plan long paths, and STEP_HEIGHT 1 lets it walk up
		// full blocks without jumping.
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, WALK_SPEED)
				.add(Attributes.FOLLOW_RANGE, 128.0D).add(Attributes.STEP_HEIGHT, 1.0D);
	}

	@Override
	protected void registerGoals() {
		// FloatGoal is the only goal; all other movement and work is driven directly from
		// customServerAiStep.
		this.goalSelector.addGoal(0, new FloatGoal(this));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(PHASE, 0);
		builder.define(PHASE_START, 0L);
		builder.define(ENERGY, 0);
		builder.define(BUCKET_LEVEL, 0);
		builder.define(HELD_ITEM, ItemStack.EMPTY);
		builder.define(PICKUP_POINT, new Vector3f());
	}

	public AutomatonSpecialization.Worker role() {
		return this.role;
	}

	@Nullable
	public AutomatonBaseRules.Home home() {
		return this.home;
	}

	public int energy() {
		return this.entityData.get(ENERGY);
	}

	public int bucketLevel() {
		return this.entityData.get(BUCKET_LEVEL);
	}

	public ItemStack heldItem() {
		// Returns a copy so callers cannot change the stack held in synched data.
		return this.entityData.get(HELD_ITEM).copy();
	}

	public Vector3f pickupPoint() {
		// Copied for the same reason: the synched vector must not be changed in place.
		return new Vector3f(this.entityData.get(PICKUP_POINT));
	}

	public Vector3f workPoint() {
		return this.pickupPoint();
	}

	private boolean carries() {
		return this.role != AutomatonSpecialization.Worker.EXCAVATOR;
	}

	private void syncBucket() {
		// An excavator has no cargo, so its fill level is always 0.
		if (!this.carries()) {
			this.entityData.set(BUCKET_LEVEL, 0);
			return;
		}
		this.entityData.set(BUCKET_LEVEL, AutomatonWorkCycle.bucketLevel(this.cargoItems(), CARGO_SLOTS));
	}

	public Phase phase() {
		// The clamp maps any out-of-range synced int onto the first or last phase instead of
		// throwing.
		int ordinal = Math.clamp(this.entityData.get(PHASE), 0, Phase.values().length - 1);
		return Phase.values()[ordinal];
	}

	public float phaseTick(float partialTick) {
		// Floored at zero because a client's game time can trail a freshly synced PHASE_START.
		return Math.max(0.0F, (float) (this.level().getGameTime() - this.entityData.get(PHASE_START)) + partialTick);
	}

	/**
	 * Only a real change restarts PHASE_START; re-setting the same phase keeps the running
	 * animation. Callers that need a restart set PHASE_START directly.
	 */
	private void phase(Phase phase) {
		if (this.phase() != phase) {
			this.entityData.set(PHASE, phase.ordinal());
			this.entityData.set(PHASE_START, this.level().getGameTime());
		}
	}

	private void charge(int energy) {
		// Every energy change goes through here, so a subtraction below zero stops at 0, and a
		// battery above a shrunken capacity is cut down to it.
		this.entityData.set(ENERGY, Math.clamp(energy, 0, this.capacity()));
	}

	public int capacity() {
		return this.upgrades.batteryCapacity();
	}

	public AutomatonUpgrades upgrades() {
		return this.upgrades;
	}

	private void applyUpgrades(AutomatonUpgrades upgrades) {
		// The speed attribute is only rewritten when the upgrade set changes, for example to 0.19
		// × speedMultiplier().
		if (!upgrades.equals(this.upgrades)) {
			this.upgrades = upgrades;
			AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
			if (speed != null) {
				speed.setBaseValue(WALK_SPEED * upgrades.speedMultiplier());
			}
		}
		// Removing battery upgrades can lower capacity below the stored charge; re-charging the
		// same value clamps it back down.
		if (this.energy() > this.capacity()) {
			this.charge(this.energy());
		}
	}

	/**
	 * Sets returning so the automaton first reports to its new base before working.
	 */
	public void bind(AutomatonBaseRules.Home home, UUID owner) {
		this.home = home;
		this.owner = owner;
		this.returning = true;
	}

	public List<ItemStack> cargo() {
		return Collections.unmodifiableList(this.cargo);
	}

	private boolean loaded(BlockPos pos) {
		// A position counts as usable only when its chunk is loaded and it lies inside the world
		// border; every block read here is guarded by this check.
		return this.level().hasChunkAt(pos) && this.level().getWorldBorder().isWithinBounds(pos);
	}

	@Override
	public int getMaxFallDistance() {
		// Keeps pathing from planning drops of more than one block.
		return 1;
	}

	@Override
	protected void doPush(Entity entity) {
		// Automatons do not shove each other, so several can work or dock side by side.
		if (!(entity instanceof WorkerAutomaton)) {
			super.doPush(entity);
		}
	}

	/**
	 * Returns null when the automaton is unbound, in another dimension than its home, the home
	 * chunk is unloaded, or the block entity there has a different home identity, for example
	 * after the base was replaced.
	 */
	@Nullable
	private AutomatonBaseEntity base() {
		if (this.home == null
				|| !this.level().dimension().identifier().toString().equals(this.home.dimension())) {
			return null;
		}
		BlockPos pos = new BlockPos(this.home.x(), this.home.y(), this.home.z());
		return this.loaded(pos) && this.level().getBlockEntity(pos) instanceof AutomatonBaseEntity blockEntity
				&& blockEntity.home().equals(this.home) ? blockEntity : null;
	}

	private int cargoItems() {
		return this.cargo.stream().mapToInt(ItemStack::getCount).sum();
	}

	private boolean full() {
		// A laser is full once items exceed CARGO_SLOTS minus AutomatonLaser.CARGO_RESERVE, which
		// keeps room for drops, or once more than 3000 fluid is carried. A collector is full at
		// 300 items, and an excavator is never full.
		if (this.role == AutomatonSpecialization.Worker.LASER)
			return this.cargoItems() > CARGO_SLOTS - AutomatonLaser.CARGO_RESERVE
					|| this.carriedAmount > 3000;
		return this.role == AutomatonSpecialization.Worker.COLLECTOR && this.cargoItems() >= CARGO_SLOTS;
	}

	// Collectors never dig
	boolean digger() {
		return this.role != AutomatonSpecialization.Worker.COLLECTOR;
	}

	// the laser keeps its own body out of its work area
	boolean mayEnter(BlockPos feet) {
		return this.role != AutomatonSpecialization.Worker.LASER || this.laserArea == null
				|| !AutomatonLaser.intrudes(this.laserArea, feet.getX(), feet.getY(), feet.getZ());
	}

	private boolean empty() {
		return this.carriedAmount == 0 && this.cargo.stream().allMatch(ItemStack::isEmpty);
	}

	public int carriedFluidAmount() {
		return this.carriedAmount;
	}

	/**
	 * Builds the fake player that acts for the automaton in events and permission checks, using
	 * the owner's UUID when there is one. It stands at the automaton's position and holds a
	 * diamond pickaxe unless the caller swaps the tool.
	 */
	private FakePlayer actor(ServerLevel level) {
		FakePlayer actor = FakePlayerFactory.get(level,
				new GameProfile(this.owner == null ? this.getUUID() : this.owner, "Industrialized"));
		actor.setPos(this.position());
		actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
		return actor;
	}

	/**
	 * Removes the crack overlay (progress -1 clears it), releases every claim this automaton holds
	 * on the base, and resets the target, station and animation state. A passage in progress is
	 * not touched.
	 */
	private void clearTarget(AutomatonBaseEntity base) {
		if (this.blockTarget != null && this.level() instanceof ServerLevel server) {
			server.destroyBlockProgress(this.getId(), this.blockTarget, -1);
		}
		base.release(this.getUUID());
		this.itemTarget = null;
		this.blockTarget = null;
		this.originalTarget = null;
		this.station = null;
		this.workTick = 0;
		this.settleTicks = 0;
		this.travel.clear();
		this.entityData.set(HELD_ITEM, ItemStack.EMPTY);
		this.syncBucket();
	}

	@Override
	protected void customServerAiStep(ServerLevel server) {
		super.customServerAiStep(server);
		// An excavator carries nothing: any stored cargo is dropped once.
		if (this.role == AutomatonSpecialization.Worker.EXCAVATOR && !this.cargo.isEmpty()) {
			for (ItemStack stack : this.cargo)
				if (!stack.isEmpty())
					this.spawnAtLocation(server, stack.copy());
			this.cargo = NonNullList.withSize(0, ItemStack.EMPTY);
		}
		AutomatonBaseEntity base = this.base();
		// Without a reachable base the automaton stands still in PAUSED, with all work state
		// reset, and returns home once the base is found again.
		if (base == null) {
			this.travel.clear();
			this.phase(Phase.PAUSED);
			this.entityData.set(HELD_ITEM, ItemStack.EMPTY);
			this.syncBucket();
			this.itemTarget = null;
			this.blockTarget = null;
			this.originalTarget = null;
			this.workTick = 0;
			this.returning = true;
			this.parked = false;
			this.passage = null;
			return;
		}
		// Changed settings invalidate the current target and the search state.
		if (!base.settings().equals(this.observedSettings) && this.workTick < AutomatonWorkCycle.GRAB) {
			this.clearTarget(base);
			this.unreachable.clear();
			this.resetSearch();
			this.lastWorked = null;
			this.observedSettings = base.settings();
		}
		// A new recall version works the same way but also sends the automaton home.
		if (this.observedRecall != base.recallVersion() && this.workTick < AutomatonWorkCycle.GRAB) {
			this.clearTarget(base);
			this.unreachable.clear();
			this.resetSearch();
			this.returning = true;
			this.observedRecall = base.recallVersion();
		}
		this.applyUpgrades(base.upgrades());
		this.laserArea = this.role == AutomatonSpecialization.Worker.LASER
				? base.settings().area(base.home())
				: null;
		// Reports this tick to the base.
		base.heartbeat(this.getUUID());
		// Entries whose retry time has passed are removed so those targets can be tried again.
		this.unreachable.values().removeIf(until -> until <= server.getGameTime());
		// A passage dig holds the automaton until it is done; digPassage is called with the base
		// here, so the break can happen.
		if (this.passage != null) {
			this.digPassage(server, base);
			return;
		}
		// Past GRAB the action has already happened and only the animation remains. At BUCKET_DROP
		// the held item is cleared, and at the role's full duration the target is released.
		if (this.workTick >= AutomatonWorkCycle.GRAB) {
			this.workTick++;
			if (this.workTick == AutomatonWorkCycle.BUCKET_DROP) {
				this.entityData.set(HELD_ITEM, ItemStack.EMPTY);
				this.syncBucket();
			}
			if (this.workTick >= AutomatonWorkCycle.duration(this.role)) {
				this.clearTarget(base);
				this.phase(Phase.IDLE);
			}
			return;
		}
		// The automaton goes home when the base is off or no longer accepts this role, when the
		// cargo or tank is full, or when energy falls below 1000.
		if (!base.enabled() || !base.specialization().accepts(this.role) || this.full()
				|| this.energy() < 1000) {
			this.returning = true;
		}
		if (this.returning) {
			if (this.itemTarget != null || this.blockTarget != null)
				this.clearTarget(base);
			// Being pushed more than 1.5 blocks away from the dock cancels parked, so the
			// automaton walks back.
			if (this.position().distanceToSqr(base.dock()) > DOCK_RADIUS_SQR)
				this.parked = false;
			if (!this.parked) {
				// DIG means the route is blocked by something diggable; any other result except
				// ARRIVED keeps it travelling, shown as BLOCKED or RETURN.
				AutomatonTravel.Result result = this.travel.dock(base, this.returnDestinations(base));
				if (result == AutomatonTravel.Result.DIG) {
					this.startPassage(server);
					return;
				}
				if (result != AutomatonTravel.Result.ARRIVED) {
					this.phase(result == AutomatonTravel.Result.BLOCKED ? Phase.BLOCKED : Phase.RETURN);
					return;
				}
				this.parked = true;
			}
			this.travel.clear();
			// base.deposit returns what it could not take, so each slot keeps only its leftover.
			for (int slot = 0; slot < this.cargo.size(); slot++)
				this.cargo.set(slot, base.deposit(this, this.cargo.get(slot)));
			if (this.carriedAmount > 0) {
				// depositFluid returns the amount accepted. Only a fully emptied tank forgets its
				// fluid type.
				this.carriedAmount -= base.depositFluid(this, this.carriedFluid, this.carriedAmount);
				if (this.carriedAmount == 0)
					this.carriedFluid = FluidResource.EMPTY;
			}
			this.syncBucket();
			// The base is asked for exactly the missing charge, and the amount it returns is
			// added.
			this.charge(this.energy() + base.recharge(this, this.capacity() - this.energy()));
			this.phase(this.energy() < this.capacity() ? Phase.CHARGE : Phase.IDLE);
			// Work resumes only with a full battery, empty cargo and tank, and a base that is
			// enabled and accepts this role; otherwise it stays docked in CHARGE or IDLE.
			if (this.energy() == this.capacity() && this.empty() && base.enabled()
					&& base.specialization().accepts(this.role)) {
				this.returning = false;
				this.parked = false;
			}
			return;
		}
		// Lasers follow their own targeting and firing flow from here on.
		if (this.role == AutomatonSpecialization.Worker.LASER) {
			this.laserStep(server, base);
			return;
		}
		if (this.itemTarget == null && this.blockTarget == null) {
			this.phase(Phase.IDLE);
			// Collectors search for drops only on every fifth tick to limit entity queries.
			if (this.role == AutomatonSpecialization.Worker.COLLECTOR && this.tickCount % 5 != 0)
				return;
			if (this.role == AutomatonSpecialization.Worker.COLLECTOR)
				this.selectDrop(base);
			else
				this.selectBlock(base, server);
			// Nothing to do: anything still carried is taken home, otherwise the automaton idles
			// at its spot.
			if (this.itemTarget == null && this.blockTarget == null) {
				if (!this.empty())
					this.returning = true;
				return;
			}
		}
		Vec3 target = this.itemTarget != null ? this.itemTarget.getBoundingBox().getCenter()
				: Vec3.atCenterOf(this.blockTarget);
		// Null when the block has no collision shape or no visible contact point, which makes the
		// target unreachable below.
		Vec3 miningPoint = this.blockTarget != null && this.loaded(this.blockTarget)
				? this.miningPoint(this.blockTarget)
				: null;
		// Minecraft yaw, where 0 faces +Z: a target one block east (dx 1, dz 0) gives atan2(-1, 0)
		// = -90°.
		float workYaw = (float) Math.toDegrees(Math.atan2(-(target.x - this.getX()), target.z - this.getZ()));
		// The block it stands on is never mined, and the contact point must be within the arm's reach.
		boolean reachable = this.blockTarget == null
				|| !this.blockTarget.equals(this.blockPosition().below())
						&& miningPoint != null
						&& this.canReach(miningPoint, workYaw);
		String key = this.targetKey();
		// A block target must still hold the exact state recorded when it was chosen, so a block
		// that was changed or replaced is dropped.
		boolean valid = this.itemTarget != null ? this.validDrop(base, this.itemTarget)
				: this.validBlock(base, server, this.blockTarget)
						&& server.getBlockState(this.blockTarget).equals(this.originalTarget);
		// The claim is renewed every tick; losing it to another automaton drops the target.
		if (!valid || !base.claim(key, this.getUUID())) {
			this.clearTarget(base);
			this.phase(Phase.IDLE);
			return;
		}
		this.getLookControl().setLookAt(target.x, target.y, target.z, 30F, 30F);
		Vec3 sightPoint = miningPoint == null ? target : miningPoint;
		// Items must be within 1.2 blocks (1.44 squared). Blocks only need the automaton on the
		// ground here, because arm reach is checked through reachable.
		boolean inRange = this.itemTarget != null
				&& this.position().distanceToSqr(target) <= 1.44
				|| this.blockTarget != null
						&& this.onGround();
		if (!inRange || !reachable || !this.visible(sightPoint, this.blockTarget)) {
			// Once work has begun, losing range or sight aborts the target instead of walking
			// again.
			if (this.workTick > 0) {
				this.clearTarget(base);
				return;
			}
			this.phase(Phase.WALK);
			// Walking costs 1 energy every fourth tick.
			this.charge(this.energy() - (this.tickCount % 4 == 0 ? 1 : 0));
			AutomatonTravel.Result result = this.travel.move(base, BlockPos.containing(target),
					this.workDestinations(BlockPos.containing(target)), false);
			if (result == AutomatonTravel.Result.BLOCKED) {
				this.unreachable.put(key, server.getGameTime() + this.retryDelay());
				this.clearTarget(base);
				this.phase(Phase.BLOCKED);
			} else if (result == AutomatonTravel.Result.DIG) {
				this.startPassage(server);
			} else if (result == AutomatonTravel.Result.ARRIVED) {
				this.settle(server, base, key, target);
			}
			return;
		}
		if (this.workTick == 0)
			this.travel.clear();
		// Horizontal motion is zeroed so the body stays put while the arm works.
		this.getNavigation().stop();
		if (this.blockTarget != null) {
			getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
			setZza(0);
			setXxa(0);
			setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
			// Here miningPoint is non-null, because reachable required it for a block target.
			entityData.set(PICKUP_POINT, miningPoint.subtract(position()).toVector3f());
		}
		if (this.workTick == 0) {
			this.setYRot(workYaw);
			this.setYBodyRot(this.getYRot());
			this.phase(Phase.WORK);
			// Backdated one tick so phaseTick reads 1 on this tick, in step with workTick becoming
			// 1.
			this.entityData.set(PHASE_START, server.getGameTime() - 1L);
		}
		if (this.itemTarget != null) {
			this.entityData.set(PICKUP_POINT, target.subtract(this.position()).toVector3f());
		}
		this.workTick++;
		if (this.workTick == AutomatonWorkCycle.GRAB) {
			if (this.itemTarget != null) {
				// A successful pickup costs 20 energy.
				if (this.pickup(server, base, this.itemTarget))
					this.charge(this.energy() - 20);
			} else
				this.mine(server, base);
		}
	}

	/**
	 * Runs one tick of the laser's cycle: hold still and fire at GRAB, or choose a target, walk to
	 * its station, and aim. A result of 1 keeps the target, so the main loop's post-GRAB branch
	 * finishes the animation and releases it. A result of 0 marks the target unreachable for
	 * BLOCK_RETRY. A result of -1 has already set returning.
	 */
	private void laserStep(ServerLevel server, AutomatonBaseEntity base) {
		if (this.workTick > 0) {
			this.plant();
			if (++this.workTick == AutomatonWorkCycle.GRAB) {
				int result = this.blockTarget == null ? 0
						: this.validLiquid(base, server, this.blockTarget)
								? this.pump(server, this.blockTarget)
								: this.validBlock(base, server, this.blockTarget) ? this.laserBreak(server, this.blockTarget) : 0;
				if (result == 1)
					this.lastWorked = AutomatonTravel.cell(this.blockTarget);
				else {
					if (result == 0 && this.blockTarget != null)
						this.unreachable.put(this.targetKey(),
								server.getGameTime() + WorkerAutomaton.BLOCK_RETRY);
					this.clearTarget(base);
					this.phase(Phase.IDLE);
				}
			}
			return;
		}
		// selectBlock may take several ticks to scan, so blockTarget can stay null for a while.
		if (this.blockTarget == null) {
			this.phase(Phase.IDLE);
			this.selectBlock(base, server);
			if (this.blockTarget == null) {
				if (!this.empty())
					this.returning = true;
				return;
			}
		}
		String key = this.targetKey();
		if (!this.laserTarget(base, server, this.blockTarget)
				|| !server.getBlockState(this.blockTarget).equals(this.originalTarget) || !base.claim(key, this.getUUID())) {
			this.clearTarget(base);
			this.phase(Phase.IDLE);
			return;
		}
		// Raised 0.1 so that standing exactly on a block boundary counts as the cell above the
		// floor.
		BlockPos feet = BlockPos.containing(this.getX(), this.getY() + 0.1, this.getZ());
		// Fire only when standing on the ground near the centre of the chosen station.
		boolean parked = this.station != null && feet.equals(this.station) && this.onGround()
				&& Math.abs(this.getX() - this.station.getX() - 0.5) <= 0.25
				&& Math.abs(this.getZ() - this.station.getZ() - 0.5) <= 0.25;
		if (!parked) {
			this.phase(Phase.WALK);
			this.charge(this.energy() - (this.tickCount % 4 == 0 ? 1 : 0));
			// Without a station there is nowhere to fire from, so this counts as blocked.
			AutomatonTravel.Result moved = this.station == null ? AutomatonTravel.Result.BLOCKED
					: this.travel.move(base, this.station, Set.of(this.station), false);
			if (moved == AutomatonTravel.Result.BLOCKED) {
				this.unreachable.put(key, server.getGameTime() + BLOCK_RETRY);
				this.clearTarget(base);
				this.phase(Phase.BLOCKED);
			} else if (moved == AutomatonTravel.Result.DIG)
				this.startPassage(server);
			return;
		}
		// The aim is re-tested from the station, since blocks placed since the choice may now cut
		// the line of fire.
		Vec3 aim = this.aim(server, this.station, this.blockTarget);
		if (aim == null) {
			this.unreachable.put(key, server.getGameTime() + BLOCK_RETRY);
			this.clearTarget(base);
			this.phase(Phase.IDLE);
			return;
		}
		this.travel.clear();
		this.plant();
		float yaw = (float) Math.toDegrees(Math.atan2(-(aim.x - this.getX()), aim.z - this.getZ()));
		this.setYRot(yaw);
		this.setYBodyRot(yaw);
		this.setYHeadRot(yaw);
		this.getLookControl().setLookAt(aim.x, aim.y, aim.z, 30F, 30F);
		this.entityData.set(PICKUP_POINT, aim.subtract(this.position()).toVector3f());
		this.phase(Phase.WORK);
		this.entityData.set(PHASE_START, server.getGameTime() - 1L);
		// Setting workTick starts the countdown to the shot in the branch at the top.
		this.workTick = 1;
	}

	/**
	 * Stops the navigator and all horizontal motion, so the body holds still while working.
	 */
	private void plant() {
		this.getNavigation().stop();
		getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
		setZza(0);
		setXxa(0);
		setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
	}

	// Standing spots on the rim of the work area: the highest cell with footing per
	// rim column, cached for 200 ticks.
	private List<BlockPos> rimStations(AutomatonBaseEntity base, ServerLevel server) {
		if (server.getGameTime() < this.rimRefresh && !this.rimStations.isEmpty())
			return this.rimStations;
		this.rimRefresh = server.getGameTime() + 200L;
		AutomatonWorkArea area = base.settings().area(base.home());
		ArrayList<BlockPos> found = new ArrayList<>();
		for (AutomatonLaser.Column column : AutomatonLaser.rim(area)) {
			for (int y = Math.min(area.maxY() + 1, server.getMaxY() - 3); y >= Math
					.max(area.minY(), server.getMinY() + 1); y--) {
				BlockPos cell = new BlockPos(column.x(), y, column.z());
				if (this.loaded(cell)
						&& this.travel.footing(AutomatonTravel.cell(cell)) == AutomatonPathPlanner.WALK) {
					found.add(cell);
					break;
				}
			}
		}
		this.rimStations = List.copyOf(found);
		return this.rimStations;
	}

	// A target only counts if at least one neighbour is free of fluid and collision.
	private boolean openFace(ServerLevel server, BlockPos p) {
		for (Direction direction : Direction.values()) {
			BlockPos side = p.relative(direction);
			if (this.loaded(side) && server.getFluidState(side).isEmpty()
					&& server.getBlockState(side).getCollisionShape(server, side).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	// Finds a point on the target that a beam from the station's muzzle can hit,
	// trying the clamped nearest point first and then the open faces.
	@Nullable
	private Vec3 aim(ServerLevel server, BlockPos feet, BlockPos target) {
		VoxelShape shape = server.getBlockState(target).getCollisionShape(server, target);
		boolean liquid = !server.getFluidState(target).isEmpty();
		if (shape.isEmpty() && !liquid)
			return null;
		AABB box = liquid ? new AABB(target) : shape.bounds().move(target);
		Vec3 feetCenter = Vec3.atBottomCenterOf(feet);
		Vec3 toward = box.getCenter().subtract(feetCenter).multiply(1, 0, 1);
		if (toward.lengthSqr() > 1.0E-6)
			toward = toward.normalize().scale(0.45);
		Vec3 muzzle = feetCenter.add(toward).add(0, 0.5, 0);
		ArrayList<Vec3> points = new ArrayList<>();
		// The nearest point is kept 0.05 inside the box, or a quarter of a thinner side, so the ray
		// ends within the target.
		points.add(insetPoint(box, muzzle, 0.05));
		for (Direction direction : Direction.values()) {
			BlockPos side = target.relative(direction);
			if (server.getBlockState(side).getCollisionShape(server, side).isEmpty()
					&& server.getFluidState(side).isEmpty()) {
				// Each open face gives its centre point, pulled 0.02 inside the box.
				points.add(box.getCenter().add(direction.getStepX() * (box.getXsize() / 2.0 - 0.02),
						direction.getStepY() * (box.getYsize() / 2.0 - 0.02),
						direction.getStepZ() * (box.getZsize() / 2.0 - 0.02)));
			}
		}
		for (Vec3 point : points) {
			BlockHitResult hit = server.clip(new ClipContext(muzzle, point, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, this));
			if (hit.getType() == HitResult.Type.MISS)
				return point;
			if (hit.getBlockPos().equals(target))
				return hit.getLocation();
		}
		return null;
	}

	private boolean chooseLaserTarget(AutomatonBaseEntity base, ServerLevel server) {
		// Works through the sorted layer targets. Targets reachable from the current cell (if it
		// is a station) are tried first, up to 256 of them. After that each target is paired with
		// the free stations, nearest first. A target that no station can hit is marked unreachable
		// for BLOCK_RETRY.
		ArrayList<BlockPos> stations = new ArrayList<>(this.rimStations(base, server));
		if (stations.isEmpty())
			return false;
		// Non-support blocks first, then the work order.
		Comparator<AutomatonTargetOrder.Cell> order = this.targetOrder(base);
		List<AutomatonBaseEntity> nearby = this.nearbyBases(base, server);
		// Boolean ordering puts false first, so non-support blocks come before supports.
		this.layerTargets
				.sort(Comparator.comparing((BlockPos p) -> this.isAnySupport(base, nearby, p))
						.thenComparing((a, c) -> order.compare(AutomatonTravel.cell(a),
								AutomatonTravel.cell(c))));
		BlockPos here = BlockPos.containing(this.getX(), this.getY() + 0.1, this.getZ());
		if (stations.contains(here))
			for (int i = 0; i < Math.min(256, this.layerTargets.size()); i++)
				if (this.take(base, server, this.layerTargets.get(i), here))
					return true;
		stations.sort(Comparator.comparingDouble(s -> s.distToCenterSqr(this.position())));
		// Skip stations occupied by another automaton.
		stations.removeIf(s -> !this.level()
				.getEntitiesOfClass(WorkerAutomaton.class, new AABB(s), o -> o != this).isEmpty());
		int checks = 0;
		for (BlockPos p : this.layerTargets) {
			String key = "block:" + p.asLong();
			if (this.unreachable.containsKey(key) || !this.laserTarget(base, server, p))
				continue;
			for (BlockPos s : stations) {
				// Caps the number of aim tests per tick.
				if (++checks > 4096)
					return false;
				if (this.take(base, server, p, s))
					return true;
			}
			this.unreachable.put(key, server.getGameTime() + WorkerAutomaton.BLOCK_RETRY);
		}
		return false;
	}

	/**
	 * A laser can target breakable blocks and, with the fluid upgrade, liquid source blocks.
	 */
	private boolean laserTarget(AutomatonBaseEntity base, ServerLevel server, BlockPos p) {
		return this.validBlock(base, server, p) || this.validLiquid(base, server, p);
	}

	private boolean validLiquid(AutomatonBaseEntity base, ServerLevel server, BlockPos p) {
		// The fluid upgrade and the LASER role are both required before any block is read.
		if (this.role != AutomatonSpecialization.Worker.LASER || !this.upgrades.fluids() || !this.loaded(p))
			return false;
		BlockState state = server.getBlockState(p);
		if (!(state.getBlock() instanceof LiquidBlock)
				|| !state.getFluidState().isSource())
			return false;
		var resource = FluidResource.of(state.getFluidState().getType());
		// The tank holds one fluid type at a time, must have room for another 1000 within
		// ROBOT_TANK, and the base must accept the total amount. For example, 2000 carried plus
		// 1000 must fit in both limits.
		if (!this.carriedFluid.isEmpty() && !this.carriedFluid.equals(resource)
				|| this.carriedAmount + 1000 > AutomatonUpgrades.ROBOT_TANK
				|| !base.acceptsFluid(resource, this.carriedAmount + 1000)
				|| this.guarded(base, server, p))
			return false;
		// Only the automaton's own laser base, and only positions inside its area.
		return base.home().equals(this.home)
				&& base.specialization() == AutomatonSpecialization.LASER
				&& base.settings().contains(base.home(), p.getX(), p.getY(), p.getZ());
	}

	/**
	 * Pumps one source block into the tank. It returns -1 (and heads home) when energy is below
	 * PUMP_COST or interaction is denied, 0 when the block could not be set to air, and 1 on
	 * success.
	 */
	private int pump(ServerLevel server, BlockPos p) {
		BlockState state = server.getBlockState(p);
		Fluid source = state.getFluidState().getType();
		if (this.energy() < PUMP_COST || !server.mayInteract(this.actor(server), p)) {
			this.returning = true;
			return -1;
		}
		if (!server.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL))
			return 0;
		this.carriedFluid = FluidResource.of(source);
		this.carriedAmount += 1000;
		this.charge(this.energy() - PUMP_COST);
		source.getPickupSound().ifPresent(sound -> server.playSound(null, p, sound, SoundSource.BLOCKS, 1F, 1F));
		this.entityData.set(HELD_ITEM, new ItemStack(source.getBucket()));
		this.shot(server, p);
		// The terrain changed, so every block marked unreachable gets another chance.
		this.unreachable.keySet().removeIf(key -> key.startsWith("block:"));
		return 1;
	}

	private void shot(ServerLevel server, BlockPos p) {
		server.playSound(null, this.getX(), this.getY() + 0.5, this.getZ(), SoundEvents.BEACON_POWER_SELECT,
				SoundSource.NEUTRAL, 0.35F, 1.8F);
		Vec3 hit = Vec3.atCenterOf(p);
		server.sendParticles(new DustParticleOptions(0xB57CFF, 1.1F), hit.x, hit.y, hit.z, 8, 0.25, 0.25, 0.25, 0);
	}

	/**
	 * Claims p only if it is not on cooldown, is still a laser target, can be hit from station
	 * from, and the claim succeeds. It then records the target, its state, and the station.
	 */
	private boolean take(AutomatonBaseEntity base, ServerLevel server, BlockPos p, BlockPos from) {
		String key = "block:" + p.asLong();
		if (this.unreachable.containsKey(key) || !this.laserTarget(base, server, p)
				|| this.aim(server, from, p) == null || !base.claim(key, this.getUUID()))
			return false;
		this.blockTarget = p;
		this.originalTarget = server.getBlockState(p);
		this.station = from.immutable();
		return true;
	}

	/**
	 * Breaks the block with the harvest tool and puts the drops into the cargo. It returns 1 on
	 * success, 0 when the break event is cancelled or destroyBlock fails, and -1 (and sets
	 * returning) when energy is below the beam cost or interaction is denied.
	 */
	private int laserBreak(ServerLevel server, BlockPos p) {
		BlockState state = server.getBlockState(p);
		FakePlayer actor = this.actor(server);
		ItemStack tool = this.harvestTool(server, state);
		actor.setItemInHand(InteractionHand.MAIN_HAND, tool);
		int cost = AutomatonLaser.beamCost(state.getDestroySpeed(server, p));
		if (this.energy() < cost || !server.mayInteract(actor, p)) {
			this.returning = true;
			return -1;
		}
		if (CommonHooks.fireBlockBreak(server, GameType.SURVIVAL, actor, p, state)
				.isCanceled())
			return 0;
		// Drops are collected before the block is destroyed without its own drops.
		List<ItemStack> drops = Block.getDrops(state, server, p, server.getBlockEntity(p), actor, tool);
		state.spawnAfterBreak(server, p, tool, true);
		if (!server.destroyBlock(p, false, actor))
			return 0;
		this.charge(this.energy() - cost);
		// Each drop goes into the cargo as far as room allows; the rest is popped into the world.
		ItemStack shown = ItemStack.EMPTY;
		for (ItemStack drop : drops) {
			// Room is counted in items. With 5 items of room and a drop of 8, 5 are offered; if
			// all 5 fit, 3 are popped into the world.
			int room = Math.max(0, CARGO_SLOTS - this.cargoItems());
			ItemStack offered = drop.copyWithCount(Math.min(drop.getCount(), room));
			int taken = offered.isEmpty() ? 0
					: offered.getCount() - AutomatonBaseEntity.insert(this.cargo, this.cargo.size(), offered).getCount();
			// The first drop that entered the cargo is shown as the held item.
			if (shown.isEmpty() && taken > 0)
				shown = drop.copyWithCount(taken);
			if (taken < drop.getCount()) {
				Block.popResource(server, p,
						drop.copyWithCount(drop.getCount() - taken));
			}
		}
		this.entityData.set(HELD_ITEM, shown);
		this.syncBucket();
		this.shot(server, p);
		this.unreachable.keySet().removeIf(key -> key.startsWith("block:"));
		return 1;
	}

	/**
	 * Sets the flag that the main loop reads on its next tick to send the automaton home.
	 */
	void returnForCharge() {
		this.returning = true;
	}

	// Nudges toward the target for up to 40 ticks while the ground ahead holds;
	// otherwise the target is marked unreachable.
	private void settle(ServerLevel server, AutomatonBaseEntity base, String key, Vec3 target) {
		Vec3 toward = target.subtract(this.position()).multiply(1.0, 0.0, 1.0);
		// It nudges only while settleTicks is at most 40 and the target is not directly overhead.
		// It checks a cell 0.35 ahead and moves 0.15 per tick at speed 0.65. settleTicks is reset
		// only by clearTarget.
		if (++this.settleTicks <= 40 && toward.lengthSqr() > 1.0E-4) {
			toward = toward.normalize();
			AutomatonTargetOrder.Cell foot = AutomatonTravel
					.cell(BlockPos.containing(this.position().add(toward.scale(0.35))));
			if (this.travel.footing(foot) == AutomatonPathPlanner.WALK) {
				this.getMoveControl().setWantedPosition(this.getX() + toward.x * 0.15, this.getY(),
						this.getZ() + toward.z * 0.15,
						0.65);
				return;
			}
		}
		// When the nudge runs out or the ground ahead fails, the target is put on cooldown and
		// dropped.
		this.unreachable.put(key, server.getGameTime() + this.retryDelay());
		this.clearTarget(base);
	}

	/**
	 * The first call passes no base, so digPassage only freezes the body and sets the contact
	 * point; the dig happens on later ticks from the main loop.
	 */
	private void startPassage(ServerLevel server) {
		BlockPos block = this.travel.obstacle();
		if (block == null)
			return;
		this.passage = block;
		this.passageTick = 0;
		// Face the obstacle before digging.
		Vec3 face = Vec3.atCenterOf(block);
		this.setYRot((float) Math.toDegrees(Math.atan2(-(face.x - this.getX()), face.z - this.getZ())));
		this.setYBodyRot(this.getYRot());
		this.phase(Phase.WORK);
		this.entityData.set(PHASE_START, server.getGameTime() - 1L);
		this.digPassage(server, null);
	}

	private void digPassage(ServerLevel server, @Nullable AutomatonBaseEntity base) {
		this.getNavigation().stop();
		this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0);
		this.setZza(0);
		this.setXxa(0);
		this.setDeltaMovement(this.getDeltaMovement().multiply(0, 1, 0));
		Vec3 point = this.miningPoint(this.passage);
		if (point != null)
			this.entityData.set(PICKUP_POINT, point.subtract(this.position()).toVector3f());
		if (base == null)
			return;
		// Breaks at tick 12 and releases at tick 20. A refused or failed break clears the travel
		// path, so it is planned again instead of retrying the same obstacle.
		if (++this.passageTick == 12 && point != null) {
			// A block under a falling block is left alone.
			boolean safe = this.diggable(base, this.passage)
					&& !(server.getBlockState(this.passage.above()).getBlock() instanceof FallingBlock);
			// Lasers break with their beam and keep the drops; other diggers break through the
			// fake player's game mode.
			if (!safe || (this.role == AutomatonSpecialization.Worker.LASER
					? this.laserBreak(server, this.passage) : this.breakBlock(server, this.passage)) != 1)
				this.travel.clear();
		}
		if (this.passageTick >= 20) {
			this.passage = null;
			// Resumes whichever movement phase fits the current intent.
			this.phase(this.returning ? Phase.RETURN : Phase.WALK);
		}
	}

	/**
	 * Passage rules: only roles that dig, never air, fluid, block entities, unbreakable blocks
	 * (hardness below 0), blocks above MAX_PASSAGE_HARDNESS, base blocks, or the block under a
	 * base. Any fluid on any of the six sides also forbids it, which keeps water or lava from
	 * being released.
	 */
	boolean diggable(@Nullable AutomatonBaseEntity base, BlockPos p) {
		if (!this.digger() || base == null || !(level() instanceof ServerLevel server)
				|| !this.loaded(p) || !this.loaded(p.above()))
			return false;
		BlockState state = server.getBlockState(p);
		float hardness = state.getDestroySpeed(server, p);
		if (state.isAir() || !state.getFluidState().isEmpty() || state.hasBlockEntity() || hardness < 0
				|| hardness > MAX_PASSAGE_HARDNESS || state.getBlock() instanceof AutomatonBaseBlock
				|| server.getBlockState(p.above()).getBlock() instanceof AutomatonBaseBlock
				|| this.guarded(base, server, p))
			return false;
		for (Direction direction : Direction.values()) {
			BlockPos adjacent = p.relative(direction);
			if (!this.loaded(adjacent) || !server.getFluidState(adjacent).isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * A position is guarded if any base protects it or keeps it as a ramp. It is also guarded if
	 * it is a support outside every mining area; a support inside a mining area stays mineable.
	 */
	private boolean guarded(AutomatonBaseEntity base, ServerLevel server, BlockPos p) {
		List<AutomatonBaseEntity> nearby = this.nearbyBases(base, server);
		if (base.protects(p) || nearby.stream().anyMatch(other -> !other.isRemoved() && other.protects(p)))
			return true;
		if (Stream.concat(Stream.of(base), nearby.stream())
				.anyMatch(other -> !other.isRemoved() && other.settings().keepsRamp(other.home(),
						p.getX(), p.getY(), p.getZ())))
			return true;
		// Supports are protected unless they lie inside a mining area.
		return this.isAnySupport(base, nearby, p) && !this.insideMiningArea(base, nearby, p);
	}

	private static boolean isAnySupport(AutomatonBaseEntity base,
			List<AutomatonBaseEntity> nearby, BlockPos p) {
		return base.isSupport(p) || nearby.stream().anyMatch(other -> !other.isRemoved() && other.isSupport(p));
	}

	private static boolean insideMiningArea(AutomatonBaseEntity base,
			List<AutomatonBaseEntity> nearby, BlockPos p) {
		// A mining area is the area of any base whose specialization breaks blocks, removed bases
		// excluded.
		return Stream.concat(Stream.of(base), nearby.stream())
				.anyMatch(other -> !other.isRemoved()
						&& other.specialization().breaksBlocks() && other.settings()
								.area(other.home())
								.contains(p.getX(), p.getY(), p.getZ()));
	}

	/**
	 * Discovered bases within 128 blocks, refreshed at most every 40 ticks; between refreshes the
	 * cached list is returned as is.
	 */
	private List<AutomatonBaseEntity> nearbyBases(AutomatonBaseEntity base, ServerLevel server) {
		if (server.getGameTime() >= this.protectedRefresh) {
			this.protectedRefresh = server.getGameTime() + 40L;
			this.protectedBases = ArcaneEndpointIndex
					.discover(server, base.getBlockPos(), 128)
					.stream().filter(AutomatonBaseEntity.class::isInstance)
					.map(AutomatonBaseEntity.class::cast).toList();
		}
		return this.protectedBases;
	}

	// Collectors build nothing inside the copied area or any mining area.
	boolean mayBuild(@Nullable AutomatonBaseEntity base, BlockPos p) {
		if (this.role != AutomatonSpecialization.Worker.COLLECTOR || base == null
				|| !(this.level() instanceof ServerLevel server))
			return true;
		if (base.settings().copiedArea().map(area -> area.contains(p.getX(), p.getY(), p.getZ())).orElse(false))
			return false;
		return !this.insideMiningArea(base, this.nearbyBases(base, server), p);
	}

	/**
	 * Work spots lie at the target's level, one below, and one above, on the four horizontal
	 * sides; item targets also include the target's own cell. For items, a spot is kept only
	 * within 1.2 blocks of the item and with an unblocked view from eye height.
	 */
	private Set<BlockPos> workDestinations(BlockPos target) {
		LinkedHashSet<BlockPos> goals = new LinkedHashSet<>();
		for (int dy : new int[] { 0, -1, 1 }) {
			if (this.itemTarget != null)
				goals.add(target.above(dy));
			for (Direction direction : Direction.Plane.HORIZONTAL)
				goals.add(target.relative(direction).above(dy));
		}
		// Items need a close spot with a clear line of sight.
		if (this.itemTarget != null) {
			Vec3 item = this.itemTarget.getBoundingBox().getCenter();
			goals.removeIf(p -> Vec3.atBottomCenterOf(p).distanceToSqr(item) > 1.44
					|| this.level()
							.clip(new ClipContext(
									Vec3.atBottomCenterOf(p).add(0, this.getEyeHeight(), 0),
									item, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
									this))
							.getType() != HitResult.Type.MISS);
		}
		return goals;
	}

	/**
	 * Out of the 27 cells around the base block, only those whose bottom centre lies within 1.5
	 * blocks of the dock are kept.
	 */
	private Set<BlockPos> returnDestinations(AutomatonBaseEntity base) {
		LinkedHashSet<BlockPos> goals = new LinkedHashSet<>();
		for (int x = -1; x <= 1; x++)
			for (int y = -1; y <= 1; y++)
				for (int z = -1; z <= 1; z++) {
					BlockPos p = base.getBlockPos().offset(x, y, z);
					if (Vec3.atBottomCenterOf(p).distanceToSqr(base.dock()) <= DOCK_RADIUS_SQR)
						goals.add(p);
				}
		return goals;
	}

	/**
	 * Places one stone support at p and records it with the base. The cell must be loaded, within
	 * 2.5 blocks (6.25 squared), allowed by mayBuild, empty or liquid, free of block entities,
	 * clear of this body and other living entities, and open to the owner's fake player.
	 */
	boolean placeSupport(AutomatonBaseEntity base, BlockPos p) {
		if (!(this.level() instanceof ServerLevel server) || !this.loaded(p) || this.energy() < SUPPORT_COST
				|| this.position().distanceToSqr(Vec3.atCenterOf(p)) > 6.25D
				|| !this.mayBuild(base, p))
			return false;
		BlockState old = server.getBlockState(p);
		if (!old.isAir() && !(old.getBlock() instanceof LiquidBlock) || old.hasBlockEntity()
				|| this.getBoundingBox().intersects(new AABB(p))
				|| !server.getEntities(this, new AABB(p), entity -> entity instanceof LivingEntity).isEmpty())
			return false;
		FakePlayer actor = this.actor(server);
		actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
		if (!server.mayInteract(actor, p))
			return false;
		// The snapshot is taken before the stone is set, so the place event sees the old state.
		BlockSnapshot snapshot = BlockSnapshot.create(server.dimension(), server, p, Block.UPDATE_CLIENTS);
		if (!server.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS))
			return false;
		// A cancelled place event restores the previous state.
		if (EventHooks.onBlockPlace(actor, snapshot, Direction.UP)) {
			server.setBlock(p, old, Block.UPDATE_CLIENTS);
			return false;
		}
		base.rememberSupport(p);
		this.charge(this.energy() - SUPPORT_COST);
		// Neighbours are updated only after the event allows the placement.
		server.updateNeighborsAt(p, Blocks.STONE);
		return true;
	}

	@Nullable
	private Vec3 miningPoint(BlockPos block) {
		VoxelShape shape = this.level().getBlockState(block).getCollisionShape(this.level(), block);
		if (shape.isEmpty())
			return null;
		AABB box = shape.bounds().move(block);
		Vec3 shoulder = this.position().add(0, 0.6, 0);
		Vec3 closest = new Vec3(
				Math.clamp(shoulder.x, box.minX, box.maxX),
				Math.clamp(shoulder.y, box.minY, box.maxY),
				Math.clamp(shoulder.z, box.minZ, box.maxZ));
		// Above or below the shape, pull the point slightly inward from the edges.
		if (shoulder.y > box.maxY || shoulder.y < box.minY) {
			// Keeps the point 0.04 from the edges, or a quarter of a side thinner than 0.16, so a
			// top or bottom contact does not graze an edge.
			double insetX = Math.min(0.04, (box.maxX - box.minX) / 4);
			double insetZ = Math.min(0.04, (box.maxZ - box.minZ) / 4);
			closest = new Vec3(
					Math.clamp(shoulder.x, box.minX + insetX, box.maxX - insetX),
					closest.y,
					Math.clamp(shoulder.z, box.minZ + insetZ, box.maxZ - insetZ));
		}
		BlockHitResult hit = shape.clip(shoulder, closest.lerp(box.getCenter(), 0.001), block);
		Vec3 point = hit == null ? null : hit.getLocation();
		if (point != null && this.visible(point, block))
			return point;
		// Fall back to a side contact at shoulder height.
		Vec3 inside = insetPoint(box, shoulder, 0.1);
		BlockHitResult side = shape.clip(new Vec3(shoulder.x, inside.y, shoulder.z), inside, block);
		return side != null && this.visible(side.getLocation(), block) ? side.getLocation() : point;
	}

	/** The point clamped into the box, kept the inset (or a quarter of a thinner side) from each face. */
	private static Vec3 insetPoint(AABB box, Vec3 point, double inset) {
		double insetX = Math.min(inset, box.getXsize() / 4), insetY = Math.min(inset, box.getYsize() / 4),
				insetZ = Math.min(inset, box.getZsize() / 4);
		return new Vec3(Math.clamp(point.x, box.minX + insetX, box.maxX - insetX),
				Math.clamp(point.y, box.minY + insetY, box.maxY - insetY),
				Math.clamp(point.z, box.minZ + insetZ, box.maxZ - insetZ));
	}

	// The contact is checked in the body's local frame; the result is cached per point.
	private boolean canReach(Vec3 contact, float yaw) {
		// Rotating by yaw - 180 turns the offset into the body's own frame, which is what
		// MiningContact.align tests.
		Vector3f local = contact.subtract(this.position()).toVector3f()
				.rotateY((float) Math.toRadians(yaw - 180F));
		// Re-evaluated only when the local point moves by more than 1e-4 (1e-8 squared).
		if (this.reachPoint == null || this.reachPoint.distanceSquared(local) > 1.0E-8F) {
			this.reachPoint = local;
			this.reachAllowed = MiningContact.align(local) != null;
		}
		return this.reachAllowed;
	}

	private boolean visible(Vec3 target, @Nullable BlockPos block) {
		BlockHitResult hit = this.level().clip(new ClipContext(this.getEyePosition(), target,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		// Blocks between the eye and the point count only if they are the target block itself.
		return hit.getType() == HitResult.Type.MISS || block != null && hit.getBlockPos().equals(block);
	}

	private String targetKey() {
		// Called only while exactly one target is set; with neither set this would throw.
		return this.itemTarget != null ? "item:" + this.itemTarget.getUUID() : "block:" + this.blockTarget.asLong();
	}

	private boolean validDrop(AutomatonBaseEntity base, ItemEntity item) {
		// Dead, delayed, or empty items are skipped, as are items reserved for a player other than
		// the owner.
		if (!item.isAlive() || item.hasPickUpDelay() || item.getItem().isEmpty()
				|| item.getTarget() != null && !item.getTarget().equals(this.owner))
			return false;
		if (!this.loaded(item.blockPosition()))
			return false;
		return base.settings().permits(base.home(), this.home, this.role, AutomatonSpecialization.Target.DROPPED_ITEM,
				item.level().dimension().identifier().toString(), item.getX(), item.getY(), item.getZ(),
				BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).toString(),
				tag -> item.getItem().is(TagKey.create(Registries.ITEM, Identifier.parse(tag))));
	}

	/**
	 * Takes the nearest valid drop in the work area that is not on cooldown and can be claimed.
	 * The area's max coordinates are inclusive block positions, hence the +1 on the box.
	 */
	private void selectDrop(AutomatonBaseEntity base) {
		AutomatonWorkArea area = base.settings().area(base.home());
		AABB bounds = new AABB(area.minX(), area.minY(), area.minZ(), area.maxX() + 1, area.maxY() + 1,
				area.maxZ() + 1);
		List<ItemEntity> candidates = this.level().getEntitiesOfClass(ItemEntity.class, bounds,
				item -> this.validDrop(base, item));
		candidates.sort(Comparator.comparingDouble(this::distanceToSqr));
		for (ItemEntity item : candidates) {
			String key = "item:" + item.getUUID();
			if (!this.unreachable.containsKey(key) && base.claim(key, this.getUUID())) {
				this.itemTarget = item;
				return;
			}
		}
	}

	/**
	 * Block rules: only digging roles and only loaded blocks; no air, fluid, block entities, base
	 * blocks, blocks under a base, or unbreakable blocks; and tool() must find a correct tool.
	 * After that come the guard check, the fluid-neighbour check, and finally the base's permit
	 * rules for this block's id and tags.
	 */
	private boolean validBlock(AutomatonBaseEntity base, ServerLevel server, BlockPos p) {
		if (!this.digger() || !this.loaded(p))
			return false;
		BlockState state = server.getBlockState(p);
		if (state.isAir() || !state.getFluidState().isEmpty() || state.hasBlockEntity()
				|| state.getBlock() instanceof AutomatonBaseBlock
				|| server.getBlockState(p.above()).getBlock() instanceof AutomatonBaseBlock
				|| state.getDestroySpeed(server, p) < 0 || this.tool(state).isEmpty())
			return false;
		if (this.guarded(base, server, p))
			return false;
		// Any fluid next to the block (except below) rules it out.
		for (Direction direction : Direction.values()) {
			if (direction == Direction.DOWN)
				continue;
			BlockPos adjacent = p.relative(direction);
			if (!this.loaded(adjacent) || !server.getFluidState(adjacent).isEmpty())
				return false;
		}
		return base.settings().permits(base.home(), this.home, this.role, AutomatonSpecialization.Target.WORLD_BLOCK,
				server.dimension().identifier().toString(), p.getX(), p.getY(), p.getZ(),
				BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(),
				tag -> state.is(TagKey.create(Registries.BLOCK, Identifier.parse(tag))));
	}

	private int retryDelay() {
		return this.itemTarget != null ? WorkerAutomaton.ITEM_RETRY : WorkerAutomaton.BLOCK_RETRY;
	}

	private boolean exposed(BlockPos p) {
		// A block counts as exposed when at least one of its work spots has a non-negative footing
		// value.
		for (BlockPos goal : this.workDestinations(p))
			if (this.travel.footing(AutomatonTravel.cell(goal)) >= 0)
				return true;
		return false;
	}

	private Comparator<AutomatonTargetOrder.Cell> targetOrder(AutomatonBaseEntity base) {
		return AutomatonTargetOrder.from(AutomatonTravel.cell(this.blockPosition()), this.lastWorked,
				base.settings().side());
	}

	private void resetSearch() {
		this.scanCell = 0;
		this.scanning = false;
		this.layerTargets.clear();
		this.nextScanRefresh = 0L;
	}

	// Scans the work area layer by layer from the top, at most 4096 cells per tick.
	private void selectBlock(AutomatonBaseEntity base, ServerLevel server) {
		AutomatonWorkArea area = base.settings().area(base.home());
		// A scan that found nothing is not repeated before the refresh time.
		if (!this.scanning && this.layerTargets.isEmpty() && server.getGameTime() < this.nextScanRefresh)
			return;
		if (!this.scanning) {
			// A layer list from the last successful scan is reused until the refresh time; a stale
			// or exhausted list triggers a fresh scan from the top.
			if (!this.layerTargets.isEmpty() && server.getGameTime() < this.nextScanRefresh
					&& this.chooseFromLayer(base, server))
				return;
			this.layerTargets.clear();
			this.scanY = Math.min(area.maxY(), server.getMaxY() - 1);
			this.scanCell = 0;
			this.scanning = true;
		}
		int width = area.maxX() - area.minX() + 1, depth = area.maxZ() - area.minZ() + 1;
		int total = width * depth;
		for (int budget = 4096; budget > 0
				&& this.scanY >= Math.max(area.minY(), server.getMinY()); budget--) {
			// Cells run along X first, then Z: in a width-10 area, cell 23 is (minX + 3, minZ +
			// 2).
			BlockPos p = new BlockPos(area.minX() + this.scanCell % width, this.scanY,
					area.minZ() + this.scanCell / width);
			if (this.role == AutomatonSpecialization.Worker.LASER
					? this.laserTarget(base, server, p) && this.openFace(server, p)
					: this.validBlock(base, server, p) && this.exposed(p))
				this.layerTargets.add(p);
			if (++this.scanCell == total) {
				this.scanCell = 0;
				this.scanY--;
				if (this.chooseFromLayer(base, server)) {
					this.scanning = false;
					// Success allows reusing the layer for 100 ticks; reaching the bottom with
					// nothing found blocks rescans for 20 ticks.
					this.nextScanRefresh = server.getGameTime() + 100L;
					return;
				}
				this.layerTargets.clear();
			}
		}
		if (this.scanY < Math.max(area.minY(), server.getMinY())) {
			this.scanning = false;
			this.nextScanRefresh = server.getGameTime() + 20L;
		}
	}

	/**
	 * Non-lasers take the first candidate, sorted non-supports first and then by work order, that
	 * is not on cooldown, is still valid, and can be claimed.
	 */
	private boolean chooseFromLayer(AutomatonBaseEntity base, ServerLevel server) {
		if (this.role == AutomatonSpecialization.Worker.LASER)
			return this.chooseLaserTarget(base, server);
		Comparator<AutomatonTargetOrder.Cell> order = this.targetOrder(base);
		// Non-support blocks first, then the work order.
		List<AutomatonBaseEntity> nearby = this.nearbyBases(base, server);
		this.layerTargets
				.sort(Comparator.comparing((BlockPos p) -> this.isAnySupport(base, nearby, p))
						.thenComparing((a,
								c) -> order.compare(AutomatonTravel.cell(a),
										AutomatonTravel.cell(c))));
		for (BlockPos p : this.layerTargets) {
			String key = "block:" + p.asLong();
			if (!this.unreachable.containsKey(key) && this.validBlock(base, server, p)
					&& base.claim(key, this.getUUID())) {
				this.blockTarget = p;
				this.originalTarget = server.getBlockState(p);
				return true;
			}
		}
		return false;
	}

	// Picks up the target item and then any other valid items right next to it.
	private boolean pickup(ServerLevel server, AutomatonBaseEntity base, ItemEntity item) {
		if (this.role != AutomatonSpecialization.Worker.COLLECTOR)
			return false;
		FakePlayer actor = this.actor(server);
		ItemStack shown = item.getItem().copy();
		int taken = this.take(actor, item);
		if (taken < 0)
			return false;
		if (taken == 0) {
			// no room left in the cargo
			this.returning = true;
			return false;
		}
		this.entityData.set(HELD_ITEM, shown.copyWithCount(taken));
		List<ItemEntity> siblings = this.level().getEntitiesOfClass(ItemEntity.class,
				item.getBoundingBox().inflate(0.75), candidate -> candidate != item && this.validDrop(base, candidate));
		for (ItemEntity other : siblings) {
			if (base.claim("item:" + other.getUUID(), this.getUUID()))
				this.take(actor, other);
		}
		return true;
	}

	/**
	 * Moves as much of the item as fits into the cargo and returns the count. It returns -1 when
	 * the pickup pre-event denies it, and 0 when there is no room. The post-event receives the
	 * original stack, and the entity is discarded once its stack is empty.
	 */
	private int take(FakePlayer actor, ItemEntity item) {
		if (EventHooks.fireItemPickupPre(item, actor).canPickup().isFalse())
			return -1;
		ItemStack original = item.getItem().copy();
		int room = CARGO_SLOTS - this.cargoItems();
		// Room can be negative after a load, so it is floored at zero.
		ItemStack offered = original.copyWithCount(Math.max(0, Math.min(original.getCount(), room)));
		int taken = offered.isEmpty() ? 0
				: offered.getCount() - AutomatonBaseEntity.insert(this.cargo, this.cargo.size(), offered).getCount();
		if (taken == 0)
			return 0;
		ItemStack remainder = original.copyWithCount(original.getCount() - taken);
		item.setItem(remainder);
		EventHooks.fireItemPickupPost(item, actor, original);
		if (remainder.isEmpty())
			item.discard();
		return taken;
	}

	/**
	 * Only excavators mine here. A refused break marks the block unreachable for 400 ticks, while
	 * -1 has already set returning inside breakBlock.
	 */
	private void mine(ServerLevel server, AutomatonBaseEntity base) {
		if (this.role == AutomatonSpecialization.Worker.EXCAVATOR && this.blockTarget != null
				&& this.validBlock(base, server, this.blockTarget)) {
			int result = this.breakBlock(server, this.blockTarget);
			if (result == 1)
				this.lastWorked = AutomatonTravel.cell(this.blockTarget);
			else if (result == 0)
				this.unreachable.put(this.targetKey(), server.getGameTime() + 400L);
			return;
		}
	}

	/**
	 * Tries the pickaxe before the shovel. An empty result makes validBlock reject the block.
	 */
	private static ItemStack tool(BlockState state) {
		for (var item : new Item[] {
				Items.DIAMOND_PICKAXE,
				Items.DIAMOND_SHOVEL }) {
			ItemStack stack = new ItemStack(item);
			if (stack.isCorrectToolForDrops(state))
				return stack;
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Falls back to a pickaxe when no tool is correct for the block. Silk touch takes precedence
	 * over fortune.
	 */
	private ItemStack harvestTool(ServerLevel server, BlockState state) {
		ItemStack tool = this.tool(state);
		if (tool.isEmpty())
			tool = new ItemStack(Items.DIAMOND_PICKAXE);
		Registry<Enchantment> enchantments = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		if (this.upgrades.silkTouch())
			tool.enchant(enchantments.getOrThrow(Enchantments.SILK_TOUCH), 1);
		else if (this.upgrades.fortune() > 0)
			tool.enchant(enchantments.getOrThrow(Enchantments.FORTUNE), this.upgrades.fortune());
		return tool;
	}

	// Returns 1 when broken, 0 when the break was refused, -1 when out of energy or not permitted.
	private int breakBlock(ServerLevel server, BlockPos p) {
		FakePlayer actor = this.actor(server);
		actor.setItemInHand(InteractionHand.MAIN_HAND, this.harvestTool(server, server.getBlockState(p)));
		// Cost is hardness × 10 rounded, plus 20, kept within 20..250. Hardness 1.5 gives 35, and
		// hardness 25 would give 270, which is capped at 250.
		int cost = Math.clamp(Math.round(server.getBlockState(p).getDestroySpeed(server, p) * 10F) + 20, 20, 250);
		if (this.energy() < cost || !server.mayInteract(actor, p)) {
			this.returning = true;
			return -1;
		}
		// The fake player's game mode breaks the block, firing the usual break events and dropping
		// items into the world.
		if (!actor.gameMode.destroyBlock(p))
			return 0;
		this.charge(this.energy() - cost);
		// The terrain changed, so every block on cooldown may be retried.
		this.unreachable.keySet().removeIf(key -> key.startsWith("block:"));
		return 1;
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Sneaking with an empty hand packs the automaton up, but only for its owner or when it
		// has no owner. Any other click shows its energy and phase.
		if (player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()
				&& (this.owner == null || this.owner.equals(player.getUUID()))) {
			if (this.level() instanceof ServerLevel server) {
				AutomatonBaseEntity base = this.base();
				if (base != null)
					base.release(this.getUUID());
				this.dropContents(server);
				this.discard();
			}
			return InteractionResult.SUCCESS;
		}
		if (!this.level().isClientSide()) {
			player.sendOverlayMessage(
					Component.translatable("message.arcane_realms_industrialized.automaton.status",
							this.energy(), this.capacity(),
							Component.translatable("screen.arcane_realms_industrialized.automaton.phase."
									+ this.phase().name().toLowerCase(Locale.ROOT))));
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Drops every cargo stack, resets the cargo to the size fitting the role, and drops the kit
	 * item named after the role, such as "collector_automaton_kit".
	 */
	private void dropContents(ServerLevel server) {
		for (ItemStack stack : this.cargo)
			if (!stack.isEmpty())
				this.spawnAtLocation(server, stack.copy());
		this.cargo.clear();
		this.cargo = NonNullList.withSize(this.carries() ? CARGO_SLOTS : 0, ItemStack.EMPTY);
		this.entityData.set(HELD_ITEM, ItemStack.EMPTY);
		this.syncBucket();
		// The automaton drops its own kit.
		this.spawnAtLocation(server, ProductionRegistries.item(
				this.role.name().toLowerCase(Locale.ROOT) + "_automaton_kit"));
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel server, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(server, source, recentlyHit);
		// Dying drops the cargo and the kit in addition to the normal loot.
		this.dropContents(server);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		ContainerHelper.saveAllItems(output.child("Cargo"), this.cargo);
		output.putInt("Battery", this.energy());
		output.storeNullable("Owner", UUIDUtil.CODEC, this.owner);
		if (this.carriedAmount > 0) {
			output.store("Fluid", FluidResource.CODEC, this.carriedFluid);
			output.putInt("FluidAmount", this.carriedAmount);
		}
		if (this.home != null) {
			ValueOutput homeTag = output.child("Home");
			homeTag.store("Identity", UUIDUtil.CODEC, this.home.identity());
			homeTag.putString("Dimension", this.home.dimension());
			homeTag.putInt("X", this.home.x());
			homeTag.putInt("Y", this.home.y());
			homeTag.putInt("Z", this.home.z());
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Upgrades are reapplied from the base; start from the plain walk speed.
		AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null)
			speed.setBaseValue(WALK_SPEED);
		// Always 300 slots here; customServerAiStep drops them once for an excavator.
		this.cargo = NonNullList.withSize(CARGO_SLOTS, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(input.childOrEmpty("Cargo"), this.cargo);
		this.upgrades = AutomatonUpgrades.NONE;
		this.carriedFluid = input.read("Fluid", FluidResource.CODEC)
				.orElse(FluidResource.EMPTY);
		this.carriedAmount = this.carriedFluid.isEmpty() ? 0
				: Math.clamp(input.getIntOr("FluidAmount", 0), 0, AutomatonUpgrades.ROBOT_TANK);
		// The real upgrades are unknown until the base is seen, so the battery is clamped to the
		// capacity of a fully upgraded battery. applyUpgrades lowers it later if the actual
		// capacity is smaller.
		this.entityData.set(ENERGY,
				Math.clamp(input.getIntOr("Battery", 0), 0, new AutomatonUpgrades(AutomatonUpgrades.MAX_STACK, 0, 0, false, false).batteryCapacity()));
		this.owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
		ValueInput homeTag = input.childOrEmpty("Home");
		String dimension = homeTag.getStringOr("Dimension", "");
		// A home is restored only when the dimension parses as an identifier and the identity UUID
		// is present.
		this.home = Identifier.tryParse(dimension) == null ? null
				: homeTag.read("Identity", UUIDUtil.CODEC)
						.map(identity -> new AutomatonBaseRules.Home(identity, dimension,
								homeTag.getIntOr("X", 0), homeTag.getIntOr("Y", 0),
								homeTag.getIntOr("Z", 0)))
						.orElse(null);
		this.returning = true;
		this.parked = false;
		this.passage = null;
		this.itemTarget = null;
		this.blockTarget = null;
		this.station = null;
		this.rimStations = List.of();
		this.rimRefresh = 0L;
		this.originalTarget = null;
		this.workTick = 0;
		this.resetSearch();
		this.travel.clear();
		this.lastWorked = null;
		this.observedRecall = Long.MIN_VALUE;
		this.observedSettings = null;
		this.unreachable.clear();
		this.entityData.set(HELD_ITEM, ItemStack.EMPTY);
		this.syncBucket();
	}
}
