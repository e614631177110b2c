// Stand-in for the base mod's PlayerClip: a keyframed player animation (not the real code).
package br.com.pritenix.api.client.animation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class PlayerClip {
    public enum Mode {
        LOOP,
        PLAY_ONCE
    }

    // Offsets of one bone at one tick (translation in model pixels, rotations in radians).
    public record Keyframe(float tick, float x, float y, float z, float xRot, float yRot, float zRot) {
    }

    private final float lengthTicks;
    private final Map<PlayerAnimBone, List<Keyframe>> tracks = new EnumMap<>(PlayerAnimBone.class);

    public PlayerClip(float lengthTicks, Map<PlayerAnimBone, List<Keyframe>> tracks) {
        this.lengthTicks = lengthTicks;
        tracks.forEach((bone, frames) -> {
            List<Keyframe> sorted = new ArrayList<>(frames);
            sorted.sort(Comparator.comparingDouble(Keyframe::tick));
            this.tracks.put(bone, List.copyOf(sorted));
        });
    }

    public float lengthTicks() {
        return lengthTicks;
    }

    // The bone's offsets at the tick, linearly between keyframes; null when the clip leaves the bone alone.
    @Nullable Keyframe sample(PlayerAnimBone bone, float tick) {
        List<Keyframe> frames = tracks.get(bone);
        if (frames == null || frames.isEmpty()) {
            return null;
        }
        Keyframe previous = frames.getFirst();
        if (tick <= previous.tick()) {
            return previous;
        }
        for (Keyframe next : frames) {
            if (tick <= next.tick()) {
                float span = next.tick() - previous.tick();
                float t = span <= 0.0F ? 1.0F : (tick - previous.tick()) / span;
                return new Keyframe(tick,
                        lerp(previous.x(), next.x(), t), lerp(previous.y(), next.y(), t), lerp(previous.z(), next.z(), t),
                        lerp(previous.xRot(), next.xRot(), t), lerp(previous.yRot(), next.yRot(), t),
                        lerp(previous.zRot(), next.zRot(), t));
            }
            previous = next;
        }
        return frames.getLast();
    }

    Iterable<PlayerAnimBone> bones() {
        return tracks.keySet();
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
