// Stand-in for the base mod's PlayerPose: per-bone offsets that animation channels build up (not the real code).
package br.com.pritenix.api.client.animation;

import java.util.EnumMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class PlayerPose {
    // Offsets of one bone from its vanilla pose (translation in model pixels, rotations in radians).
    public static final class BoneTransform {
        public float x;
        public float y;
        public float z;
        public float xRot;
        public float yRot;
        public float zRot;
    }

    private final Map<PlayerAnimBone, BoneTransform> transforms = new EnumMap<>(PlayerAnimBone.class);

    public PlayerPose() {
        for (PlayerAnimBone bone : PlayerAnimBone.values()) {
            transforms.put(bone, new BoneTransform());
        }
    }

    public @Nullable BoneTransform transform(PlayerAnimBone bone) {
        return transforms.get(bone);
    }

    // Blends the clip at the tick into this pose by weight (0..1); mirrored swaps the sides.
    // Returns false when a play-once clip is outside its length, so nothing was applied.
    public boolean evaluate(PlayerClip clip, float tick, PlayerClip.Mode mode, boolean mirrored, float weight) {
        float length = clip.lengthTicks();
        float time;
        if (mode == PlayerClip.Mode.LOOP) {
            time = length > 0.0F ? tick - (float) Math.floor(tick / length) * length : 0.0F;
        } else {
            if (tick < 0.0F || tick > length) {
                return false;
            }
            time = tick;
        }
        float w = Math.clamp(weight, 0.0F, 1.0F);
        for (PlayerAnimBone bone : clip.bones()) {
            PlayerClip.Keyframe frame = clip.sample(bone, time);
            BoneTransform transform = transforms.get(mirrored ? bone.mirrored() : bone);
            if (frame == null || transform == null) {
                continue;
            }
            float side = mirrored ? -1.0F : 1.0F;
            transform.x += (side * frame.x() - transform.x) * w;
            transform.y += (frame.y() - transform.y) * w;
            transform.z += (frame.z() - transform.z) * w;
            transform.xRot += (frame.xRot() - transform.xRot) * w;
            transform.yRot += (side * frame.yRot() - transform.yRot) * w;
            transform.zRot += (side * frame.zRot() - transform.zRot) * w;
        }
        return true;
    }
}
