/*
 * Runs the mana drill's two server-side skills: channeled drilling, which breaks the block the
 * player looks at on a timer while they keep using the drill, and a cataclysm cast that throws a
 * rotor projectile whose impact later calls resolveCataclysm. Per-player channel state lives in
 * the static CHANNELS map; start creates it, each server tick advances it, and stop, a failed
 * continue check, a mana shortage or server shutdown drop it. A cast writes a rotor mark component
 * onto the drill stack, and while isRotorDeployed reports it locked, start refuses every skill and
 * block breaks with that drill held are cancelled. Marks are stripped once they stop locking, by
 * restoreRotor, or on login, respawn, dimension change and death. initialize must run before any
 * of this reacts to events.
 */
package br.com.pritenix.industrialized.item.manadrill;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.api.spell.SpellSelectionStorage;
import br.com.pritenix.api.spell.SpellTargetRules;
import br.com.pritenix.industrialized.network.ManaDrillCastPayload;
import br.com.pritenix.industrialized.network.ManaDrillVfxPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public final class ManaDrillService {
    /**
     * At most one channel per player UUID; a second start replaces the entry with a fresh channel,
     * resetting its age and its experience progress.
     */
    private static final Map<UUID, ActiveChannel> CHANNELS = new HashMap<>();
    /**
     * Guards initialize so repeated calls do not register the listeners again, which would run
     * every handler twice per event.
     */
    private static boolean initialized;

    private ManaDrillService() {
    }

    /**
     * HIGHEST priority puts the break cancel ahead of normal-priority listeners, and LOWEST
     * priority runs the death-time mark release after them.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onServerTick);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ManaDrillService::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onServerStopping);
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ManaDrillService::onLivingDeath);
    }

    /**
     * The stack is always read from the main hand, so the hand argument must also be MAIN_HAND.
     * Only channeled drilling and the cataclysm are handled here; every other skill returns false.
     * The result tells whether the skill started.
     */
    public static boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill) {
        ItemStack stack = player.getMainHandItem();
        if (player.isSpectator()
                || hand != InteractionHand.MAIN_HAND
                || !stack.is(ManaDrillContent.MANA_DRILL.get())
                || isRotorDeployed(player.level(), stack)) {
            return false;
        }
        return switch (skill) {
            case CHANNELED_DRILLING -> startChannel(player, hand);
            case RESONANCE_CATACLYSM -> castCataclysm(player);
            default -> false;
        };
    }

    /**
     * Removing a player with no channel does nothing.
     */
    public static void stop(ServerPlayer player) {
        CHANNELS.remove(player.getUUID());
    }

    /**
     * The dimension is recorded so canContinue ends the channel when the player leaves it. A new
     * channel's first break waits CHANNEL_INTERVAL_TICKS.
     */
    private static boolean startChannel(ServerPlayer player, InteractionHand hand) {
        CHANNELS.put(player.getUUID(), new ActiveChannel(hand, player.level().dimension()));
        return true;
    }

    /**
     * Checks run in the order cooldown/lock, mana, cast start, spawn, so a failed spawn can undo
     * the cast and refund the mana without touching the cooldown. A stack that was never cast
     * reads ready-at 0, so it is ready at once. For example, a cast at game time 1000 sets
     * ready-at to 1500, since the cooldown is 25 * 20 = 500 ticks.
     */
    private static boolean castCataclysm(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        ServerLevel level = player.level();
        long now = level.getGameTime();
        long readyAt = stack.getOrDefault(ManaDrillContent.MANA_DRILL_CATACLYSM_READY_AT.get(), 0L);
        if (now < readyAt || isRotorDeployed(level, stack)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms_industrialized.mana_drill.recharging"));
            return false;
        }
        MasterySpell mastery = ManaDrillMasteries.RESONANCE_CATACLYSM;
        double cost = PriteNixApi.scaleMasteryManaCost(
                player,
                mastery,
                ManaDrillTuning.CATACLYSM_MANA_COST);
        if (!PriteNixApi.tryConsumePlayerMana(player, cost)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.arcane_realms.not_enough_mana",
                    PriteNixApi.playerManaSnapshot(player).formattedCurrent()));
            return false;
        }

        // The cast id is handed to the rotor and comes back through resolveCataclysm, so damage is
        // credited to this cast.
        UUID castId = PriteNixApi.beginMasteryCast(player, mastery);
        ManaDrillRotorProjectileEntity rotor = new ManaDrillRotorProjectileEntity(player, level);
        ManaDrillRotorMark mark = ManaDrillRotorMark.launch(
                rotor.getUUID(),
                now);
        rotor.launch(castId, mark.expiresAt());
        Vec3 look = player.getLookAngle();
        // Spawns the rotor 0.85 blocks along the look direction, starting 0.2 below eye height, so
        // it does not begin inside the player.
        rotor.setPos(player.getX() + look.x * 0.85, player.getEyeY() - 0.2 + look.y * 0.85, player.getZ() + look.z * 0.85);
        rotor.shoot(look.x, look.y, look.z, ManaDrillTuning.CATACLYSM_PROJECTILE_SPEED, 0.0F);
        // If the level refuses the entity, the cast is cancelled and the exact mana paid is
        // returned.
        if (!level.addFreshEntity(rotor)) {
            PriteNixApi.cancelMasteryCast(castId);
            PriteNixApi.restorePlayerMana(player, cost);
            return false;
        }
        // Cooldown and mark are written only after a successful spawn; setChanged flags the
        // inventory as modified after the stack edits.
        stack.set(ManaDrillContent.MANA_DRILL_CATACLYSM_READY_AT.get(), now + ManaDrillTuning.CATACLYSM_COOLDOWN_TICKS);
        stack.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), mark);
        player.getInventory().setChanged();
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 0.62F);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new ManaDrillCastPayload(player.getId(), ManaDrillSkill.RESONANCE_CATACLYSM.index()));
        return true;
    }

    /**
     * Iterates a snapshot because entries are removed during the loop, both here and inside
     * tryBreakBlock. The two-argument remove drops the entry only if it still maps to this same
     * channel object.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        for (Map.Entry<UUID, ActiveChannel> entry : new ArrayList<>(CHANNELS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ActiveChannel channel = entry.getValue();
            if (player == null || !canContinue(player, channel)) {
                CHANNELS.remove(entry.getKey(), channel);
                continue;
            }

            // age counts ticks since the channel began; a break is attempted once it reaches
            // nextBreakTick. For example, the first attempt comes at age 5, and a stone break then
            // returns 5, so the next attempt comes at age 10.
            channel.age++;
            if (channel.age < channel.nextBreakTick) {
                continue;
            }
            channel.nextBreakTick = channel.age + drillTarget(player, channel);
        }
    }

    /**
     * Switching the stack's selected skill away from channeled drilling ends the channel. A stack
     * with no stored selection counts as RESONANT_EXCAVATION, so it fails too.
     */
    private static boolean canContinue(ServerPlayer player, ActiveChannel channel) {
        ItemStack stack = player.getMainHandItem();
        return player.isAlive()
                && !player.isSpectator()
                && player.isUsingItem()
                && player.getUsedItemHand() == channel.hand
                && player.level().dimension().equals(channel.dimension)
                && stack.is(ManaDrillContent.MANA_DRILL.get())
                && ManaDrillSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(
                stack,
                ManaDrillSkill.RESONANT_EXCAVATION.index())) == ManaDrillSkill.CHANNELED_DRILLING;
    }

    // Returns the number of ticks to wait before the next drilling attempt.
    private static int drillTarget(ServerPlayer player, ActiveChannel channel) {
        // Fluids are ignored by the pick, and a miss retries on the very next tick.
        HitResult hit = player.pick(ManaDrillTuning.CHANNEL_RANGE, 0.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            return 1;
        }
        return tryBreakBlock(
                player,
                channel,
                ManaDrillMasteries.CHANNELED_DRILLING,
                blockHit.getBlockPos(),
                blockHit.getLocation()).nextDelay();
    }

    /**
     * Air, unbreakable blocks, the wrong tool, unloaded chunks and positions the player may not
     * interact with all retry after 1 tick without spending mana. On a mana shortage the channel
     * ends and the item stops being used. A refused break refunds the cost.
     */
    private static DrillBreakResult tryBreakBlock(
            ServerPlayer player,
            ActiveChannel channel,
            MasterySpell mastery,
            BlockPos pos,
            Vec3 impact) {
        ServerLevel level = player.level();
        if (!level.hasChunkAt(pos) || !player.mayInteract(level, pos)) {
            return DrillBreakResult.failed(1);
        }
        BlockState state = level.getBlockState(pos);
        ItemStack stack = player.getMainHandItem();
        if (state.isAir()
                || state.getDestroySpeed(level, pos) < 0.0F
                || !stack.isCorrectToolForDrops(state)) {
            return DrillBreakResult.failed(1);
        }

        // The delay scales with hardness but is at least 5 ticks: stone at 1.5 gives ceil(3.0) =
        // 3, raised to 5, while obsidian at 50 gives 100.
        int nextDelay = Math.max(5, (int) Math.ceil(state.getDestroySpeed(level, pos) * 2.0F));
        double cost = PriteNixApi.scaleMasteryManaCost(
                player,
                mastery,
                ManaDrillTuning.CHANNEL_MANA_PER_BLOCK);
        if (!PriteNixApi.tryConsumePlayerMana(player, cost)) {
            player.stopUsingItem();
            CHANNELS.remove(player.getUUID());
            player.sendOverlayMessage(Component.translatable(
                    "message.arcane_realms.not_enough_mana",
                    PriteNixApi.playerManaSnapshot(player).formattedCurrent()));
            return DrillBreakResult.failed(5);
        }

        // destroyBlock returns false when the game mode does not break the block, so the mana
        // already paid is given back.
        if (!player.gameMode.destroyBlock(pos)) {
            PriteNixApi.restorePlayerMana(player, cost);
            return DrillBreakResult.failed(1);
        }

        // Progress is kept per channel, so it resets when the channel ends; with the tuning of 4,
        // every fourth broken block grants 1 mastery experience.
        channel.blocksTowardExperience++;
        if (channel.blocksTowardExperience >= ManaDrillTuning.CHANNEL_BLOCKS_PER_MASTERY_EXPERIENCE) {
            channel.blocksTowardExperience = 0;
            PriteNixApi.addMasteryExperience(player, mastery, 1);
        }

        // Not normalized: it is the offset from the block centre to the hit point, so a hit on a
        // top face has a y of about 0.5.
        Vec3 normal = impact.subtract(Vec3.atCenterOf(pos));
        // Effect kind 0: drilling impact.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new ManaDrillVfxPayload(
                        ManaDrillVfxPayload.BITE,
                        player.getId(),
                        impact.x,
                        impact.y,
                        impact.z,
                        (float) normal.x,
                        (float) normal.y,
                        (float) normal.z));
        level.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_ON, SoundSource.PLAYERS, 0.35F, 1.45F);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new ManaDrillCastPayload(player.getId(), ManaDrillSkill.CHANNELED_DRILLING.index()));
        return DrillBreakResult.success(nextDelay);
    }

    /**
     * Entities in the box are filtered to those the caster may affect and that stand within the
     * radius. Each takes falloff damage and, only when damage lands, is knocked away from the
     * impact and lifted. A cast that hurt no one is cancelled, while the blast effect and sound
     * play either way.
     */
    public static void resolveCataclysm(ServerLevel level, ServerPlayer caster, Vec3 impact, @Nullable UUID masteryCastId) {
        MasterySpell mastery = ManaDrillMasteries.RESONANCE_CATACLYSM;
        double radius = ManaDrillTuning.CATACLYSM_RADIUS;
        AABB area = cataclysmArea(impact, radius);
        boolean damaged = false;
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> isCataclysmTarget(caster, entity, impact, radius))) {
            // The distance is measured to the target's position at its feet; for example, 4 blocks
            // with radius 8 gives ratio 0.5 and 18 + (8 - 18) * 0.5 = 13 damage.
            double distance = target.position().distanceTo(impact);
            float damage = ManaDrillTuning.cataclysmDamage(distance, radius);
            float dealt = PriteNixApi.dealMasteryDamage(
                    caster,
                    target,
                    damage,
                    mastery,
                    masteryCastId,
                    1.0F,
                    false);
            if (dealt > 0.0F) {
                damaged = true;
                double dx = target.getX() - impact.x;
                double dz = target.getZ() - impact.z;
                // Vanilla knockback pushes against the given x and z, so passing the negated
                // offset drives the target away from the impact.
                target.knockback(ManaDrillTuning.CATACLYSM_KNOCKBACK, -dx, -dz);
                target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.38, 0.0));
                // hurtMarked causes the changed velocity to be sent to clients.
                target.hurtMarked = true;
            }
        }
        if (!damaged && masteryCastId != null) {
            PriteNixApi.cancelMasteryCast(masteryCastId);
        }
        // Effect kind 1: cataclysm blast, radius carried in the first vector component.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                impact.x,
                impact.y,
                impact.z,
                96.0,
                new ManaDrillVfxPayload(
                        ManaDrillVfxPayload.CATACLYSM,
                        caster.getId(),
                        impact.x,
                        impact.y,
                        impact.z,
                        (float) radius,
                        0.0F,
                        0.0F));
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.35F, 0.62F);
    }

    public static void cancelCataclysmMastery(UUID masteryCastId) {
        PriteNixApi.cancelMasteryCast(masteryCastId);
    }

    /**
     * Spans the radius horizontally but only 2 below and 4 above the impact, so the sphere test in
     * isCataclysmTarget yields a sphere clipped to that vertical band.
     */
    private static AABB cataclysmArea(Vec3 impact, double radius) {
        return new AABB(
                impact.x - radius,
                impact.y - 2.0,
                impact.z - radius,
                impact.x + radius,
                impact.y + 4.0,
                impact.z + radius);
    }

    private static boolean isCataclysmTarget(ServerPlayer caster, LivingEntity target, Vec3 impact, double radius) {
        return SpellTargetRules.canAffect(caster, target)
                && target.position().distanceToSqr(impact) <= radius * radius;
    }

    // Multipart entities are resolved to their parent before checking targetability.
    static @Nullable LivingEntity cataclysmHitTarget(@Nullable Entity caster, Entity struck) {
        Entity body = struck instanceof PartEntity<?> part ? part.getParent() : struck;
        // Bodies that are not living, or that SpellTargetRules refuses for this caster, yield
        // null; a null caster is passed through as-is.
        if (!(body instanceof LivingEntity target)) {
            return null;
        }
        return SpellTargetRules.canAffect(caster, target) ? target : null;
    }

    /**
     * The mark's locks check receives the current game time and a lookup of whether its rotor is
     * still alive. Once it reports unlocked, the component is stripped from the stack, so this
     * query also clears stale marks.
     */
    public static boolean isRotorDeployed(ServerLevel level, ItemStack stack) {
        ManaDrillRotorMark mark = stack.get(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get());
        if (mark == null) {
            return false;
        }
        if (mark.locks(level.getGameTime(), rotorId -> isRotorInFlight(level, rotorId))) {
            return true;
        }
        stack.remove(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get());
        return false;
    }

    public static void releaseLostRotor(ServerLevel level, ItemStack stack) {
        if (stack.is(ManaDrillContent.MANA_DRILL.get())) {
            // Called only for its side effect of dropping a mark that no longer locks; the result
            // is ignored.
            isRotorDeployed(level, stack);
        }
    }

    /**
     * Searches every dimension, so a rotor that crossed into another level still counts as in
     * flight.
     */
    private static boolean isRotorInFlight(ServerLevel level, UUID rotorId) {
        return level.getEntityInAnyDimension(rotorId) instanceof ManaDrillRotorProjectileEntity rotor
                && rotor.isAlive();
    }

    public static void restoreRotor(ServerPlayer player, UUID rotorId) {
        // Clears only marks that claimedBy matches for this rotor, leaving other drills' marks in
        // place.
        releaseRotorMarks(player, mark -> mark.claimedBy(rotorId));
    }

    /**
     * Scans every inventory slot plus the stack held on the cursor, which is not an inventory
     * slot; the inventory is flagged changed only when some mark was removed.
     */
    private static void releaseRotorMarks(ServerPlayer player, Predicate<ManaDrillRotorMark> filter) {
        Inventory inventory = player.getInventory();
        boolean changed = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            changed |= releaseRotorMark(inventory.getItem(slot), filter);
        }
        changed |= releaseRotorMark(player.containerMenu.getCarried(), filter);
        if (changed) {
            inventory.setChanged();
        }
    }

    private static boolean releaseRotorMark(
            ItemStack stack,
            Predicate<ManaDrillRotorMark> filter) {
        ManaDrillRotorMark mark = stack.get(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get());
        if (mark == null || !filter.test(mark)) {
            return false;
        }
        stack.remove(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get());
        return true;
    }

    /**
     * While the rotor is out, the held drill cannot break blocks by any means that fires this
     * event.
     */
    private static void onBlockBreak(BreakBlockEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player
                && player.getMainHandItem().is(ManaDrillContent.MANA_DRILL.get())
                && isRotorDeployed(player.level(), player.getMainHandItem())) {
            event.setCanceled(true);
        }
    }

    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Releases every mark unconditionally, whatever state the rotor is in.
            releaseRotorMarks(player, mark -> true);
        }
    }

    private static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            releaseRotorMarks(player, mark -> true);
        }
    }

    private static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            releaseRotorMarks(player, mark -> true);
        }
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            releaseRotorMarks(player, mark -> true);
        }
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // The map is static, so clearing it keeps channels from carrying into a later server run
        // in the same process.
        CHANNELS.clear();
    }

    /**
     * age is ticks since the channel started, nextBreakTick is the age of the next break attempt,
     * and blocksTowardExperience counts breaks toward the next experience grant.
     */
    private static final class ActiveChannel {
        private final InteractionHand hand;
        private final ResourceKey<Level> dimension;
        private int age;
        private int nextBreakTick = ManaDrillTuning.CHANNEL_INTERVAL_TICKS;
        private int blocksTowardExperience;

        private ActiveChannel(InteractionHand hand, ResourceKey<Level> dimension) {
            this.hand = hand;
            this.dimension = dimension;
        }
    }

    /**
     * Pairs whether a block broke with the ticks to wait: failures ask for 1 tick, a mana shortage
     * for 5.
     */
    private record DrillBreakResult(boolean broken, int nextDelay) {
        private static DrillBreakResult success(int nextDelay) {
            return new DrillBreakResult(true, nextDelay);
        }

        private static DrillBreakResult failed(int nextDelay) {
            return new DrillBreakResult(false, nextDelay);
        }
    }
}
