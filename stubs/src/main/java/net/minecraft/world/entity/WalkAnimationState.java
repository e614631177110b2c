// Stand-in for Minecraft's WalkAnimationState: how fast a living entity's limbs swing (not the real code).
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;

    public void update(float targetSpeed) {
        this.speedOld = speed;
        // The 0.4 rate is fixed here; Minecraft passes it in and also advances a limb position.
        this.speed += (targetSpeed - speed) * 0.4F;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }
}
