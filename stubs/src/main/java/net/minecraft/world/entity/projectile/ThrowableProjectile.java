// Stand-in for Minecraft's ThrowableProjectile: a projectile that flies by its motion and stops at the first thing it hits (not the real code).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    /** One step: trace the segment to where the motion leads, hit the nearest entity or block, then move and fall. */
    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            if (isRemoved()) {
                return;
            }
        }
        setPos(from.add(motion));
        // Drag is always 0.99 here; Minecraft slows a projectile in water with a drag of 0.8.
        setDeltaMovement(motion.scale(0.99).add(0.0, -getGravity(), 0.0));
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        Entity best = null;
        Vec3 bestPoint = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : level().getEntities(this, sweep, this::canHitEntity)) {
            AABB box = candidate.getBoundingBox().inflate(0.3);
            Vec3 point = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (point != null && point.distanceToSqr(from) < bestDistance) {
                best = candidate;
                bestPoint = point;
                bestDistance = point.distanceToSqr(from);
            }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }
}
