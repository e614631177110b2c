/*
 * Runs the server side of a held cannon item: a left-click pulse, a channelled beam, a charged
 * shot that fires itself, and a thrown prism that refracts later shots. Per-player state lives in
 * three static maps keyed by UUID (running beams, running charges, last pulse tick); start fills
 * the first two, the post-tick handler advances or drops them each server tick, and stop, logout
 * and server shutdown remove them. Pulse, beam and overcharge shots all go through trace, and a
 * shot that meets a prism is handed to split instead of its normal effect. Heat and cooldown
 * ready-times are stored on the item stack, and every visual effect reaches clients through cue.
 * initialize must run once so the tick, stop and logout listeners exist.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.api.spell.SpellTargetRules;
import br.com.pritenix.industrialized.network.LaserCannonVfxPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Server-side handling of the Laser Cannon's pulse and its three modes:
 * validation, targeting, mining, mana and heat.
 */
public final class LaserCannonService {
    /**
     * One running beam per player; a second start replaces the entry through put.
     */
    private static final Map<UUID, Beam> BEAMS = new HashMap<>();
    /**
     * Charges in progress, keyed by player; the tick handler fires each one once its charge time
     * has elapsed.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();
    /**
     * Game time of each player's last accepted pulse, used only to rate-limit pulse.
     */
    private static final Map<UUID, Long> LAST_PULSE = new HashMap<>();
    /**
     * Guards initialize so the listeners are registered at most once even if it is called again.
     */
    private static boolean initialized;

    private LaserCannonService() {
    }

    /**
     * Registers the post-tick handler, the stopping handler and a logout handler that drops all
     * three kinds of per-player state.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        NeoForge.EVENT_BUS.addListener(LaserCannonService::onServerTick);
        NeoForge.EVENT_BUS.addListener(LaserCannonService::onServerStopping);
        NeoForge.EVENT_BUS.addListener(
                (PlayerEvent.PlayerLoggedOutEvent event) -> forget(event.getEntity().getUUID()));
    }

    /** Starts the selected Laser Cannon skill. */
    public static boolean start(ServerPlayer player, InteractionHand hand, LaserCannonSkill skill) {
        // The stack is always read from the main hand, which is why any other hand is rejected
        // below.
        ItemStack stack = player.getMainHandItem();
        if (player.isSpectator()
                || hand != InteractionHand.MAIN_HAND
                || !stack.is(LaserCannonContent.LASER_CANNON.get())) {
            return false;
        }
        long now = player.level().getGameTime();
        // Overheat blocks every skill, including the prism throw.
        if (heat(stack).overheated(now)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms_industrialized.laser_cannon.overheated"));
            return false;
        }
        return switch (skill) {
            case CONTINUOUS_BEAM -> {
                // The cast is cancelled again if the beam ends without dealing damage.
                BEAMS.put(player.getUUID(), new Beam(player.level().dimension(),
                        PriteNixApi.beginMasteryCast(player, LaserCannonMasteries.CONTINUOUS_BEAM)));
                yield true;
            }
            case OVERCHARGED_SHOT -> {
                // A missing ready-time defaults to 0, so a fresh stack can charge at once.
                if (now < stack.getOrDefault(LaserCannonContent.OVERCHARGE_READY_AT.get(), 0L)) {
                    player.sendOverlayMessage(
                            Component.translatable("message.arcane_realms_industrialized.laser_cannon.recharging"));
                    yield false;
                }
                // No mana is taken here; the cost is charged only when the full charge fires in
                // fireOvercharge.
                CHARGES.put(player.getUUID(), new Charge(player.level().dimension(), now));
                // Zero vectors and value: only the cue kind carries meaning for this effect.
                cue(player, LaserCannonVfxPayload.CHARGE, Vec3.ZERO, Vec3.ZERO, Vec3.ZERO, 0.0F);
                player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                        SoundSource.PLAYERS, 0.5F, 1.7F);
                yield true;
            }
            // The prism is thrown at once; throwPrism returns false on cooldown, lack of mana or a
            // failed spawn.
            case REFRACTOR_PRISM -> throwPrism(player, stack, now);
        };
    }

    /** Ends any running beam or charge. */
    public static void stop(ServerPlayer player) {
        // The cast is cancelled only if the beam never dealt damage; a charge is dropped without
        // firing and costs nothing because no mana was taken at start.
        Beam beam = BEAMS.remove(player.getUUID());
        if (beam != null && !beam.damaged) {
            PriteNixApi.cancelMasteryCast(beam.castId);
        }
        CHARGES.remove(player.getUUID());
    }

    /** Left-click pulse: one short shot. */
    public static void pulse(ServerPlayer player) {
        // Pulse ignores the hand argument of start and always uses the main-hand stack.
        ItemStack stack = player.getMainHandItem();
        if (player.isSpectator() || !player.isAlive() || !stack.is(LaserCannonContent.LASER_CANNON.get())) {
            return;
        }
        if (player.isUsingItem()) {
            // Holding use is reserved for the channelled beam/charge modes.
            return;
        }
        ServerLevel level = player.level();
        long now = level.getGameTime();
        // Rate limit: with an interval of 10, a pulse accepted at tick 100 blocks every later
        // pulse until tick 110.
        Long last = LAST_PULSE.get(player.getUUID());
        if (last != null && now - last < LaserCannonTuning.PULSE_INTERVAL_TICKS) {
            return;
        }
        // Heat is added before the shot; if the cannon is already overheated nothing fires and the
        // pulse time is not recorded.
        if (!heatUp(player, stack, LaserCannonTuning.PULSE_HEAT, now)) {
            return;
        }
        LAST_PULSE.put(player.getUUID(), now);

        Vec3 direction = player.getLookAngle();
        // Radius 0 without piercing, so the shot yields at most the nearest target.
        Shot shot = trace(player, player.getEyePosition(), direction, LaserCannonTuning.PULSE_RANGE, 0.0, false);
        float strength = 0.0F;
        Vec3 normal = Vec3.ZERO;
        // A prism wins over a target, a target over a block; strength tells the client the
        // outcome: 0 for a miss, 1 for an entity, 2 for a block with the hit face as normal.
        if (shot.prism != null) {
            // Without a mastery or cast id this uses the targeted split with plain player damage
            // of 3.
            split(player, shot.prism, direction, 3.0F, null, null, 0.04F, false);
        } else if (!shot.targets.isEmpty()) {
            PriteNixApi.dealPlayerDamage(player, shot.targets.getFirst(), LaserCannonTuning.PULSE_DAMAGE, false);
            strength = 1.0F;
        } else if (shot.block != null) {
            strength = 2.0F;
            Direction face = shot.block.getDirection();
            normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        }
        cue(player, LaserCannonVfxPayload.PULSE, muzzle(player), shot.end, normal, strength);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                0.5F, 1.9F);
    }

    /**
     * Copies of the entry sets are iterated because entries are removed, and tickBeam can call
     * stop, during the loop.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        for (Map.Entry<UUID, Beam> entry : new ArrayList<>(BEAMS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Beam beam = entry.getValue();
            // A beam ends when its player is gone or has stopped holding use, changed dimension,
            // switched the selected skill or the item; the two-argument remove only drops the
            // entry while it still maps to this beam.
            if (player == null || !holding(player, LaserCannonSkill.CONTINUOUS_BEAM, beam.dimension)) {
                BEAMS.remove(entry.getKey(), beam);
                if (!beam.damaged) {
                    PriteNixApi.cancelMasteryCast(beam.castId);
                }
                continue;
            }
            // Only beams that pass the holding check reach tickBeam, so it can assume the cannon
            // is in the main hand.
            tickBeam(player, beam);
        }
        for (Map.Entry<UUID, Charge> entry : new ArrayList<>(CHARGES.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Charge charge = entry.getValue();
            // A charge that is let go early is simply dropped, with no shot and no cooldown.
            if (player == null || !holding(player, LaserCannonSkill.OVERCHARGED_SHOT, charge.dimension)) {
                CHARGES.remove(entry.getKey(), charge);
                continue;
            }
            // With a charge time of 40, a charge started at tick 1000 fires on the first tick at
            // or after 1040.
            if (player.level().getGameTime() - charge.startedAt >= LaserCannonTuning.OVERCHARGE_CHARGE_TICKS) {
                // A full charge fires itself.
                CHARGES.remove(entry.getKey(), charge);
                // The entry is removed before stopping use, so any later stop call for this player
                // finds no charge to discard.
                player.stopUsingItem();
                fireOvercharge(player);
            }
        }
    }

    /**
     * True only while the player is alive, not a spectator, using the main-hand cannon in the
     * beam's recorded dimension with the given skill selected.
     */
    private static boolean holding(
            ServerPlayer player,
            LaserCannonSkill skill,
            ResourceKey<Level> dimension) {
        ItemStack stack = player.getMainHandItem();
        return player.isAlive()
                && !player.isSpectator()
                && player.isUsingItem()
                && player.getUsedItemHand() == InteractionHand.MAIN_HAND
                && player.level().dimension().equals(dimension)
                && stack.is(LaserCannonContent.LASER_CANNON.get())
                && LaserCannonItem.selected(stack) == skill;
    }

    /**
     * Heat is added every tick, while mana and damage apply only on interval ticks, and aiming
     * decides between prism, entity and mining paths.
     */
    private static void tickBeam(ServerPlayer player, Beam beam) {
        ItemStack stack = player.getMainHandItem();
        ServerLevel level = player.level();
        long now = level.getGameTime();
        // Age is advanced first, so with an interval of 5 the first mana charge and damage land on
        // the fifth tick, not the first.
        beam.age++;
        // Running out of heat ends the beam through stop, which also cancels a cast that never
        // hurt anything.
        if (!heatUp(player, stack, LaserCannonTuning.BEAM_HEAT_PER_TICK, now)) {
            stop(player);
            player.stopUsingItem();
            return;
        }

        // Mana is charged on every interval tick, even when the beam is aimed at nothing.
        boolean interval = beam.age % LaserCannonTuning.BEAM_DAMAGE_INTERVAL_TICKS == 0;
        if (interval) {
            double cost = PriteNixApi.scaleMasteryManaCost(
                    player,
                    LaserCannonMasteries.CONTINUOUS_BEAM,
                    LaserCannonTuning.BEAM_MANA_PER_INTERVAL);
            if (!PriteNixApi.tryConsumePlayerMana(player, cost)) {
                player.sendOverlayMessage(Component.translatable("message.arcane_realms.not_enough_mana",
                        PriteNixApi.playerManaSnapshot(player).formattedCurrent()));
                stop(player);
                player.stopUsingItem();
                return;
            }
        }

        Vec3 direction = player.getLookAngle();
        Shot shot = trace(player, player.getEyePosition(), direction, LaserCannonTuning.BEAM_RANGE, 0.0, false);
        // Aiming at a prism resets both the damage ramp and mining progress.
        if (shot.prism != null) {
            beam.target = -1;
            beam.onTarget = 0;
            beam.mining = null;
            beam.miningTicks = 0;
            // The prism is fed only on interval ticks, using the targeted split with the beam's
            // own cast id.
            if (interval && split(player, shot.prism, direction, 2.7F,
                    LaserCannonMasteries.CONTINUOUS_BEAM, beam.castId, 0.03F, false)) {
                beam.damaged = true;
            }
            return;
        }

        if (!shot.targets.isEmpty()) {
            LivingEntity target = shot.targets.getFirst();
            // Targets are tracked by entity id; a new target restarts the ramp counter.
            if (target.getId() != beam.target) {
                beam.target = target.getId();
                beam.onTarget = 0;
            }
            // onTarget counts every tick on the target, not each interval, so the ramp passed to
            // beamRamp grows per tick.
            beam.onTarget++;
            beam.mining = null;
            beam.miningTicks = 0;
            if (interval) {
                float damage = LaserCannonTuning.BEAM_BASE_DAMAGE
                        * LaserCannonTuning.beamRamp(beam.onTarget);
                // Only damage greater than zero marks the beam as having hit, which keeps its cast
                // from being cancelled.
                if (PriteNixApi.dealMasteryDamage(
                        player,
                        target,
                        damage,
                        LaserCannonMasteries.CONTINUOUS_BEAM,
                        beam.castId,
                        1.0F,
                        true) > 0.0F) {
                    beam.damaged = true;
                }
            }
            return;
        }

        // Neither a prism nor an entity: the damage ramp is lost.
        beam.target = -1;
        beam.onTarget = 0;
        if (shot.block == null) {
            beam.mining = null;
            beam.miningTicks = 0;
            return;
        }
        BlockPos pos = shot.block.getBlockPos();
        // Progress restarts when the aimed block changes; the position is stored as an immutable
        // copy for later comparison.
        if (!pos.equals(beam.mining)) {
            beam.mining = pos.immutable();
            beam.miningTicks = 0;
        }
        BlockState state = level.getBlockState(pos);
        beam.miningTicks++;
        // The needed tick count is recomputed from destroy speed each tick; if mine refuses, the
        // counter keeps rising and mining is retried every tick.
        if (beam.miningTicks >= LaserCannonTuning.miningTicks(state.getDestroySpeed(level, pos))
                && mine(player, pos, state)) {
            beam.mining = null;
            beam.miningTicks = 0;
            // One mastery experience per configured number of mined blocks; the counter lives in
            // the Beam and is lost when the beam ends.
            if (++beam.blocksTowardExperience >= LaserCannonTuning.BEAM_BLOCKS_PER_MASTERY_EXPERIENCE) {
                beam.blocksTowardExperience = 0;
                PriteNixApi.addMasteryExperience(
                        player,
                        LaserCannonMasteries.CONTINUOUS_BEAM,
                        1);
            }
        }
    }

    /**
     * Fires the completed charge: mana first, then heat discharge and cooldown, then a piercing
     * wide trace, damage, prism split, recoil and effects.
     */
    private static void fireOvercharge(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        ServerLevel level = player.level();
        long now = level.getGameTime();
        MasterySpell mastery = LaserCannonMasteries.OVERCHARGED_SHOT;
        double cost = PriteNixApi.scaleMasteryManaCost(
                player,
                mastery,
                LaserCannonTuning.OVERCHARGE_MANA_COST);
        // Without mana the charge is spent with no shot, no cooldown and no change to heat.
        if (!PriteNixApi.tryConsumePlayerMana(player, cost)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms.not_enough_mana",
                    PriteNixApi.playerManaSnapshot(player).formattedCurrent()));
            return;
        }
        // One cast id is shared by every target hit by this shot.
        UUID castId = PriteNixApi.beginMasteryCast(player, mastery);

        // The heat fraction is read before discharge, so the bonus uses pre-shot heat: with
        // fraction 0.5 and a bonus of 1.0, damage is multiplied by 1.5.
        LaserCannonHeat heat = heat(stack);
        float discharged = heat.fraction(now);
        stack.set(LaserCannonContent.HEAT.get(), heat.discharge(now));
        stack.set(LaserCannonContent.OVERCHARGE_READY_AT.get(),
                now + LaserCannonTuning.OVERCHARGE_COOLDOWN_TICKS);
        float damage = LaserCannonTuning.OVERCHARGE_DAMAGE
                * (1.0F + LaserCannonTuning.OVERCHARGE_HEAT_BONUS * discharged);
        Vec3 direction = player.getLookAngle();
        // Piercing with a radius collects every target up to the first prism or wall, nearest
        // first.
        Shot shot = trace(
                player,
                player.getEyePosition(),
                direction,
                LaserCannonTuning.OVERCHARGE_RANGE,
                LaserCannonTuning.OVERCHARGE_BEAM_RADIUS,
                true);
        boolean damaged = false;
        // The non-short-circuit or-assignment makes sure every target is struck even after one has
        // already been damaged.
        for (LivingEntity target : shot.targets) {
            damaged |= strike(player, target, damage, mastery, castId, direction);
        }
        // A prism in the path refracts the shot in fan mode at a fraction of its damage, under the
        // same cast id.
        if (shot.prism != null
                && split(player, shot.prism, direction, damage * LaserCannonTuning.PRISM_SPLIT_DAMAGE_FACTOR, mastery, castId, 0.22F, true)) {
            damaged = true;
        }
        if (!damaged) {
            PriteNixApi.cancelMasteryCast(castId);
        }
        // Recoil pushes the player against the horizontal look direction with a small lift;
        // hurtMarked sends the new velocity to the client.
        player.push(-direction.x * LaserCannonTuning.OVERCHARGE_RECOIL, 0.12, -direction.z * LaserCannonTuning.OVERCHARGE_RECOIL);
        player.hurtMarked = true;
        // Plants are cleared from the eye to where the shot ended, not past it.
        cutVegetation(player, player.getEyePosition(), shot.end);
        // The discharged heat fraction travels as the cue value.
        cue(player, LaserCannonVfxPayload.OVERCHARGE, muzzle(player), shot.end, Vec3.ZERO, discharged);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS,
                0.6F, 1.6F);
        // Marks the inventory changed after the heat and cooldown writes to the stack.
        player.getInventory().setChanged();
    }

    /**
     * Deals mastery damage and, only if some landed, throws the target along the shot with a fixed
     * upward boost; returns whether damage landed.
     */
    private static boolean strike(
            ServerPlayer player,
            LivingEntity target,
            float damage,
            MasterySpell mastery,
            UUID castId,
            Vec3 direction) {
        if (PriteNixApi.dealMasteryDamage(player, target, damage, mastery, castId, 1.0F, false) <= 0.0F) {
            return false;
        }
        // Vanilla knockback pushes away from the given vector, so negating the direction pushes
        // the target forward along the shot.
        target.knockback(LaserCannonTuning.OVERCHARGE_KNOCKBACK, -direction.x, -direction.z);
        target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.3, 0.0));
        target.hurtMarked = true;
        return true;
    }

    /**
     * Cooldown is checked before mana is taken, and the mana is given back if the prism cannot be
     * created or added.
     */
    private static boolean throwPrism(ServerPlayer player, ItemStack stack, long now) {
        ServerLevel level = player.level();
        if (now < stack.getOrDefault(LaserCannonContent.PRISM_READY_AT.get(), 0L)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms_industrialized.laser_cannon.recharging"));
            return false;
        }
        MasterySpell mastery = LaserCannonMasteries.REFRACTOR_PRISM;
        double cost = PriteNixApi.scaleMasteryManaCost(player, mastery, LaserCannonTuning.PRISM_MANA_COST);
        if (!PriteNixApi.tryConsumePlayerMana(player, cost)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms.not_enough_mana",
                    PriteNixApi.playerManaSnapshot(player).formattedCurrent()));
            return false;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The prism lands at the throw distance, or 0.6 blocks back along the look from the first
        // wall hit, so it sits clear of the surface.
        Vec3 target = eye.add(look.scale(LaserCannonTuning.PRISM_THROW_DISTANCE));
        BlockHitResult wall = level.clip(new ClipContext(
                eye,
                target,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        Vec3 at = wall.getType() == HitResult.Type.MISS
                ? target
                : wall.getLocation().subtract(look.scale(0.6));
        RefractorPrismEntity prism = LaserCannonContent.REFRACTOR_PRISM.get().create(
                level, EntitySpawnReason.MOB_SUMMONED);
        if (prism == null) {
            PriteNixApi.restorePlayerMana(player, cost);
            return false;
        }
        // Lowered by 0.45 from the aim point.
        prism.setPos(at.x, at.y - 0.45, at.z);
        prism.deploy(player.getUUID(), now);
        if (!level.addFreshEntity(prism)) {
            PriteNixApi.restorePlayerMana(player, cost);
            return false;
        }
        // Experience is granted on a successful deploy, even if no ray hits anything.
        PriteNixApi.addMasteryExperience(player, mastery, 1);
        // The cooldown is set only after the prism is in the world, so a failed throw can be
        // retried at once.
        stack.set(LaserCannonContent.PRISM_READY_AT.get(),
                now + LaserCannonTuning.PRISM_COOLDOWN_TICKS);
        player.getInventory().setChanged();
        cue(player, LaserCannonVfxPayload.PRISM_THROW, at, at, Vec3.ZERO, 0.0F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                1.0F, 1.2F);
        return true;
    }

    /**
     * Refracts a shot through the prism. In fan mode five piercing rays leave
     * the prism 15° apart; otherwise up to five of the nearest visible foes
     * within 8 blocks are hit, and unused slots among the first three draw a
     * downward ray. Mastery damage is used only when a mastery and cast id are
     * given.
     */
    private static boolean split(
            ServerPlayer player,
            RefractorPrismEntity prism,
            Vec3 incoming,
            float damage,
            @Nullable MasterySpell mastery,
            @Nullable UUID castId,
            float width,
            boolean fan) {
        // Rays start from the prism's box center rather than its feet position.
        ServerLevel level = player.level();
        Vec3 origin = prism.getBoundingBox().getCenter();
        boolean damaged = false;
        if (fan) {
            // Fan: the incoming direction is flattened and turned by -30, -15, 0, 15 and 30
            // degrees for i from -2 to 2, then its vertical part is added back before normalizing.
            Vec3 flat = new Vec3(incoming.x, 0.0, incoming.z).normalize();
            for (int i = -2; i <= 2; i++) {
                Vec3 direction = flat.yRot((float) Math.toRadians(i * 15)).add(0.0, incoming.y, 0.0)
                        .normalize();
                // A ray that meets another prism stops there and is not refracted again.
                Shot shot = trace(player, origin, direction, 16.0, 0.55, true);
                for (LivingEntity target : shot.targets) {
                    // Without both a mastery and a cast id the fan still draws rays but strike is
                    // never called, so it deals no damage.
                    damaged |= mastery != null && castId != null
                            && strike(player, target, damage, mastery, castId, direction);
                }
                cue(player, LaserCannonVfxPayload.SPLIT, origin, shot.end, Vec3.ZERO, width);
            }
            return damaged;
        }

        // Candidates must be affectable, alive and in clear line of sight from the prism center;
        // the prism is the clip context entity.
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                prism.getBoundingBox().inflate(LaserCannonTuning.PRISM_SPLIT_RADIUS),
                entity -> SpellTargetRules.canAffect(player, entity)
                        && entity.isAlive()
                        && level.clip(new ClipContext(
                        origin,
                        entity.getBoundingBox().getCenter(),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        prism)).getType() == HitResult.Type.MISS);
        // Nearest first, so the cap below keeps the closest foes.
        candidates.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(origin)));
        int count = Math.min(LaserCannonTuning.PRISM_MAX_SPLITS, candidates.size());
        for (int i = 0; i < count; i++) {
            LivingEntity target = candidates.get(i);
            // Mastery damage needs both a mastery and a cast id; otherwise plain player damage is
            // dealt.
            float dealt = mastery != null && castId != null
                    ? PriteNixApi.dealMasteryDamage(player, target, damage, mastery, castId, 1.0F, true)
                    : PriteNixApi.dealPlayerDamage(player, target, damage, true);
            damaged |= dealt > 0.0F;
            cue(player, LaserCannonVfxPayload.SPLIT, origin, target.getBoundingBox().getCenter(),
                    Vec3.ZERO, width);
        }
        // Unfilled ray slots still draw a ray into the ground ahead.
        for (int i = count; i < LaserCannonTuning.PRISM_MIN_SPLITS; i++) {
            Vec3 direction = new Vec3(incoming.x, 0.0, incoming.z).normalize()
                    .yRot((float) Math.toRadians((i - 1) * 25))
                    .add(0.0, -0.35, 0.0)
                    .normalize();
            // A missed clip returns the segment end as its location, so a ray that finds no block
            // still ends at full radius.
            BlockHitResult hit = level.clip(new ClipContext(
                    origin,
                    origin.add(direction.scale(LaserCannonTuning.PRISM_SPLIT_RADIUS)),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    prism));
            cue(player, LaserCannonVfxPayload.SPLIT, origin, hit.getLocation(), Vec3.ZERO, width);
        }
        return damaged;
    }

    /**
     * Breaks the prism immediately, sending the shatter cue and sound to
     * nearby players.
     */
    public static void shatter(ServerLevel level, RefractorPrismEntity prism) {
        // The shatter cue carries the prism's id and center as both ends, read before the entity
        // is discarded, and goes to players within 96 blocks.
        Vec3 at = prism.getBoundingBox().getCenter();
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                at.x,
                at.y,
                at.z,
                96.0,
                new LaserCannonVfxPayload(
                        LaserCannonVfxPayload.PRISM_SHATTER,
                        prism.getId(),
                        at.x,
                        at.y,
                        at.z,
                        at.x,
                        at.y,
                        at.z,
                        0.0F,
                        0.0F,
                        0.0F,
                        0.0F));
        level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.PLAYERS, 1.0F, 0.9F);
        prism.discard();
    }

    /**
     * A stack without stored heat counts as cold.
     */
    private static LaserCannonHeat heat(ItemStack stack) {
        return stack.getOrDefault(LaserCannonContent.HEAT.get(), LaserCannonHeat.COLD);
    }

    /**
     * Refuses only when already overheated; a step that pushes heat over the limit still fires,
     * plays the overheat effects and returns true.
     */
    private static boolean heatUp(ServerPlayer player, ItemStack stack, int amount, long now) {
        LaserCannonHeat heat = heat(stack);
        if (heat.overheated(now)) {
            return false;
        }
        LaserCannonHeat next = heat.add(now, amount);
        stack.set(LaserCannonContent.HEAT.get(), next);
        if (next.overheated(now)) {
            cue(player, LaserCannonVfxPayload.OVERHEAT, Vec3.ZERO, Vec3.ZERO, Vec3.ZERO, 0.0F);
            player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 0.8F, 0.8F);
            player.sendOverlayMessage(Component.translatable("message.arcane_realms_industrialized.laser_cannon.overheated"));
        }
        return true;
    }

    /**
     * Breaks a block as if with a diamond pickaxe or shovel. Air, unbreakable
     * blocks, blocks with block entities and positions the player may not
     * interact with are skipped; drops are spawned at the block.
     */
    private static boolean mine(ServerPlayer player, BlockPos pos, BlockState state) {
        ServerLevel level = player.level();
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F || state.hasBlockEntity()
                || !player.mayInteract(level, pos)) {
            return false;
        }
        // An empty tool means neither a diamond pickaxe nor shovel can harvest the block, so it is
        // left intact.
        ItemStack tool = harvestTool(state);
        if (tool.isEmpty()) {
            return false;
        }
        // Let other mods veto the break before any drop is computed.
        if (CommonHooks.fireBlockBreak(level, player.gameMode.getGameModeForPlayer(),
                player, pos, state).isCanceled()) {
            return false;
        }
        // Drops are computed while the block still exists, since the state is gone after
        // destroyBlock.
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, player, tool);
        // Block-specific after-break effects such as experience.
        state.spawnAfterBreak(level, pos, tool, true);
        // Vanilla drops are turned off here; only the drops computed above are spawned, and only
        // if destruction succeeded.
        if (!level.destroyBlock(pos, false, player)) {
            return false;
        }
        for (ItemStack drop : drops) {
            Block.popResource(level, pos, drop);
        }
        // The block state id is sent as the cue value.
        cue(player, LaserCannonVfxPayload.BEAM_MINED, Vec3.atCenterOf(pos), Vec3.atCenterOf(pos), Vec3.ZERO,
                Block.getId(state));
        return true;
    }

    /**
     * Pickaxe is tried before shovel; the tools are fresh stacks, so no enchantments affect drops.
     */
    private static ItemStack harvestTool(BlockState state) {
        for (Item item : new Item[]{
                Items.DIAMOND_PICKAXE,
                Items.DIAMOND_SHOVEL
        }) {
            ItemStack stack = new ItemStack(item);
            if (stack.isCorrectToolForDrops(state)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Samples two points per block of path length: a 10-block path gives 20 samples and 21 points,
     * each checking its block and the two below it.
     */
    private static void cutVegetation(ServerPlayer player, Vec3 from, Vec3 to) {
        ServerLevel level = player.level();
        Vec3 step = to.subtract(from);
        int samples = (int) Math.ceil(step.length() * 2.0);
        for (int i = 0; i <= samples; i++) {
            // Math.max keeps a zero-length path from dividing by zero.
            Vec3 point = from.add(step.scale((double) i / Math.max(1, samples)));
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos pos = BlockPos.containing(point.x, point.y - dy, point.z);
                BlockState state = level.getBlockState(pos);
                // Clears non-solid plants along the shot, without drops.
                if ((state.is(BlockTags.REPLACEABLE_BY_TREES) || state.is(BlockTags.FLOWERS))
                        && state.getCollisionShape(level, pos).isEmpty()
                        && player.mayInteract(level, pos)) {
                    level.destroyBlock(pos, false, player);
                }
            }
        }
    }

    /**
     * The right vector is look crossed with up; looking straight up or down makes it zero, so the
     * sideways offset drops out.
     */
    private static Vec3 muzzle(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        return player.getEyePosition().add(look.scale(0.8)).add(right.scale(0.3)).add(0.0, -0.25, 0.0);
    }

    /**
     * Sends an effect to the player and everyone tracking them, always tagged with the player's
     * entity id.
     */
    private static void cue(
            ServerPlayer player,
            int cue,
            Vec3 from,
            Vec3 to,
            Vec3 normal,
            float value) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new LaserCannonVfxPayload(
                cue,
                player.getId(),
                from.x,
                from.y,
                from.z,
                to.x,
                to.y,
                to.z,
                (float) normal.x,
                (float) normal.y,
                (float) normal.z,
                value));
    }

    /**
     * A non-null prism means the shot ended on it; block is set only when no prism or non-piercing
     * hit stopped the shot first and a wall was reached.
     */
    private record Shot(
            @Nullable RefractorPrismEntity prism,
            List<LivingEntity> targets,
            @Nullable BlockHitResult block,
            Vec3 end) {
    }

    /**
     * Traces a shot up to the first wall. Returns the nearest target, or every
     * target in order when piercing; a prism ends the shot at its position.
     */
    private static Shot trace(
            ServerPlayer player,
            Vec3 from,
            Vec3 direction,
            double range,
            double radius,
            boolean pierce) {
        // The wall clip limits the shot; entity hits are measured as distances along that segment
        // and sorted, so earlier entries are nearer.
        ServerLevel level = player.level();
        Vec3 to = from.add(direction.scale(range));
        BlockHitResult wall = level.clip(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        Vec3 end = wall.getType() == HitResult.Type.MISS ? to : wall.getLocation();
        record Hit(Entity entity, double distance) {
        }
        List<Hit> hits = new ArrayList<>();
        // Hit boxes are inflated by the shot radius plus a small margin.
        for (Entity entity : level.getEntities(player, new AABB(from, end).inflate(1.0 + radius),
                e -> e instanceof RefractorPrismEntity || e instanceof LivingEntity living
                        && living.isAlive() && SpellTargetRules.canAffect(player, living))) {
            double grow = radius + (entity instanceof RefractorPrismEntity ? LaserCannonTuning.PRISM_HIT_RADIUS : 0.2);
            entity.getBoundingBox().inflate(grow).clip(from, end).ifPresent(
                    point -> hits.add(new Hit(entity, point.distanceTo(from))));
        }
        hits.sort(Comparator.comparingDouble(Hit::distance));
        List<LivingEntity> targets = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.entity() instanceof RefractorPrismEntity prism) {
                // The end is rebuilt from the direction and hit distance, which lands on the hit
                // point only for a unit direction, as the callers pass.
                return new Shot(prism, targets, null, from.add(direction.scale(hit.distance())));
            }
            targets.add((LivingEntity) hit.entity());
            if (!pierce) {
                return new Shot(null, targets, null, from.add(direction.scale(hit.distance())));
            }
        }
        // With piercing, the collected targets and the wall are both returned; a miss reports no
        // block.
        return new Shot(null, targets, wall.getType() == HitResult.Type.MISS ? null : wall, end);
    }

    /**
     * Drops every kind of per-player state when the player logs out.
     */
    private static void forget(UUID player) {
        BEAMS.remove(player);
        CHARGES.remove(player);
        LAST_PULSE.remove(player);
    }

    /**
     * Clears all state so nothing carries over to the next server start.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        BEAMS.clear();
        CHARGES.clear();
        LAST_PULSE.clear();
    }

    /**
     * Mutable per-player beam state, updated only from the tick handler.
     */
    private static final class Beam {
        private final ResourceKey<Level> dimension;
        private final UUID castId;
        /**
         * Ticks since the beam started; drives the damage and mana interval.
         */
        private int age;
        /**
         * Entity id of the current target, -1 when none.
         */
        private int target = -1;
        /**
         * Consecutive ticks on the current target, fed to the damage ramp.
         */
        private int onTarget;
        private int miningTicks;
        private int blocksTowardExperience;
        private @Nullable BlockPos mining;
        /**
         * Set once any tick deals damage, which keeps the cast from being cancelled when the beam
         * ends.
         */
        private boolean damaged;

        private Beam(ResourceKey<Level> dimension, UUID castId) {
            this.dimension = dimension;
            this.castId = castId;
        }
    }

    /**
     * Dimension the charge began in, and the game tick it started.
     */
    private record Charge(ResourceKey<Level> dimension, long startedAt) {
    }
}
