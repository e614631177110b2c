/*
 * Runs the server side of a mana drill item, which has two skills. The channeled skill keeps
 * breaking the block the player looks at while they hold use. The cataclysm skill charges mana,
 * fires a rotor projectile and later damages entities around a point. initialize registers the
 * tick, block-break and server-stopping listeners once, and start routes a request to one of the
 * two skills. Channels live in a static map keyed by player UUID; each server tick checks, ages
 * and, when due, advances every channel. A cataclysm cast marks the held stack as rotor-deployed;
 * until restoreRotor clears that flag, start refuses and block breaking with that drill is
 * cancelled.
 */
package br.com.pritenix.industrialized.neoforge.item;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.industrialized.item.ManaDrillMasteries;
import br.com.pritenix.industrialized.item.ManaDrillSkill;
import br.com.pritenix.industrialized.item.ManaDrillTuning;
import br.com.pritenix.industrialized.neoforge.entity.ManaDrillRotorProjectileEntity;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedDataComponents;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedItems;
import br.com.pritenix.industrialized.network.ManaDrillCastPayload;
import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.SpellSelectionStorage;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SkillProgressManager;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public final class ManaDrillService {
    private static final DustParticleOptions MANA_BLUE = new DustParticleOptions(0x36C9E8, 0.9F);
    private static final DustParticleOptions RESONANCE_PURPLE = new DustParticleOptions(0x9B68E8, 1.0F);
    /**
     * One channel per player UUID. Entries leave through stop, failed tick checks, running out of
     * mana during a break, or server shutdown.
     */
    private static final Map<UUID, ActiveChannel> CHANNELS = new HashMap<>();
    /**
     * Guards initialize so that repeated calls do not register each listener twice.
     */
    private static boolean initialized;

    private ManaDrillService() {
    }

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onServerTick);
        // HIGHEST priority lets the cancellation below happen before lower-priority listeners
        // handle the break.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ManaDrillService::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onServerStopping);
    }

    /**
     * Refuses spectators, the off hand, a main-hand item that is not the drill, and a drill whose
     * rotor is out. Skills other than the two handled here return false.
     */
    public static boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill) {
        if (player.isSpectator()
                || hand != InteractionHand.MAIN_HAND
                || !player.getMainHandItem().is(IndustrializedItems.MANA_DRILL.get())
                || player.getMainHandItem().getOrDefault(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
            return false;
        }
        return switch (skill) {
            case CHANNELED_DRILLING -> startChannel(player, hand);
            case RESONANCE_CATACLYSM -> castCataclysm(player);
            default -> false;
        };
    }

    public static void stop(ServerPlayer player) {
        CHANNELS.remove(player.getUUID());
    }

    /**
     * Replaces any channel the player already has, which resets its age, break schedule and
     * experience counter; because nextBreakTick starts at 5, the first break is tried on the fifth
     * tick.
     */
    private static boolean startChannel(ServerPlayer player, InteractionHand hand) {
        CHANNELS.put(player.getUUID(), new ActiveChannel(hand));
        return true;
    }

    /**
     * Steps run in order: cooldown and rotor check, mana charge, projectile spawn, then cooldown
     * and flag writes. If the spawn fails, the mastery cast is cancelled and the mana refunded, so
     * the cooldown is not started.
     */
    private static boolean castCataclysm(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        ServerLevel level = player.level();
        long now = level.getGameTime();
        long nextReadyAt = stack.getOrDefault(IndustrializedDataComponents.MANA_DRILL_CATACLYSM_READY_AT.get(), 0L);
        if (now < nextReadyAt
                || stack.getOrDefault(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms_industrialized.mana_drill.recharging"));
            return false;
        }

        MasterySpell mastery = ManaDrillMasteries.RESONANCE_CATACLYSM;
        // The base cost of 72 is adjusted by the player's mastery before it is charged.
        double manaCost = SkillModifierService.manaCost(player, mastery, 72.0D);
        if (!PriteNixApi.playerMana().tryConsume(player, manaCost)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.arcane_realms.not_enough_mana",
                    ManaState.format(PriteNixApi.playerMana().snapshot(player).current())
            ));
            return false;
        }
        int skillLevel = SkillModifierService.level(player, mastery);
        // The cast id goes onto the rotor, so damage dealt later can be credited to this cast.
        UUID masteryCastId = SpellMasteryTracker.beginCast(player, mastery);
        ManaDrillRotorProjectileEntity rotor = new ManaDrillRotorProjectileEntity(player, level);
        rotor.setMasteryCastId(masteryCastId);
        Vec3 look = player.getLookAngle();
        // Spawns the rotor 0.85 blocks ahead along the look vector, starting 0.2 below eye height,
        // so it does not start inside the player.
        rotor.setPos(player.getX() + look.x * 0.85D,
                player.getEyeY() - 0.20D + look.y * 0.85D,
                player.getZ() + look.z * 0.85D);
        rotor.shoot(look.x, look.y, look.z, ManaDrillTuning.cataclysmProjectileSpeed(skillLevel), 0.0F);
        if (!level.addFreshEntity(rotor)) {
            SpellMasteryTracker.cancelCast(masteryCastId);
            PriteNixApi.playerMana().restore(player, manaCost);
            return false;
        }
        // The cooldown is 700 game ticks from now; a cast at tick 1000 is ready again at 1700.
        stack.set(IndustrializedDataComponents.MANA_DRILL_CATACLYSM_READY_AT.get(), now + 700L);
        stack.set(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), true);
        player.getInventory().setChanged();

        level.playSound(null, player.blockPosition(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 0.62F);
        // Tells the caster's client which entity cast which skill, by entity id and skill index.
        PacketDistributor.sendToPlayer(player,
                new ManaDrillCastPayload(
                        player.getId(), ManaDrillSkill.RESONANCE_CATACLYSM.index()));
        return true;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Iterates over a copy because drillTarget can remove entries during the loop. The
        // two-argument remove only deletes the entry if it still holds this channel object.
        for (Map.Entry<UUID, ActiveChannel> entry : new ArrayList<>(CHANNELS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ActiveChannel channel = entry.getValue();
            if (player == null || !canContinue(player, channel)) {
                CHANNELS.remove(entry.getKey(), channel);
                continue;
            }
            channel.age++;
            spawnChannelParticles(player);
            // age is raised before the check. A new channel reaches age 5 and drills; a result of
            // 1 retries at age 6, and a result of 8 schedules the next attempt at age 13.
            if (channel.age >= channel.nextBreakTick) {
                channel.nextBreakTick = channel.age + drillTarget(player, channel);
            }
        }
    }

    /**
     * The channel ends unless the player is alive, not a spectator, still using the item with the
     * same hand, holding the drill, and the stack's selected skill is channeled drilling. An unset
     * selection counts as resonant excavation.
     */
    private static boolean canContinue(ServerPlayer player, ActiveChannel channel) {
        ItemStack stack = player.getMainHandItem();
        return player.isAlive()
                && !player.isSpectator()
                && player.isUsingItem()
                && player.getUsedItemHand() == channel.hand
                && stack.is(IndustrializedItems.MANA_DRILL.get())
                && ManaDrillSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(stack, ManaDrillSkill.RESONANT_EXCAVATION.index())) == ManaDrillSkill.CHANNELED_DRILLING;
    }

    /**
     * Returns the number of ticks until the next attempt. Returning 1 means nothing was broken and
     * the look target is checked again next tick.
     */
    private static int drillTarget(ServerPlayer player, ActiveChannel channel) {
        MasterySpell mastery = ManaDrillMasteries.CHANNELED_DRILLING;
        int level = SkillModifierService.level(player, mastery);
        int interval = ManaDrillTuning.channelIntervalTicks(level);
        HitResult hit = player.pick(ManaDrillTuning.channelRange(level), 0.0F, false);
        // Misses, unloaded chunks, protected positions, air, unbreakable blocks (negative destroy
        // speed) and blocks the drill cannot harvest cost nothing.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) return 1;
        ServerLevel serverLevel = player.level();
        BlockPos pos = blockHit.getBlockPos();
        if (!serverLevel.hasChunkAt(pos) || !player.mayInteract(serverLevel, pos)) return 1;
        BlockState state = serverLevel.getBlockState(pos);
        ItemStack stack = player.getMainHandItem();
        if (state.isAir()
                || state.getDestroySpeed(serverLevel, pos) < 0.0F
                || !stack.isCorrectToolForDrops(state)) {
            return 1;
        }

        // Harder blocks stretch the delay before the next break.
        int effectiveInterval = Math.max(interval, (int) Math.ceil(state.getDestroySpeed(serverLevel, pos) * 2.0F));
        // Mana (base 3) is charged only once a valid target is found. For a destroy speed of 3.0
        // with an interval of 4, the delay becomes max(4, ceil(6.0)) = 6 ticks.
        double manaCost = SkillModifierService.manaCost(player, mastery, 3.0D);
        if (!PriteNixApi.playerMana().tryConsume(player, manaCost)) {
            // Ends use and the channel at once; the returned interval is only written to the
            // already-removed channel object.
            player.stopUsingItem();
            CHANNELS.remove(player.getUUID());
            player.sendOverlayMessage(Component.translatable(
                    "message.arcane_realms.not_enough_mana",
                    ManaState.format(PriteNixApi.playerMana().snapshot(player).current())
            ));
            return interval;
        }

        // Breaks the block through the player's game mode, the same path as breaking it by hand;
        // if that fails, the charged mana is given back.
        boolean broke = player.gameMode.destroyBlock(pos);
        if (!broke) {
            PriteNixApi.playerMana().restore(player, manaCost);
            return 1;
        }
        // Every fourth successful break in one channel grants one mastery experience point; the
        // counter restarts when a new channel starts.
        channel.blocksTowardExperience++;
        if (channel.blocksTowardExperience >= 4) {
            channel.blocksTowardExperience = 0;
            SkillProgressManager.addExperience(player, mastery, 1);
        }
        serverLevel.sendParticles(MANA_BLUE,
                blockHit.getLocation().x, blockHit.getLocation().y, blockHit.getLocation().z,
                8, 0.18D, 0.18D, 0.18D, 0.02D);
        serverLevel.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_ON,
                SoundSource.PLAYERS, 0.35F, 1.45F);
        return effectiveInterval;
    }

    private static void spawnChannelParticles(ServerPlayer player) {
        // Runs on every second player tick, placing sparks 0.75 blocks in front of the eyes.
        if (player.tickCount % 2 != 0) return;
        Vec3 look = player.getLookAngle();
        Vec3 base = player.getEyePosition().add(look.scale(0.75D));
        player.level().sendParticles(ParticleTypes.ELECTRIC_SPARK,
                base.x, base.y, base.z, 2, 0.08D, 0.08D, 0.08D, 0.01D);
    }

    /**
     * The box reaches radius sideways, 2 below and 4 above the centre, but the target filter also
     * requires a 3D distance within radius, so the box only narrows the search. Damage is computed
     * from each target's distance and the radius.
     */
    public static void resolveCataclysm(ServerLevel level, ServerPlayer caster, Vec3 center, @Nullable UUID masteryCastId) {
        MasterySpell mastery = ManaDrillMasteries.RESONANCE_CATACLYSM;
        int skillLevel = SkillModifierService.level(caster, mastery);
        double radius = ManaDrillTuning.cataclysmRadius(skillLevel);
        AABB area = new AABB(center.x - radius, center.y - 2.0D, center.z - radius,
                center.x + radius, center.y + 4.0D, center.z + radius);
        boolean hitTarget = false;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                candidate -> isCataclysmTarget(caster, candidate, center, radius))) {
            double distance = target.position().distanceTo(center);
            float damage = ManaDrillTuning.cataclysmDamage(distance, radius);
            float dealt = MagicDamageHelper.damage(level, caster, target, damage, mastery, masteryCastId);
            if (dealt > 0.0F) {
                hitTarget = true;
                // Passing centre minus target position makes vanilla knockback push the target
                // away from the centre. The extra 0.38 upward motion and hurtMarked send the new
                // velocity to clients.
                target.knockback(1.15D, center.x - target.getX(), center.z - target.getZ());
                target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.38D, 0.0D));
                target.hurtMarked = true;
            }
        }
        // A cast that damaged nothing is cancelled for mastery purposes, while the particles and
        // sound still play.
        if (!hitTarget && masteryCastId != null) SpellMasteryTracker.cancelCast(masteryCastId);
        spawnCataclysm(level, center, radius);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.35F, 0.62F);
    }

    /**
     * Lets other code cancel a pending cast, such as one whose rotor never resolves.
     */
    public static void cancelCataclysmMastery(UUID masteryCastId) {
        SpellMasteryTracker.cancelCast(masteryCastId);
    }

    /**
     * Skips the caster, dead entities, the caster's allies, and players in creative or spectator
     * mode.
     */
    private static boolean isCataclysmTarget(ServerPlayer caster, LivingEntity target, Vec3 center, double radius) {
        return target != caster
                && target.isAlive()
                && !caster.isAlliedTo(target)
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()))
                && target.position().distanceToSqr(center) <= radius * radius;
    }

    /**
     * Draws three rings at a third, two thirds and the full radius, with 20, 28 and 36 points (84
     * in all). The colours alternate by point, and each ring sits 0.04 higher than the one before.
     */
    private static void spawnCataclysm(ServerLevel level, Vec3 center, double radius) {
        level.sendParticles(ParticleTypes.EXPLOSION,
                center.x, center.y + 0.25D, center.z, 5,
                radius * 0.24D, 0.18D, radius * 0.24D, 0.02D);
        for (int ring = 1; ring <= 3; ring++) {
            double ringRadius = radius * ring / 3.0D;
            int points = 12 + ring * 8;
            for (int point = 0; point < points; point++) {
                double angle = Math.PI * 2.0D * point / points;
                level.sendParticles(point % 2 == 0 ? MANA_BLUE : RESONANCE_PURPLE,
                        center.x + Math.cos(angle) * ringRadius,
                        center.y + 0.12D + ring * 0.04D,
                        center.z + Math.sin(angle) * ringRadius,
                        1, 0.03D, 0.08D, 0.03D, 0.02D);
            }
        }
    }

    /**
     * Clears the deployed flag on every drill stack in the inventory, not only the one in the main
     * hand, because the thrown drill may have been moved since the cast.
     */
    public static void restoreRotor(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(IndustrializedItems.MANA_DRILL.get())
                    && stack.getOrDefault(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
                stack.set(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), false);
            }
        }
        player.getInventory().setChanged();
    }

    /**
     * Any block break by a player holding a drill whose rotor is out is cancelled, which also
     * covers normal mining with it.
     */
    private static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.getMainHandItem().is(IndustrializedItems.MANA_DRILL.get())
                && player.getMainHandItem().getOrDefault(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
            event.setCanceled(true);
        }
    }

    /**
     * The map is static, so clearing it keeps old channels from carrying over into a later server
     * run in the same process.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        CHANNELS.clear();
    }

    /**
     * Mutable per-player channel state. age counts ticks since the channel started, nextBreakTick
     * is the age at which the next drill attempt is due, and hand is the hand the channel must
     * keep using.
     */
    private static final class ActiveChannel {
        private final InteractionHand hand;
        private int age;
        private int nextBreakTick = 5;
        private int blocksTowardExperience;

        private ActiveChannel(InteractionHand hand) {
            this.hand = hand;
        }
    }
}
