/*
 * Keeps the client side of the hand cannon. Server cues stamp per-entity arrival times in MOTIONS,
 * and each frame the registered pose channel reads those stamps to layer aim, overheat sag,
 * recoil, charge tremble, the throw clip and the brace clip onto the player pose. The clock counts
 * ticks from an epoch set when a level is first seen; the epoch and all stamps are reset once no
 * level is loaded. Main-hand left clicks with the cannon are cancelled and turned into pulse
 * packets, limited by a local 8-tick cooldown, and the client tick sends more while the attack key
 * stays held. Nothing is active until initialize has run.
 */
package br.com.pritenix.industrialized.client.lasercannon;

import br.com.pritenix.api.client.animation.PlayerAnimBone;
import br.com.pritenix.api.client.animation.PlayerAnimationApi;
import br.com.pritenix.api.client.animation.PlayerClip;
import br.com.pritenix.api.client.animation.PlayerPose;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonContent;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonHeat;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonItem;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonSkill;
import br.com.pritenix.industrialized.network.LaserCannonPulsePayload;
import br.com.pritenix.industrialized.network.LaserCannonVfxPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Shared client state for the hand cannon: one per-entity motion clock driven
 * by protocol cues, the brace rig posed through the API overlay channel, and
 * the firing input (left click is consumed so vanilla items never see the
 * cannon, forwarding as one server pulse).
 */
public final class LaserCannonClient {

    /**
     * Priority value handed to PlayerAnimationApi.registerChannel when the pose channel is
     * registered.
     */
    private static final int CHANNEL_PRIORITY = 1781;
    static final Identifier SHOULDER = IndustrializedContentIds.id("animation.laser_cannon.shoulder");
    static final Identifier BRACE = IndustrializedContentIds.id("animation.laser_cannon.brace");
    static final Identifier THROW = IndustrializedContentIds.id("animation.laser_cannon.prism_throw");
    /**
     * attachArmsToTorso uses this as the radius of the arc each arm pivot follows when the torso
     * twists.
     */
    private static final float ARM_REST_X = 5.0f;  // player arm mount offset from the torso (px)

    /**
     * Decay windows in ticks: a pulse kick fades over 6, the overcharge slam over 14, and the
     * throw clip plays for 14.
     */
    static final int PULSE_KICK_TICKS = 6;
    static final int OVERCHARGE_KICK_TICKS = 14;
    static final int THROW_TICKS = 14;

    /** Cue stamps per caster, in game ticks. */
    static final class Motion {
        /**
         * A stamp of -100 lies far before the clock's start at 0, so decay and the throw window
         * read as idle until a cue arrives.
         */
        float pulseAt = -100.0f;
        float chargeAt = -100.0f;
        float overchargeAt = -100.0f;
        float throwAt = -100.0f;
        float overheatAt = -100.0f;
    }

    /**
     * Keyed by entity id from payload.caster(). Entries are created by cue and dropped in tick
     * once the level no longer returns that entity.
     */
    private static final Map<Integer, Motion> MOTIONS = new HashMap<>();
    /**
     * Ticks until another pulse may be sent. Each send sets it to 8, and tick counts it down.
     */
    private static int localPulseCooldown;
    private static boolean initialized;
    /** Game tick that the motion clock counts from; unset until a level is seen. */
    private static long epoch = Long.MIN_VALUE;

    private LaserCannonClient() {}

    /**
     * The synchronized flag check turns repeat calls into no-ops, so the channel and both
     * listeners are registered only once.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        PlayerAnimationApi.registerChannel(CHANNEL_PRIORITY, LaserCannonClient::applyPose);
        NeoForge.EVENT_BUS.addListener(LaserCannonClient::tick);
        NeoForge.EVENT_BUS.addListener(LaserCannonClient::onAttack);
    }

    /**
     * Stamps the current clock time on the caster's Motion, creating the Motion if needed, then
     * passes the payload to LaserCannonVfx. Cues with no field here still reach the effects.
     * Nothing happens while no level is loaded.
     */
    public static void cue(LaserCannonVfxPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        float now = ticksSinceEpoch(level);
        Motion motion = MOTIONS.computeIfAbsent(payload.caster(), ignored -> new Motion());
        switch (payload.cue()) {
            case LaserCannonVfxPayload.PULSE -> motion.pulseAt = now;
            case LaserCannonVfxPayload.OVERCHARGE -> motion.overchargeAt = now;
            case LaserCannonVfxPayload.OVERHEAT -> motion.overheatAt = now;
            case LaserCannonVfxPayload.CHARGE -> motion.chargeAt = now;
            case LaserCannonVfxPayload.PRISM_THROW -> motion.throwAt = now;
            default -> {}
        }
        LaserCannonVfx.cue(payload);
    }

    /**
     * An unknown entity gets a fresh Motion that is not stored, so readers see all stamps at -100
     * and rendering never adds entries.
     */
    static Motion motion(int entity) {
        return MOTIONS.getOrDefault(entity, new Motion());
    }

    static boolean holds(Player player) {
        return player.getMainHandItem().is(LaserCannonContent.LASER_CANNON.get());
    }

    /**
     * True only while the player is actively using a cannon stack whose selected skill matches.
     */
    static boolean using(Player player, LaserCannonSkill skill) {
        ItemStack used = player.getUseItem();
        return player.isUsingItem() && used.is(LaserCannonContent.LASER_CANNON.get())
                && LaserCannonItem.selected(used) == skill;
    }

    static LaserCannonHeat heat(ItemStack stack) {
        return stack.getOrDefault(LaserCannonContent.HEAT.get(), LaserCannonHeat.COLD);
    }

    /**
     * Render clock: ticks since the epoch plus the partial tick, so animations move smoothly
     * between ticks. Returns 0 without a level.
     */
    static float time(float partial) {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? 0.0f : ticksSinceEpoch(level) + partial;
    }

    /** Game ticks since the clock epoch, kept small so float stamps stay precise. */
    private static float ticksSinceEpoch(ClientLevel level) {
        // The first call after a reset takes the current game time as the epoch, so the clock
        // starts at 0. For example, an epoch of 1200000 and a game time of 1200030 give 30.
        if (epoch == Long.MIN_VALUE) epoch = level.getGameTime();
        return (float) (level.getGameTime() - epoch);
    }

    /** 1 → 0 over `ticks` after a stamp; 0 before stamping. */
    static float decay(float since, int ticks) {
        // Example: since 3 over 6 ticks gives 0.5. Since exactly 6 gives 0, and a negative since
        // (a stamp ahead of now) also gives 0.
        if (since < 0.0f || since > ticks) return 0.0f;
        return 1.0f - since / ticks;
    }

    /**
     * Rises from 0 to 1 over 30 ticks after the charge cue, and only while the overcharged shot is
     * in use; 15 ticks in gives 0.5.
     */
    static float charge(Player player, float partial) {
        if (!using(player, LaserCannonSkill.OVERCHARGED_SHOT)) return 0.0f;
        float since = time(partial) - motion(player.getId()).chargeAt;
        return Mth.clamp(since / 30.0f, 0.0f, 1.0f);
    }

    /** Recoil strength for a holder: pulses fire, the overcharge slams. */
    static float recoil(Player player, float partial) {
        Motion motion = motion(player.getId());
        float now = time(partial);
        float pulse = decay(now - motion.pulseAt, PULSE_KICK_TICKS);
        float slam = decay(now - motion.overchargeAt, OVERCHARGE_KICK_TICKS);
        // Pulses are capped at 0.45 while a slam can reach 1, and the larger value wins instead of
        // the two adding; a pulse at 1 with a slam at 0.3 gives 0.45.
        return Math.max(0.45f * pulse, slam);
    }

    /** The player holding this exact stack, resolved at render time (client). */
    static Player holderOf(ItemStack stack) {
        // Matches by reference, so only the exact stack object in a player's main hand counts. If
        // no player holds it, the local player is returned when holding any cannon; otherwise the
        // result is null.
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || !stack.is(LaserCannonContent.LASER_CANNON.get())) return null;
        for (Player player : client.level.players()) {
            if (player.getMainHandItem() == stack) return player;
        }
        Player local = client.player;
        return local != null && holds(local) ? local : null;
    }

    /** True when the camera is that player's own first-person view. */
    static boolean firstPerson(Player player) {
        Minecraft client = Minecraft.getInstance();
        return client.options.getCameraType().isFirstPerson() && client.getCameraEntity() == player;
    }

    /**
     * Only main-hand attacks are taken over, and only when no screen is open and the cannon is
     * held. Cancelling the event with the swing turned off keeps the vanilla attack from running.
     */
    private static void onAttack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft client = Minecraft.getInstance();
        Player player = client.player;
        if (!event.isAttack() || event.isCanceled()
                || event.getHand() != InteractionHand.MAIN_HAND
                || player == null || client.screen != null || !holds(player)) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        // No pulse is sent while the cooldown runs or while an item is in use, so holding a charge
        // or a beam never also fires pulses.
        if (localPulseCooldown <= 0 && !player.isUsingItem()) {
            ClientPacketDistributor.sendToServer(LaserCannonPulsePayload.INSTANCE);
            localPulseCooldown = 8;
        }
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // With no level loaded, every stamp and the epoch are cleared, so the next level starts a
        // fresh clock at 0.
        if (client.level == null) {
            MOTIONS.clear();
            epoch = Long.MIN_VALUE;
            return;
        }
        if (localPulseCooldown > 0) localPulseCooldown--;
        Player player = client.player;
        // Attacks are consumed before a held key fires, so a held mouse button
        // must forward its own pulses here.
        if (player != null && client.screen == null && holds(player)
                && client.options.keyAttack.isDown()
                && localPulseCooldown <= 0 && !player.isUsingItem()) {
            // Together with the decrement above, a held button sends one pulse every 8 ticks.
            ClientPacketDistributor.sendToServer(LaserCannonPulsePayload.INSTANCE);
            localPulseCooldown = 8;
        }
        // Drops stamps for ids the level no longer returns, so MOTIONS does not keep players who
        // left or were unloaded.
        MOTIONS.keySet().removeIf(id -> client.level.getEntity(id) == null);
    }

    private static void applyPose(Avatar avatar, float ageInTicks, float partialTick, PlayerPose pose) {
        // The holder's own first-person view is skipped; only other views of the player are posed.
        if (!(avatar instanceof Player player) || !holds(player) || firstPerson(player)) {
            return;
        }
        PlayerClip shoulder = PlayerAnimationApi.clip(SHOULDER);
        if (shoulder == null) return;  // clips missing: vanilla arms, still holding the cannon
        // For left-handed players the clips are mirrored and the left arm becomes the main arm.
        boolean mirrored = player.getMainArm() == HumanoidArm.LEFT;
        PlayerAnimBone mainArm = mirrored ? PlayerAnimBone.LEFT_ARM : PlayerAnimBone.RIGHT_ARM;
        PlayerAnimBone offArm = mainArm.mirrored();

        // The looped shoulder clip is laid down first at full weight. Every later step edits it or
        // blends over it, so this call must come first.
        pose.evaluate(shoulder, ageInTicks, PlayerClip.Mode.LOOP, mirrored, 1.0f);
        aim(pose, player, partialTick, mainArm);
        aim(pose, player, partialTick, offArm);

        Motion motion = motion(player.getId());
        float now = time(partialTick);
        // While the heat state is overheated, sag ramps from 0 to 1 over 6 ticks after the
        // overheat cue; 3 ticks in gives 0.5, adding 0.275 to the main arm's xRot.
        boolean overheated = heat(player.getMainHandItem()).overheated(player.level().getGameTime());
        float sag = overheated ? Math.min(1.0f, (now - motion.overheatAt) / 6.0f) : 0.0f;
        if (sag > 0.0f) {
            adjust(pose, mainArm, transform -> transform.xRot += 0.55f * sag);
            adjust(pose, offArm, transform -> transform.xRot += 0.5f * sag);
            adjust(pose, PlayerAnimBone.TORSO, transform -> transform.xRot += 0.1f * sag);
        }

        // Recoil kicks read as the arms pushing up and back against the grip. Pulses stay
        // small; the overcharge slam must dominate the frame. Both arms take the kick.
        float pulse = decay(now - motion.pulseAt, PULSE_KICK_TICKS);
        float blast = decay(now - motion.overchargeAt, OVERCHARGE_KICK_TICKS);
        // Squaring makes kicks fall off fast. Three ticks after a pulse, decay is 0.5 and the kick
        // is 0.22 * 0.25 = 0.055, while a fresh slam alone gives 0.6.
        float kick = 0.22f * pulse * pulse + 0.6f * blast * blast;
        if (kick > 0.0f) {
            adjust(pose, mainArm, transform -> transform.xRot -= kick);
            adjust(pose, offArm, transform -> transform.xRot -= kick * 0.85f);
            adjust(pose, PlayerAnimBone.TORSO, transform -> transform.xRot -= kick * 0.35f);
        }

        // Overcharged shot: torso lean builds, arms tremble as energy stacks.
        float charge = charge(player, partialTick);
        if (charge > 0.0f) {
            // The two arms take opposite signs, so they shake against each other, and the
            // amplitude grows with charge.
            float tremble = Mth.sin(ageInTicks * 2.7f) * 0.025f * charge;
            adjust(pose, PlayerAnimBone.TORSO, transform -> transform.xRot += 0.14f * charge);
            adjust(pose, mainArm, transform -> transform.xRot += tremble);
            adjust(pose, offArm, transform -> transform.xRot -= tremble);
        }

        if (using(player, LaserCannonSkill.CONTINUOUS_BEAM)) {
            float tremble = Mth.sin(ageInTicks * 3.1f) * 0.018f;
            adjust(pose, mainArm, transform -> transform.yRot += tremble);
            adjust(pose, offArm, transform -> transform.yRot += tremble);
        }

        // One-shot lob: blend the throw clip in, fading out over its last 3 ticks.
        float thrown = now - motion.throwAt;
        PlayerClip toss = PlayerAnimationApi.clip(THROW);
        // thrown counts ticks since the throw cue. The clip plays only inside the 14-tick window
        // and keeps weight 1 until 3 ticks remain; at 12.5 ticks the fade is 1.5 / 3 = 0.5.
        if (toss != null && thrown >= 0.0f && thrown < THROW_TICKS) {
            float fade = Math.min(1.0f, (THROW_TICKS - thrown) / 3.0f);
            pose.evaluate(toss, thrown, PlayerClip.Mode.PLAY_ONCE, mirrored, fade);
        }

        // Two-handed bracing: engaged weapon, fading out while walking.
        float walking = Mth.clamp(player.walkAnimation.speed(partialTick) * 4.0f, 0.0f, 1.0f);
        PlayerClip brace = PlayerAnimationApi.clip(BRACE);
        // The brace applies while charging or beaming and is scaled by 1 minus four times the walk
        // speed, so a walk speed of 0.125 already removes it.
        float braced = ((charge > 0.0f || using(player, LaserCannonSkill.CONTINUOUS_BEAM)) ? 1.0f : 0.0f)
                * (1.0f - walking);
        if (brace != null && braced > 0.0f) {
            pose.evaluate(brace, ageInTicks, PlayerClip.Mode.LOOP, mirrored, braced);
        }

        // Runs last so the torso twist from every clip and adjustment above is carried to the
        // arms.
        attachArmsToTorso(pose);
    }

    /** Carry the torso twist onto the arms so they do not trail behind it. */
    private static void attachArmsToTorso(PlayerPose pose) {
        PlayerPose.BoneTransform torso = pose.transform(PlayerAnimBone.TORSO);
        // Skipped when there is no torso transform or its yaw is exactly zero.
        if (torso == null || torso.yRot == 0.0f) return;
        float twist = torso.yRot;
        float sin = Mth.sin(twist);
        float cos = Mth.cos(twist);
        // Moves each arm pivot along a circle of radius ARM_REST_X around the torso. At a twist of
        // π/2 the right arm shifts x +5 and z +5 and the left arm shifts x -5 and z -5, and both
        // also turn by the twist.
        adjust(pose, PlayerAnimBone.RIGHT_ARM, transform -> {
            transform.x += ARM_REST_X - ARM_REST_X * cos;
            transform.z += ARM_REST_X * sin;
            transform.yRot += twist;
        });
        adjust(pose, PlayerAnimBone.LEFT_ARM, transform -> {
            transform.x += ARM_REST_X * cos - ARM_REST_X;
            transform.z -= ARM_REST_X * sin;
            transform.yRot += twist;
        });
    }

    /** Hold long barrels on the sights: the arms follow the live view direction. */
    private static void aim(PlayerPose pose, Player player, float partialTick, PlayerAnimBone arm) {
        // Pitch is the view pitch in radians. headYaw is the head yaw minus the body yaw, wrapped
        // to ±180° before conversion, so the arms follow where the head looks relative to the
        // body. Both are added on top of the clip's rotation.
        float pitch = player.getViewXRot(partialTick) * Mth.DEG_TO_RAD;
        float headYaw = Mth.wrapDegrees(
                Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot)
                        - Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot)) * Mth.DEG_TO_RAD;
        adjust(pose, arm, transform -> {
            transform.xRot += pitch;
            transform.yRot += headYaw;
        });
    }

    private static void adjust(
            PlayerPose pose, PlayerAnimBone bone, Consumer<PlayerPose.BoneTransform> change) {
        // Bones the pose does not hold come back null and are skipped, so every adjustment
        // tolerates a missing bone.
        PlayerPose.BoneTransform transform = pose.transform(bone);
        if (transform != null) change.accept(transform);
    }
}
