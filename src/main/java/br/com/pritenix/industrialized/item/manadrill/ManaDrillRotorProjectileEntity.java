/*
 * Implements the gravity-free rotor projectile thrown by the Mana Drill. On the server it is
 * recalled when its owner is dead, in another level, or past the launch expiry, and also after
 * CATACLYSM_MAX_FLIGHT_TICKS or 48 blocks from its launch point. A block hit, or a hit on an
 * accepted entity, resolves the cataclysm instead. Both paths return the rotor through
 * ManaDrillService and discard the entity. Clients only draw a trail.
 */
package br.com.pritenix.industrialized.item.manadrill;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ManaDrillRotorProjectileEntity extends ThrowableItemProjectile {
    private static final DustParticleOptions MANA_BLUE =
            new DustParticleOptions(0x39c6e8, 0.8f);

    /**
     * Launch point, recorded only by the owner constructor; the type constructor leaves it at the
     * origin.
     */
    private double launchX;
    private double launchY;
    private double launchZ;
    private boolean resolved;
    /**
     * Defaults to 0, so unless launch runs before the first server tick, the rotor is recalled at
     * once.
     */
    private long expiresAt;
    private @Nullable UUID masteryCastId;

    public ManaDrillRotorProjectileEntity(
            EntityType<? extends ManaDrillRotorProjectileEntity> type,
            Level level
    ) {
        super(type, level);
        setNoGravity(true);
    }

    public ManaDrillRotorProjectileEntity(LivingEntity owner, Level level) {
        super(ManaDrillContent.MANA_DRILL_ROTOR.get(), owner, level,
                new ItemStack(ManaDrillContent.MANA_DRILL.get()));
        setNoGravity(true);
        this.launchX = getX();
        this.launchY = getY();
        this.launchZ = getZ();
    }

    /**
     * Binds this rotor to one concrete Mastery cast and the game time at which it must be
     * recalled. Recall cancels the cast.
     */
    public void launch(UUID trackedCastId, long maxExpiresAt) {
        this.masteryCastId = trackedCastId;
        this.expiresAt = maxExpiresAt;
    }

    @Override
    protected Item getDefaultItem() {
        return ManaDrillContent.MANA_DRILL.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0d;
    }

    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        return false;
    }

    @Override
    public void tick() {
        // Checked before super.tick, so a rotor that must be recalled never moves or hits anything
        // again.
        if (!level().isClientSide() && !canStayInFlight()) {
            recall();
            return;
        }

        super.tick();
        // super.tick may have hit something and discarded the entity through resolve.
        if (isRemoved()) {
            return;
        }

        if (level().isClientSide()) {
            Vec3 motion = getDeltaMovement();
            // Places the trail 0.35 blocks behind the direction of travel, and skips the offset
            // when motion is nearly zero so a zero vector is never normalized.
            Vec3 trailCenter = motion.lengthSqr() > 1.0e-6
                    ? position().subtract(motion.normalize().scale(0.35d))
                    : position();
            level().addParticle(
                    tickCount % 2 == 0 ? MANA_BLUE : ParticleTypes.ELECTRIC_SPARK,
                    trailCenter.x, trailCenter.y, trailCenter.z, 0.0d, 0.0d, 0.0d
            );
            return;
        }

        double dx = getX() - launchX;
        double dy = getY() - launchY;
        double dz = getZ() - launchZ;
        // 2304 is 48 squared; comparing the squared distance avoids a square root.
        if (tickCount >= ManaDrillTuning.CATACLYSM_MAX_FLIGHT_TICKS || dx * dx + dy * dy + dz * dz >= 2_304.0d) {
            recall();
        }
    }

    private boolean canStayInFlight() {
        return getOwner() instanceof ServerPlayer player
                && player.isAlive()
                && player.level() == level()
                && level().getGameTime() < expiresAt;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Entities the service does not accept as cataclysm targets are not hit, so the rotor
        // continues past them.
        return super.canHitEntity(entity)
                && !ownedBy(entity)
                && ManaDrillService.cataclysmHitTarget(getOwner(), entity) != null;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        LivingEntity target = ManaDrillService.cataclysmHitTarget(getOwner(), result.getEntity());
        Vec3 hit = result.getLocation();
        // Resolve at the accepted living target's feet height rather than the raw hit height.
        resolve(target == null ? hit : new Vec3(hit.x, target.getY(), hit.z));
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        resolve(result.getLocation());
    }

    private void resolve(Vec3 impactPosition) {
        // Resolves at most once, and only on the server.
        if (resolved || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        resolved = true;
        if (getOwner() instanceof ServerPlayer player) {
            ManaDrillService.resolveCataclysm(serverLevel, player, impactPosition, masteryCastId);
            // Clearing the id hands the cast to resolveCataclysm, so a later cancelMasteryCast
            // cannot cancel it.
            masteryCastId = null;
        } else {
            // Without a player owner the cast cannot resolve, so it is cancelled.
            cancelMasteryCast();
        }
        returnRotor();
        discard();
    }

    private void recall() {
        resolved = true;
        cancelMasteryCast();
        returnRotor();
        discard();
    }

    private void cancelMasteryCast() {
        // Nulling the id makes cancellation happen at most once per rotor.
        if (masteryCastId != null) {
            ManaDrillService.cancelCataclysmMastery(masteryCastId);
            masteryCastId = null;
        }
    }

    private void returnRotor() {
        if (getOwner() instanceof ServerPlayer player) {
            // Only a server player owner gets the rotor back, identified by this entity's UUID.
            ManaDrillService.restoreRotor(player, getUUID());
        }
    }
}
