// Stand-in for Minecraft's MoveControl: steers a mob straight toward a wanted position (no path finding; not the real code).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.operation = Operation.MOVE_TO;
    }

    /** Moves at most speed x movement-speed blocks per tick toward the wanted position, facing it. */
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        Vec3 to = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
        double distance = to.length();
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (distance < 1.0E-4 || step <= 0.0) {
            mob.setZza(0.0F);
            mob.setDeltaMovement(0.0, mob.getDeltaMovement().y, 0.0);
            return;
        }
        Vec3 motion = to.scale(Math.min(step, distance) / distance);
        // Minecraft sets the mob's speed and leaves motion to travel, turns at most 90 degrees a
        // tick and jumps up blocks; here motion, vertical part included, is set directly.
        mob.setDeltaMovement(motion);
        mob.setZza((float) step);
        if (to.horizontalDistanceSqr() > 1.0E-6) {
            float yaw = (float) (Math.atan2(to.z, to.x) * (180.0 / Math.PI)) - 90.0F;
            mob.setYRot(yaw);
            mob.setYBodyRot(yaw);
        }
    }

    public enum Operation {
        WAIT,
        MOVE_TO
    }
}
