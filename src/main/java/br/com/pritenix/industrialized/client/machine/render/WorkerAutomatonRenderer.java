/*
 * Renders worker automatons from a Blockbench asset chosen by a role string, with collector, laser
 * and, for any other role, excavator behaviour. Each frame, extractRenderState advances a
 * per-entity Motion record at most once per game tick. It then picks and cross-fades an animation
 * clip, applies role-specific posing and fills State, and submit draws only from State. The laser
 * role keeps a stance that turns the body, and draws a beam from its muzzle along which a fetched
 * item travels.
 */
package br.com.pritenix.industrialized.client.machine.render;

import br.com.pritenix.api.client.render.ArcaneBlockbenchAsset;
import br.com.pritenix.industrialized.automaton.WorkerAutomaton;
import br.com.pritenix.industrialized.client.render.ExcavatorWorkPose;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WorkerAutomatonRenderer
		extends EntityRenderer<WorkerAutomaton, WorkerAutomatonRenderer.State> {
	/** Length of the walk clip in model ticks. */
	private static final float WALK_CYCLE = 16.0F;

	/**
	 * Walk animation ticks advanced per block travelled.
	 */
	private static final float WALK_TICKS_PER_BLOCK = 56.88889F;

	/**
	 * Smallest per-tick horizontal step, in blocks, that counts as moving. At 56.88889 ticks per
	 * block, one 16-tick walk cycle covers 0.28125 blocks.
	 */
	private static final double WALK_START = 0.008D;

	/**
	 * pose drives anchors and the muzzle, while visiblePose is the same pose with fill or item
	 * groups hidden and is the one drawn. shotTick, itemProgress and beamEnd stay at -1 or null
	 * when no shot is shown.
	 */
	public static final class State extends EntityRenderState {
		ArcaneBlockbenchAsset.Pose pose;
		float yaw;
		final ItemStackRenderState carried = new ItemStackRenderState();
		ArcaneBlockbenchAsset.Pose visiblePose;
		float stance;
		float shotTick = -1.0F;
		float itemProgress = -1.0F;
		Vector3f beamEnd;
	}

	/**
	 * Frame-to-frame memory for one entity: sampled position and walked distance, current clip and
	 * fade source, laser stance and aim, and a lazily made excavator pose helper.
	 */
	private static final class Motion {
		int tick = -1;
		int still;
		double x;
		double z;
		double distance;
		double step;
		boolean moving;
		boolean grounded = true;
		float landedAt = -100.0F;
		float changedAt;
		String clip = "";
		ArcaneBlockbenchAsset.Pose shown;
		ArcaneBlockbenchAsset.Pose previous;
		ExcavatorWorkPose mining;
		float stance;
		float stanceAt;
		float lastShot = -100.0F;
		float aim;

		/**
		 * Frames can repeat a tickCount, so this runs at most once per tick. The first sample, and
		 * any jump of 2 blocks or more, add no distance and give a zero step. Moving starts once
		 * step reaches WALK_START but stops only after three still samples, which keeps the walk
		 * clip from flickering. A landing is an airborne-to-grounded change between two samples.
		 */
		void advance(final WorkerAutomaton entity) {
			if (this.tick == entity.tickCount) {
				return;
			}
			final var moved = Math.hypot(entity.getX() - this.x, entity.getZ() - this.z);
			final var stride = this.tick >= 0 && moved < 2.0;
			if (stride) {
				this.distance += moved;
			}
			this.step = stride ? Math.min(moved, Math.hypot(entity.getX() - entity.xOld, entity.getZ() - entity.zOld)) : 0.0D;
			if (this.step >= WALK_START) {
				this.moving = true;
				this.still = 0;
			} else if (++this.still >= 3) {
				this.moving = false;
			}
			if (this.tick >= 0 && !this.grounded && entity.onGround()) {
				this.landedAt = entity.tickCount;
			}
			this.grounded = entity.onGround();
			this.x = entity.getX();
			this.z = entity.getZ();
			this.tick = entity.tickCount;
		}

		/**
		 * Rewinds distance by the unplayed part of the last step so the walk phase moves smoothly
		 * between ticks. Example: distance 1.0, step 0.1 and partial 0.5 give 0.95 blocks; 0.95 ×
		 * 56.88889 ≈ 54.04, and modulo 16 that is about 6.04.
		 */
		float walkTick(final float partial) {
			final var interpolated = this.distance - (1.0F - partial) * this.step;
			return (float) (interpolated * WALK_TICKS_PER_BLOCK % WALK_CYCLE);
		}
	}

	/**
	 * Entries are weakly keyed, so a Motion goes away once its entity is no longer referenced
	 * elsewhere.
	 */
	private final Map<WorkerAutomaton, Motion> motions = new WeakHashMap<>();
	private final ArcaneBlockbenchAsset asset;
	private final Identifier texture;
	private final ItemModelResolver items;
	private final boolean collectorRole;
	private final boolean laserRole;

	/**
	 * The role picks both resource paths; "collector" and "laser" enable their branches and any
	 * other role gets excavator posing. A read failure is rethrown as IllegalStateException, so
	 * construction fails without the asset.
	 */
	public WorkerAutomatonRenderer(
			final EntityRendererProvider.Context context,
			final String role) {
		super(context);
		this.shadowRadius = 0.35F;
		this.items = context.getItemModelResolver();
		this.collectorRole = role.equals("collector");
		this.laserRole = role.equals("laser");
		this.texture = TechnologyContentIds.id("textures/entity/" + role + "_automaton.png");
		try (final var reader = Minecraft.getInstance()
				.getResourceManager()
				.getResourceOrThrow(TechnologyContentIds.id("blockbench/" + role + "_automaton.json"))
				.openAsReader()) {
			this.asset = ArcaneBlockbenchAsset.read(reader);
		} catch (final IOException e) {
			throw new IllegalStateException("Missing canonical automaton asset", e);
		}
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(
			final WorkerAutomaton entity,
			final State state,
			final float partial) {
		super.extractRenderState(entity, state, partial);
		final var motion =
				this.motions.computeIfAbsent(entity, ignored -> new Motion());
		motion.advance(entity);
		state.yaw = Mth.rotLerp(partial, entity.yBodyRotO, entity.yBodyRot);
		final var age = entity.tickCount + partial;
		final var working = entity.phase() == WorkerAutomaton.Phase.WORK;
		if (this.laserRole) {
			if (working) {
				motion.lastShot = age;
			}
			// Target stance is 1 while working, or for 12 ticks after the last shot while standing
			// still on the ground.
			final var wanted = working || age - motion.lastShot < 12.0F
					&& !motion.moving && entity.onGround()
					? 1.0F
					: 0.0F;
			// Stance moves by at most 0.2 per elapsed tick, so a full change takes 5 ticks; 2.5
			// ticks after the last update it can go from 0 to 0.5.
			motion.stance += Math.clamp(
					wanted - motion.stance,
					-(age - motion.stanceAt) * 0.2F,
					(age - motion.stanceAt) * 0.2F);
			motion.stanceAt = age;
			state.stance = motion.stance;
		}
		// A laser that stopped working but is still raised and not walking keeps the work clip,
		// frozen at tick 20.
		final var holding = this.laserRole && !working && motion.stance > 0.0F
				&& !motion.moving;
		// Priority runs death, hurt, falling, work, walk, land (for 8 ticks after touchdown),
		// charge, then idle.
		final var clip = entity.deathTime > 0 ? "death"
				: entity.hurtTime > 0 ? "hurt"
						: !entity.onGround() ? "fall"
								: working || holding ? "work"
										: motion.moving ? "walk"
												: age - motion.landedAt < 8.0F ? "land"
														: entity.phase() == WorkerAutomaton.Phase.CHARGE ? "charge"
																: "idle";
		// On a clip change the last shown pose becomes the fade source. The blend reaches the new
		// clip 4 ticks later, so 2 ticks in its weight is 0.5.
		if (!clip.equals(motion.clip)) {
			motion.previous = motion.shown;
			motion.changedAt = age;
			motion.clip = clip;
		}
		final var tick = switch (clip) {
			case "walk" -> motion.walkTick(partial);
			case "work" -> holding ? 20.0F : entity.phaseTick(partial);
			case "land" -> age - motion.landedAt;
			case "hurt" -> 10 - entity.hurtTime + partial;
			case "death" -> entity.deathTime + partial;
			default -> age;
		};
		final var target = this.asset.sample(clip, tick, null);
		state.pose = motion.previous == null ? target : this.asset.blend(
				motion.previous,
				target,
				Math.clamp((age - motion.changedAt) / 4.0F, 0.0F, 1.0F));
		// Cleared every frame, so an item is drawn only when a branch below fills it.
		state.carried.clear();
		state.visiblePose = state.pose;
		if (this.collectorRole) {
			if (clip.equals("work")) {
				final var contact = entity.pickupPoint().rotateY((float) Math.toRadians(state.yaw - 180.0F));
				state.pose = CollectorWorkPose.contact(this.asset, state.pose, tick, contact);
				// The collector shows its held item only between work ticks 12 and 30.
				if (tick >= 12.0F && tick < 30.0F && !entity.heldItem().isEmpty()) {
					this.items.updateForTopItem(
							state.carried,
							entity.heldItem(),
							ItemDisplayContext.FIXED,
							entity.level(),
							null,
							entity.getId());
				}
			}
			// collected_item is always hidden because submit draws the carried item at that group
			// instead. Fill groups above bucketLevel are hidden, so level 1 shows only
			// bucket_fill_1.
			final var hidden = new HashSet<String>();
			hidden.add("collected_item");
			state.visiblePose = state.pose;
			for (var i = 1; i <= 3; i++) {
				final var group = "bucket_fill_" + i;
				state.visiblePose = this.asset.transformGroup(
						state.visiblePose, group, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
				if (i > entity.bucketLevel()) {
					hidden.add(group);
				}
			}
			state.visiblePose = this.asset.hideGroups(state.visiblePose, hidden);
		} else if (this.laserRole) {
			this.laser(entity, state, motion, clip, tick, working);
		} else if (clip.equals("work")) {
			final var contact = entity.workPoint().rotateY((float) Math.toRadians(state.yaw - 180.0F));
			// Made once per entity and reused across frames.
			if (motion.mining == null) {
				motion.mining = new ExcavatorWorkPose(this.asset);
			}
			state.pose = motion.mining.contact(state.pose, tick, contact);
			state.visiblePose = state.pose;
		}
		// The pose before hiding is kept as the next fade source.
		motion.shown = state.pose;
	}

	private void laser(
			final WorkerAutomaton entity,
			final State state,
			final Motion motion,
			final String clip,
			final float tick,
			final boolean working) {
		state.shotTick = -1.0F;
		state.itemProgress = -1.0F;
		state.beamEnd = null;
		if (working) {
			final var target = entity.workPoint();
			// Aim is the pitch from muzzle to work point, using horizontal distance minus
			// MUZZLE_REACH with a floor of 0.05, clamped to -60..25 degrees. A target at (0, 0.42,
			// 1.58) gives horizontal 1.0 and aim 0. When not working, the last aim is kept.
			final var horizontal = Math.max(
					0.05F,
					(float) Math.hypot(target.x, target.z) - MUZZLE_REACH);
			motion.aim = Math.clamp(
					(float) Math.atan2(target.y - MUZZLE_HEIGHT, horizontal),
					(float) Math.toRadians(-60.0D),
					(float) Math.toRadians(25.0D));
		}
		if (clip.equals("work")) {
			// The aim is scaled by stance and applied to work_assembly as a Z rotation, converted
			// to Euler degrees.
			final var angles = new Quaternionf()
					.rotationZ(motion.aim * motion.stance)
					.getEulerAnglesXYZ(new Vector3f())
					.mul((float) (180.0D / Math.PI));
			state.pose = this.asset.transformGroup(
					state.pose,
					"work_assembly",
					0.0F,
					0.0F,
					0.0F,
					angles.x,
					angles.y,
					angles.z,
					1.0F,
					1.0F,
					1.0F);
		}
		if (working) {
			state.shotTick = tick;
			state.beamEnd = entity.workPoint();
			if (tick >= 12.0F && !entity.heldItem().isEmpty()) {
				// After tick 12 the item travels over 6 ticks, so tick 15 gives progress 0.5.
				state.itemProgress = Math.min(1.0F, (tick - 12.0F) / 6.0F);
				this.items.updateForTopItem(
						state.carried,
						entity.heldItem(),
						ItemDisplayContext.FIXED,
						entity.level(),
						null,
						entity.getId());
			}
		}
		// cargo_fill groups above bucketLevel are hidden the same way as the collector's buckets.
		final var hidden = new HashSet<String>();
		state.visiblePose = state.pose;
		for (var i = 1; i <= 3; i++) {
			final var group = "cargo_fill_" + i;
			state.visiblePose = this.asset.transformGroup(
					state.visiblePose, group, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
			if (i > entity.bucketLevel()) {
				hidden.add(group);
			}
		}
		state.visiblePose = this.asset.hideGroups(state.visiblePose, hidden);
	}

	@Override
	public void submit(
			final State state,
			final PoseStack pose,
			final SubmitNodeCollector collector,
			final CameraRenderState camera) {
		if (this.laserRole && state.beamEnd != null
				&& state.shotTick >= 0.0F) {
			// A fresh stack with only the body yaw and stance turn puts the muzzle in the same
			// frame as the body drawn below.
			final var socket = new PoseStack();
			socket.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));
			socket.mulPose(Axis.YP.rotationDegrees(90.0F * state.stance));
			this.asset.atGroup(socket, state.pose, "muzzle");
			final var muzzle = socket.last()
					.pose()
					.transformPosition(new Vector3f());
			LaserBeamRenderer.submit(
					pose,
					collector,
					muzzle,
					state.beamEnd,
					state.shotTick);
			if (!state.carried.isEmpty() && state.itemProgress >= 0.0F) {
				pose.pushPose();
				// Progress 0 places the item at the beam end and 1 at the muzzle.
				final var at = new Vector3f(state.beamEnd)
						.lerp(muzzle, state.itemProgress);
				pose.translate(at.x, at.y, at.z);
				pose.scale(0.22F, 0.22F, 0.22F);
				state.carried.submit(
						pose,
						collector,
						state.lightCoords,
						OverlayTexture.NO_OVERLAY,
						0);
				pose.popPose();
			}
		}
		// The body turns by yaw and, for the laser, up to 90 more degrees at full stance.
		pose.pushPose();
		pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));
		if (this.laserRole) {
			pose.mulPose(Axis.YP.rotationDegrees(90.0F * state.stance));
		}
		this.asset.render(
				this.texture,
				pose,
				collector,
				state.lightCoords,
				OverlayTexture.NO_OVERLAY,
				state.visiblePose);
		// Non-laser roles draw the carried item at the collected_item group of the unhidden pose.
		if (!this.laserRole && !state.carried.isEmpty()) {
			pose.pushPose();
			this.asset.atGroup(pose, state.pose, "collected_item");
			pose.scale(0.12F, 0.12F, 0.12F);
			state.carried.submit(
					pose,
					collector,
					state.lightCoords,
					OverlayTexture.NO_OVERLAY,
					0);
			pose.popPose();
		}
		pose.popPose();
		super.submit(state, pose, collector, camera);
	}

	/** Muzzle offset from the body origin, used to aim the work assembly. */
	private static final float MUZZLE_HEIGHT = 0.42F;
	private static final float MUZZLE_REACH = 0.58F;
}
