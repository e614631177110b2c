// Stand-in for the base mod's ArcaneBlockbenchAsset: a Blockbench-style model with groups, cubes and clips (not the real code).
package br.com.pritenix.api.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/*
 * The JSON it reads (units are model pixels, 16 to a block; angles in degrees; times in seconds):
 * {
 *   "texture_size": [64, 64],                                        optional, default [16, 16]
 *   "groups": [{"name": "body", "parent": "root", "origin": [0, 8, 0], "rotation": [0, 0, 0]}],
 *   "elements": [{"group": "body", "from": [-4, 0, -4], "to": [4, 8, 4], "uv": [0, 0]}],
 *   "animations": {"walk": {"length": 1.0, "loop": true, "bones": {"body": {
 *       "rotation": {"0.0": [0, 0, 0], "0.5": [10, 0, 0]}, "position": {...}, "scale": {...}}}}}
 * }
 * "parent", "origin", "rotation", "uv", "texture_size" and "animations" may be left out; "uv" is a box-UV origin.
 */
public final class ArcaneBlockbenchAsset {
    private record Group(String name, @Nullable String parent, Vector3f origin, Vector3f rotation) {
    }

    private record Cube(String group, Vector3f from, Vector3f to, float u, float v) {
    }

    private record Keyframe(float time, Vector3f value) {
    }

    private record Animation(float length, boolean loop, Map<String, Map<String, List<Keyframe>>> bones) {
    }

    // A group's local transform on top of its modelled rest: translation in pixels, rotation in degrees.
    private record Transform(float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
        static final Transform IDENTITY = new Transform(0, 0, 0, 0, 0, 0, 1, 1, 1);

        Transform lerp(Transform to, float t) {
            return new Transform(mix(tx, to.tx, t), mix(ty, to.ty, t), mix(tz, to.tz, t),
                    mix(rx, to.rx, t), mix(ry, to.ry, t), mix(rz, to.rz, t),
                    mix(sx, to.sx, t), mix(sy, to.sy, t), mix(sz, to.sz, t));
        }
    }

    // An immutable pose: local transforms by group name plus the hidden groups.
    public static final class Pose {
        private static final Pose REST = new Pose(Map.of(), Set.of());

        private final Map<String, Transform> transforms;
        private final Set<String> hidden;

        private Pose(Map<String, Transform> transforms, Set<String> hidden) {
            this.transforms = Map.copyOf(transforms);
            this.hidden = Set.copyOf(hidden);
        }

        Transform transform(String group) {
            return transforms.getOrDefault(group, Transform.IDENTITY);
        }
    }

    private final float textureWidth;
    private final float textureHeight;
    private final Map<String, Group> groups;
    private final List<Cube> cubes;
    private final Map<String, Animation> animations;

    private ArcaneBlockbenchAsset(float textureWidth, float textureHeight, Map<String, Group> groups, List<Cube> cubes,
            Map<String, Animation> animations) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.groups = groups;
        this.cubes = cubes;
        this.animations = animations;
    }

    public static ArcaneBlockbenchAsset read(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        Vector3f size = root.has("texture_size") ? vector(root.getAsJsonArray("texture_size"), 16.0F)
                : new Vector3f(16.0F, 16.0F, 0.0F);
        Map<String, Group> groups = new LinkedHashMap<>();
        if (root.has("groups")) {
            for (JsonElement element : root.getAsJsonArray("groups")) {
                JsonObject group = element.getAsJsonObject();
                String name = group.get("name").getAsString();
                groups.put(name, new Group(name,
                        group.has("parent") ? group.get("parent").getAsString() : null,
                        group.has("origin") ? vector(group.getAsJsonArray("origin"), 0.0F) : new Vector3f(),
                        group.has("rotation") ? vector(group.getAsJsonArray("rotation"), 0.0F) : new Vector3f()));
            }
        }
        List<Cube> cubes = new ArrayList<>();
        if (root.has("elements")) {
            for (JsonElement element : root.getAsJsonArray("elements")) {
                JsonObject cube = element.getAsJsonObject();
                String group = cube.has("group") ? cube.get("group").getAsString() : "";
                if (!group.isEmpty() && !groups.containsKey(group)) {
                    throw new IllegalArgumentException("Element in unknown group " + group);
                }
                Vector3f uv = cube.has("uv") ? vector(cube.getAsJsonArray("uv"), 0.0F) : new Vector3f();
                cubes.add(new Cube(group, vector(cube.getAsJsonArray("from"), 0.0F),
                        vector(cube.getAsJsonArray("to"), 0.0F), uv.x, uv.y));
            }
        }
        for (Group group : groups.values()) {
            if (group.parent() != null && !groups.containsKey(group.parent())) {
                throw new IllegalArgumentException("Group " + group.name() + " has unknown parent " + group.parent());
            }
        }
        Map<String, Animation> animations = new HashMap<>();
        if (root.has("animations")) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
                JsonObject animation = entry.getValue().getAsJsonObject();
                Map<String, Map<String, List<Keyframe>>> bones = new HashMap<>();
                if (animation.has("bones")) {
                    for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
                        Map<String, List<Keyframe>> channels = new HashMap<>();
                        for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                            TreeMap<Float, Vector3f> frames = new TreeMap<>();
                            for (Map.Entry<String, JsonElement> frame : channel.getValue().getAsJsonObject().entrySet()) {
                                frames.put(Float.parseFloat(frame.getKey()),
                                        vector(frame.getValue().getAsJsonArray(), 0.0F));
                            }
                            List<Keyframe> keyframes = new ArrayList<>();
                            frames.forEach((time, value) -> keyframes.add(new Keyframe(time, value)));
                            channels.put(channel.getKey(), List.copyOf(keyframes));
                        }
                        bones.put(bone.getKey(), channels);
                    }
                }
                animations.put(entry.getKey(), new Animation(
                        animation.has("length") ? animation.get("length").getAsFloat() : 0.0F,
                        animation.has("loop") && animation.get("loop").getAsBoolean(),
                        bones));
            }
        }
        return new ArcaneBlockbenchAsset(size.x, size.y, groups, List.copyOf(cubes), animations);
    }

    // The named animation at the tick (20 per second), laid over base (or the rest pose); an
    // unknown animation gives base unchanged.
    public Pose sample(String animation, float tick, @Nullable Pose base) {
        Pose start = base == null ? Pose.REST : base;
        Animation clip = animations.get(animation);
        if (clip == null) {
            return start;
        }
        float time = tick / 20.0F;
        if (clip.loop() && clip.length() > 0.0F) {
            time = time - (float) Math.floor(time / clip.length()) * clip.length();
        } else {
            time = Math.clamp(time, 0.0F, Math.max(0.0F, clip.length()));
        }
        Map<String, Transform> transforms = new HashMap<>(start.transforms);
        for (Map.Entry<String, Map<String, List<Keyframe>>> bone : clip.bones().entrySet()) {
            Vector3f position = valueAt(bone.getValue().get("position"), time, 0.0F);
            Vector3f rotation = valueAt(bone.getValue().get("rotation"), time, 0.0F);
            Vector3f scale = valueAt(bone.getValue().get("scale"), time, 1.0F);
            transforms.put(bone.getKey(), new Transform(position.x, position.y, position.z,
                    rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z));
        }
        return new Pose(transforms, start.hidden);
    }

    // Mixes two poses: t = 0 gives from, t = 1 gives to; hidden groups follow to.
    public Pose blend(Pose from, Pose to, float t) {
        Set<String> names = new HashSet<>(from.transforms.keySet());
        names.addAll(to.transforms.keySet());
        Map<String, Transform> transforms = new HashMap<>();
        for (String name : names) {
            transforms.put(name, from.transform(name).lerp(to.transform(name), t));
        }
        return new Pose(transforms, to.hidden);
    }

    // Replaces one group's local transform (translation in pixels, rotation in degrees, scale).
    public Pose transformGroup(Pose pose, String group, float tx, float ty, float tz, float rx, float ry, float rz,
            float sx, float sy, float sz) {
        Map<String, Transform> transforms = new HashMap<>(pose.transforms);
        transforms.put(group, new Transform(tx, ty, tz, rx, ry, rz, sx, sy, sz));
        return new Pose(transforms, pose.hidden);
    }

    // Hidden groups are not drawn, nor is anything inside them.
    public Pose hideGroups(Pose pose, Collection<String> names) {
        Set<String> hidden = new HashSet<>(pose.hidden);
        hidden.addAll(names);
        return new Pose(pose.transforms, hidden);
    }

    // Moves the stack into the group's frame, with its origin at the group's pivot, in blocks.
    public void atGroup(PoseStack poseStack, Pose pose, String group) {
        Group target = groups.get(group);
        if (target == null) {
            return;
        }
        applyChain(poseStack, pose, target);
        poseStack.translate(target.origin().x / 16.0F, target.origin().y / 16.0F, target.origin().z / 16.0F);
    }

    // Emits every visible cube as textured quads.
    public void render(Identifier texture, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
            Pose pose) {
        ArcaneRenderSubmission.submit(poseStack, collector, RenderTypes.entityCutout(texture), (local, consumer) -> {
            for (Cube cube : cubes) {
                Group group = groups.get(cube.group());
                if (group != null && hidden(pose, group)) {
                    continue;
                }
                local.pushPose();
                if (group != null) {
                    applyChain(local, pose, group);
                }
                emitCube(local.last(), consumer, cube, light, overlay);
                local.popPose();
            }
        });
    }

    private boolean hidden(Pose pose, Group group) {
        for (Group at = group; at != null; at = at.parent() == null ? null : groups.get(at.parent())) {
            if (pose.hidden.contains(at.name())) {
                return true;
            }
        }
        return false;
    }

    private void applyChain(PoseStack poseStack, Pose pose, Group group) {
        List<Group> chain = new ArrayList<>();
        for (Group at = group; at != null; at = at.parent() == null ? null : groups.get(at.parent())) {
            chain.addFirst(at);
        }
        for (Group at : chain) {
            Transform transform = pose.transform(at.name());
            Vector3f origin = at.origin();
            poseStack.translate((origin.x + transform.tx()) / 16.0F, (origin.y + transform.ty()) / 16.0F,
                    (origin.z + transform.tz()) / 16.0F);
            poseStack.mulPose(new Quaternionf().rotationZYX(
                    (float) Math.toRadians(at.rotation().z + transform.rz()),
                    (float) Math.toRadians(at.rotation().y + transform.ry()),
                    (float) Math.toRadians(at.rotation().x + transform.rx())));
            poseStack.scale(transform.sx(), transform.sy(), transform.sz());
            poseStack.translate(-origin.x / 16.0F, -origin.y / 16.0F, -origin.z / 16.0F);
        }
    }

    // Box UV: the six faces are unfolded around (u, v) as Blockbench lays them out.
    private void emitCube(PoseStack.Pose pose, VertexConsumer consumer, Cube cube, int light, int overlay) {
        float x0 = cube.from().x / 16.0F;
        float y0 = cube.from().y / 16.0F;
        float z0 = cube.from().z / 16.0F;
        float x1 = cube.to().x / 16.0F;
        float y1 = cube.to().y / 16.0F;
        float z1 = cube.to().z / 16.0F;
        float dx = Math.abs(cube.to().x - cube.from().x);
        float dy = Math.abs(cube.to().y - cube.from().y);
        float dz = Math.abs(cube.to().z - cube.from().z);
        float u = cube.u();
        float v = cube.v();
        face(pose, consumer, light, overlay, 0, 1, 0, u + dz, v, dx, dz,
                x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        face(pose, consumer, light, overlay, 0, -1, 0, u + dz + dx, v, dx, dz,
                x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
        face(pose, consumer, light, overlay, -1, 0, 0, u, v + dz, dz, dy,
                x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1);
        face(pose, consumer, light, overlay, 0, 0, -1, u + dz, v + dz, dx, dy,
                x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0);
        face(pose, consumer, light, overlay, 1, 0, 0, u + dz + dx, v + dz, dz, dy,
                x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0);
        face(pose, consumer, light, overlay, 0, 0, 1, u + 2 * dz + dx, v + dz, dx, dy,
                x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1);
    }

    private void face(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float nx, float ny, float nz,
            float u, float v, float width, float height, float... corners) {
        float u0 = u / textureWidth;
        float v0 = v / textureHeight;
        float u1 = (u + width) / textureWidth;
        float v1 = (v + height) / textureHeight;
        float[] us = {u0, u0, u1, u1};
        float[] vs = {v0, v1, v1, v0};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2]);
            consumer.setColor(-1);
            consumer.setUv(us[i], vs[i]);
            consumer.setOverlay(overlay);
            consumer.setLight(light);
            consumer.setNormal(pose, nx, ny, nz);
        }
    }

    private static Vector3f valueAt(@Nullable List<Keyframe> frames, float time, float fallback) {
        if (frames == null || frames.isEmpty()) {
            return new Vector3f(fallback);
        }
        Keyframe previous = frames.getFirst();
        if (time <= previous.time()) {
            return new Vector3f(previous.value());
        }
        for (Keyframe next : frames) {
            if (time <= next.time()) {
                float span = next.time() - previous.time();
                float t = span <= 0.0F ? 1.0F : (time - previous.time()) / span;
                return new Vector3f(previous.value()).lerp(next.value(), t);
            }
            previous = next;
        }
        return new Vector3f(frames.getLast().value());
    }

    private static Vector3f vector(JsonArray array, float fallback) {
        return new Vector3f(
                array.size() > 0 ? array.get(0).getAsFloat() : fallback,
                array.size() > 1 ? array.get(1).getAsFloat() : fallback,
                array.size() > 2 ? array.get(2).getAsFloat() : fallback);
    }

    private static float mix(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
