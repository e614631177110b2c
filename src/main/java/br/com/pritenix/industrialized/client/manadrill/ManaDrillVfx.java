package br.com.pritenix.industrialized.client.manadrill;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillRotorProjectileEntity;
import br.com.pritenix.industrialized.network.ManaDrillVfxPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side presentation of the Mana Drill's in-world effects: the bite, the rotor projectile
 * and the cataclysm. Each effect is a set of oriented boxes, extracted into the level render state
 * and drawn through {@code SubmitCustomGeometryEvent} as geometry in the world.
 */
public final class ManaDrillVfx {

    private static final ContextKey<Frame> KEY = new ContextKey<>(
            Identifier.fromNamespaceAndPath("arcane_realms_industrialized", "mana_drill_vfx"));

    /** A fullbright translucent layer over a vanilla texture. */
    private static final RenderType LAYER = RenderTypes.entityTranslucentEmissive(
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/lightning_rod_on.png"));

    /** Palette (0xAARRGGBB). */
    private static final int WHITE = 0xF4F8FCFF, MANA = 0xE036C9E8, DEEP = 0xC0207090,
            RESONANCE = 0xD09B68E8, STONE = 0xE0605860;

    private static final int BITE_TICKS = 7;
    private static final int CATACLYSM_TICKS = 34;
    private static boolean initialized;

    private ManaDrillVfx() {}

    /** One oriented cuboid: centred at {@code at}, {@code along} is the long axis. */
    private record Box(Vec3 at, Vec3 along, Vec3 up, float length, float height, float width, int color) {}

    private record Frame(List<Box> boxes, Vec3 camera) {}

    /** A received cue, timed from the game tick it arrived on. */
    private record Effect(int cue, int caster, Vec3 at, Vec3 vector, long start, long seed) {}

    private static final List<Effect> EFFECTS = new ArrayList<>();

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ManaDrillVfx::tick);
        NeoForge.EVENT_BUS.addListener(ManaDrillVfx::extract);
        NeoForge.EVENT_BUS.addListener(ManaDrillVfx::submit);
    }

    /** Arms a cue from the server. */
    public static void cue(ManaDrillVfxPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        long now = level.getGameTime();
        EFFECTS.add(new Effect(payload.cue(), payload.caster(),
                new Vec3(payload.x(), payload.y(), payload.z()),
                new Vec3(payload.dx(), payload.dy(), payload.dz()),
                now, now * 7919L + payload.caster()));
    }

    private static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            EFFECTS.clear();
            return;
        }
        long now = level.getGameTime();
        // A bite is kept 4 ticks past BITE_TICKS and then dropped; every other cue, not only the
        // cataclysm, lives CATACLYSM_TICKS. An unknown cue draws nothing but still waits out that
        // longer span.
        EFFECTS.removeIf(e -> now - e.start() > (e.cue() == ManaDrillVfxPayload.CATACLYSM ? CATACLYSM_TICKS : BITE_TICKS + 4));
    }

    private static void extract(ExtractLevelRenderStateEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) return;
        float partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float now = level.getGameTime() + partial;

        List<Box> boxes = new ArrayList<>();
        for (Effect effect : EFFECTS) {
            float age = level.getGameTime() - effect.start() + partial;
            switch (effect.cue()) {
                case ManaDrillVfxPayload.BITE -> bite(boxes, level, effect, age, partial);
                case ManaDrillVfxPayload.CATACLYSM -> cataclysm(boxes, level, effect, age);
                default -> {}
            }
        }
        // Rotors are drawn from the entities themselves, so they need no cue.
        for (ManaDrillRotorProjectileEntity rotor : level.getEntitiesOfClass(
                ManaDrillRotorProjectileEntity.class,
                minecraft.player.getBoundingBox().inflate(96.0))) {
            // Entities are gathered within 96 blocks of the local player every frame; rotors
            // outside that box are not drawn.
            rotor(boxes, rotor, now, partial);
        }
        if (!boxes.isEmpty()) {
            // Nothing is stored on empty frames, so submit() finds null and returns early. The
            // list is copied because the render state is read later, during submission.
            event.getRenderState().setRenderData(KEY, new Frame(List.copyOf(boxes), event.getCamera().position()));
        }
    }

    private static void submit(SubmitCustomGeometryEvent event) {
        Frame frame = event.getLevelRenderState().getRenderData(KEY);
        if (frame == null || frame.boxes().isEmpty()) return;
        PoseStack matrices = event.getPoseStack();
        Vec3 camera = frame.camera();
        ArcaneRenderSubmission.submit(matrices, event.getSubmitNodeCollector(), LAYER, (pose, consumer) -> {
            for (Box box : frame.boxes()) {
                // Fade geometry out close to the camera.
                double distance = box.at().distanceTo(camera);
                // Proximity is 0 within 0.5 blocks of the camera and reaches 1 at 1.4 blocks; at
                // 0.95 blocks it is 0.5. Boxes at or below 0.02 are skipped outright, not drawn
                // faintly.
                float proximity = (float) Mth.clamp((distance - 0.5) / 0.9, 0.0, 1.0);
                if (proximity <= 0.02F) continue;
                emit(pose.last(), consumer, box, camera, proximity);
            }
        });
    }

    /**
     * The bite at the contact point: an arc from the caster's tool, one widening ring, sparks and
     * falling debris, all dissolving over {@value #BITE_TICKS} ticks.
     */
    private static void bite(List<Box> out, ClientLevel level, Effect effect, float age, float partial) {
        // A near-zero direction falls back to straight up; otherwise it is snapped to a single
        // axis so the ring lies flat on a block face.
        Vec3 vector = effect.vector().lengthSqr() < 1.0E-4 ? new Vec3(0, 1, 0) : dominant(effect.vector());
        Vec3 center = effect.at().add(vector.scale(0.02));
        float frac = Mth.clamp(1.0F - age / BITE_TICKS, 0.0F, 1.0F);
        if (frac <= 0.0F) return;

        // The arc between the held tool's tip and the contact point.
        if (level.getEntity(effect.caster()) instanceof Player caster) {
            Vec3 tip = tip(caster, partial);
            Vec3 span = center.subtract(tip);
            double spanLength = span.length();
            if (spanLength > 0.2) {
                Vec3 along = span.scale(1.0 / spanLength);
                Vec3 side = perpendicular(along);
                Vec3 mid = tip.add(center).scale(0.5);
                out.add(new Box(mid, along, side, (float) spanLength, 0.10F, 0.10F, fade(MANA, 0.5F * frac)));
                out.add(new Box(mid, along, side, (float) spanLength, 0.04F, 0.04F, fade(WHITE, frac)));
            }
        }

        // One widening ring, aligned to the impact face.
        float burst = Mth.clamp(age / BITE_TICKS, 0.0F, 1.0F);
        // The ring radius grows with the square root of age, fast at first: 0.15 at age 0 and 0.60
        // at BITE_TICKS.
        ring(out, center, vector, 0.15F + 0.45F * (float) Math.sqrt(burst), 0.04F, 0.05F, 12, fade(MANA, frac));

        // The generator is rebuilt from the seed every frame, and the sparks then the debris draw
        // from it in a fixed order. Reordering or adding draws changes every later position,
        // though it stays stable from frame to frame.
        Random random = new Random(effect.seed());
        Vec3 arm1 = perpendicular(vector), arm2 = vector.cross(arm1).normalize();
        // Sparks flying outward from the bite, alternating white / mana.
        for (int spark = 0; spark < 8; spark++) {
            Vec3 dir = vector.scale(0.8)
                    .add(arm1.scale(random.nextGaussian() * 0.6))
                    .add(arm2.scale(random.nextGaussian() * 0.6)).normalize();
            Vec3 place = center.add(dir.scale((0.14 + random.nextDouble() * 0.10) * age))
                    .add(0.0, -0.02 * age * age, 0.0);
            out.add(new Box(place, dir, perpendicular(dir), 0.14F, 0.03F, 0.03F,
                    fade(spark % 2 == 0 ? WHITE : MANA, frac)));
        }
        // Debris: a few stone cuboids kicked out and pulled down by gravity.
        for (int chip = 0; chip < 3; chip++) {
            Vec3 dir = vector.add(arm1.scale(random.nextGaussian() * 0.5))
                    .add(arm2.scale(random.nextGaussian() * 0.5)).normalize();
            Vec3 place = center.add(dir.scale(0.08 * age)).add(0.0, -0.025 * age * age, 0.0);
            out.add(new Box(place, dir, perpendicular(dir), 0.08F, 0.08F, 0.08F, fade(STONE, frac)));
        }
    }

    /**
     * The rotor in flight: two precessing halos around the travel axis, a trailing ring and a
     * core box.
     */
    private static void rotor(List<Box> out, ManaDrillRotorProjectileEntity rotor, float now, float partial) {
        Vec3 velocity = rotor.getDeltaMovement();
        if (velocity.lengthSqr() < 1.0E-6) return;
        Vec3 axis = velocity.normalize();
        Vec3 center = rotor.getPosition(partial).add(0.0, rotor.getBbHeight() * 0.5, 0.0);
        Vec3 basisA = perpendicular(axis);
        Vec3 basisB = axis.cross(basisA).normalize();

        // Two precessing halos — one mana, one resonance.
        for (int spin = 0; spin < 2; spin++) {
            // The two halos spin in opposite directions at different rates and start a quarter
            // turn apart, so they rarely line up.
            double phase = now * (spin == 0 ? 0.5 : -0.4) + spin * Math.PI / 2;
            Vec3 diameter = axis.scale(Math.cos(phase)).add(basisA.scale(Math.sin(phase))).normalize();
            ring(out, center, diameter, 0.55F + 0.1F * spin, 0.05F, 0.06F, 16,
                    fade(spin == 0 ? MANA : RESONANCE, 0.85F));
        }
        // Trailing ring behind the rotor and the core.
        ring(out, center.subtract(axis.scale(0.6)), axis, 0.30F, 0.03F, 0.03F, 10, fade(WHITE, 0.6F));
        out.add(new Box(center, axis, basisB, 0.30F, 0.30F, 0.30F, fade(WHITE, 0.40F)));
    }

    /**
     * The cataclysm: an initial flash, three expanding rings across the affected radius, crack
     * arms racing out from the impact, and thrown dust.
     */
    private static void cataclysm(List<Box> out, ClientLevel level, Effect effect, float age) {
        // The payload's x direction component carries the cataclysm radius; zero or negative falls
        // back to 8 blocks.
        double radius = effect.vector().x > 0.0 ? effect.vector().x : 8.0;
        // Anchor on the floor below the reported position when there is one.
        Vec3 reported = effect.at();
        // The search starts half a block above the reported point, so a point resting on a block's
        // top still finds that block.
        Vec3 below = groundBelow(level, reported.add(0.0, 0.5, 0.0));
        // A 0.03 lift keeps the flat rings and cracks from z-fighting with the floor.
        Vec3 ground = (below != null ? below : reported).add(0.0, 0.03, 0.0);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // Crack arms take their draws first and dust second, from one seeded stream per frame.
        // Changing how many draws the cracks take moves the dust.
        Random random = new Random(effect.seed());

        // Initial flash: a white core plus two crossed blades, dissolving in 4 ticks.
        if (age < 4.0F) {
            float frac = 1.0F - age / 4.0F;
            float size = 2.4F * frac + 0.4F;
            Vec3 center = ground.add(0.0, 0.8, 0.0);
            out.add(new Box(center, new Vec3(1, 0, 0), up, size, size, size, fade(WHITE, frac)));
            out.add(new Box(center, new Vec3(1, 0, 1).normalize(), up, size * 1.5F, size * 0.3F, size * 0.3F,
                    fade(MANA, frac)));
            out.add(new Box(center, new Vec3(-1, 0, 1).normalize(), up, size * 1.5F, size * 0.3F, size * 0.3F,
                    fade(MANA, frac)));
        }

        // Three staggered rings racing out to the radius.
        for (int wave = 0; wave < 3; wave++) {
            float waveAge = age - wave * 3.0F;
            float phase = Mth.clamp(waveAge / 12.0F, 0.0F, 1.0F);
            if (waveAge < 0.0F || phase >= 1.0F) continue;
            // Sqrt easing gives 0.5 + radius at phase 1. Each wave starts 3 ticks after the last
            // and lives 12, so the last ends at tick 18.
            float ringRadius = (float) (0.5 + radius * Math.sqrt(phase));
            // There are at least 24 segments, and about 6 per block of radius on larger rings.
            // This keeps the chords short.
            int segments = Math.max(24, Math.round(ringRadius * 6));
            ring(out, ground, up, ringRadius, 0.12F, 0.5F, segments,
                    fade(wave == 1 ? RESONANCE : MANA, 0.7F * (1.0F - phase)));
            ring(out, ground.add(0.0, 0.05, 0.0), up, ringRadius + 0.3F, 0.20F, 0.08F, segments,
                    fade(WHITE, 1.0F - phase));
        }

        // Crack arms: 12 of them, each up to five wandering segments that grow over time.
        float crackFrac = Mth.clamp((CATACLYSM_TICKS - age) / 10.0F, 0.0F, 1.0F);
        float growth = (float) (radius * Mth.clamp(age / 8.0F, 0.0F, 1.0F));
        for (int arm = 0; arm < 12; arm++) {
            double angle = 2.0 * Math.PI * arm / 12 + random.nextDouble() * 0.3;
            Vec3 point = ground;
            double remaining = growth * (0.7 + 0.3 * random.nextDouble());
            // The loop stops when less than 0.1 of the length remains, so early on, when growth is
            // small, an arm may draw no segment. Each segment is at most radius / 5, so five
            // segments cover the full radius.
            for (int segment = 0; segment < 5 && remaining > 0.1; segment++) {
                angle += (random.nextDouble() - 0.5) * 0.6;
                double step = Math.min(remaining, radius / 5.0);
                Vec3 dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                Vec3 next = point.add(dir.scale(step));
                out.add(new Box(point.add(next).scale(0.5), dir, up,
                        (float) step, 0.03F, 0.14F - segment * 0.02F,
                        fade(segment < 2 ? MANA : DEEP, crackFrac)));
                point = next;
                remaining -= step;
            }
        }

        // Dust: stone cuboids thrown up and pulled down across the inner disc.
        float dustFrac = Mth.clamp(1.0F - age / 22.0F, 0.0F, 1.0F);
        if (dustFrac > 0.0F) for (int chip = 0; chip < 26; chip++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double spread = random.nextDouble() * radius * 0.6;
            Vec3 spawn = ground.add(Math.cos(angle) * spread, 0.1, Math.sin(angle) * spread);
            Vec3 launch = new Vec3(Math.cos(angle) * 0.08, 0.25 + random.nextDouble() * 0.2,
                    Math.sin(angle) * 0.08);
            Vec3 place = spawn.add(launch.scale(age)).add(0.0, -0.03 * age * age, 0.0);
            // A chip that falls below the anchor plane is hidden for this frame, not removed.
            if (place.y < ground.y) continue; // fallen below the ground
            float size = (float) (0.12 + random.nextDouble() * 0.16);
            Vec3 spin = new Vec3(Math.cos(age * 0.4 + chip), 0.3, Math.sin(age * 0.4 + chip)).normalize();
            out.add(new Box(place, spin, perpendicular(spin), size, size, size,
                    fade(chip % 4 == 0 ? MANA : STONE, dustFrac)));
        }
    }

    /** A thin ring ({@code radius} about {@code center}, in the plane normal to {@code axis}) of boxes. */
    private static void ring(List<Box> out, Vec3 center, Vec3 axis, float radius, float thickness,
                             float tangentThickness, int segments, int argb) {
        Vec3 normal = axis.normalize();
        Vec3 basisA = perpendicular(normal);
        Vec3 basisB = normal.cross(basisA).normalize();
        // Each box is a chord of the ring, so its length is 2·r·sin(π/segments); for r = 1 and 12
        // segments that is about 0.518, and 1.08 stretches it to about 0.559. Each centre sits at
        // r·cos(π/segments), the chord's midpoint, so the outer edge touches the radius rather
        // than overshooting it.
        double chord = 2.0 * radius * Math.sin(Math.PI / segments) * 1.08; // slight overlap seals gaps
        for (int i = 0; i < segments; i++) {
            double angle = 2.0 * Math.PI * (i + 0.5) / segments;
            Vec3 radial = basisA.scale(Math.cos(angle)).add(basisB.scale(Math.sin(angle)));
            Vec3 along = basisA.scale(-Math.sin(angle)).add(basisB.scale(Math.cos(angle)));
            out.add(new Box(center.add(radial.scale(radius * Math.cos(Math.PI / segments))), along, normal,
                    (float) chord, thickness, tangentThickness, argb));
        }
    }

    /** Emits one oriented cuboid's six faces (quads) into the batch. */
    private static void emit(PoseStack.Pose pose, VertexConsumer consumer, Box box, Vec3 camera, float fade) {
        Vec3 along = box.along().normalize();
        // Re-orthogonalize up against along so the frame is a proper right angle.
        Vec3 up = box.up().subtract(along.scale(box.up().dot(along)));
        up = up.lengthSqr() < 1.0E-6 ? perpendicular(along) : up.normalize();
        Vec3 side = along.cross(up).normalize();
        // Corners are built relative to the camera, matching a pose stack that is not translated
        // by camera position.
        Vec3 local = box.at().subtract(camera);
        Vec3 half1 = along.scale(box.length() * 0.5);
        Vec3 half2 = up.scale(box.height() * 0.5);
        Vec3 half3 = side.scale(box.width() * 0.5);
        int color = fade(box.color(), fade);
        // The 8 corners indexed by sign bits.
        Vec3[] corner = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            corner[i] = local
                    .add(half1.scale((i & 1) == 0 ? -1 : 1))
                    .add(half2.scale((i & 2) == 0 ? -1 : 1))
                    .add(half3.scale((i & 4) == 0 ? -1 : 1));
        }
        // Six faces as corner-index quads.
        int[][] faces = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        for (int[] face : faces) {
            for (int v = 0; v < 4; v++) {
                Vec3 at = corner[face[v]];
                consumer.addVertex(pose, (float) at.x, (float) at.y, (float) at.z)
                        .setColor(color)
                        .setUv(v < 2 ? 0.0F : 1.0F, v % 3 == 0 ? 0.0F : 1.0F)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(0x00F000F0)
                        .setNormal(pose, 0.0F, 1.0F, 0.0F);
            }
        }
    }

    /** The held tool's approximate tip: in front of the eyes, offset toward the main hand and down. */
    private static Vec3 tip(Player player, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 look = player.getViewVector(partial).normalize();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : right.normalize();
        double side = player.getMainArm() == HumanoidArm.LEFT ? -1.0 : 1.0;
        // The local player in first person uses its own offsets; everyone else uses the third-person ones.
        if (player == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) {
            return player.getEyePosition(partial).add(look.scale(1.4)).add(right.scale(0.3 * side)).add(0.0, -0.25, 0.0);
        }
        return player.getEyePosition(partial).add(look.scale(0.9)).add(right.scale(0.38 * side)).add(0.0, -0.45, 0.0);
    }

    /** Snaps a vector to its dominant axis, so bites align to the block face. */
    private static Vec3 dominant(Vec3 vector) {
        double ax = Math.abs(vector.x), ay = Math.abs(vector.y), az = Math.abs(vector.z);
        if (ax >= ay && ax >= az) return new Vec3(Math.signum(vector.x), 0, 0);
        return ay >= az ? new Vec3(0, Math.signum(vector.y), 0) : new Vec3(0, 0, Math.signum(vector.z));
    }

    private static Vec3 perpendicular(Vec3 vector) {
        Vec3 n = vector.normalize();
        // Near-vertical vectors are crossed with X instead of Y, which avoids a degenerate cross
        // product close to the pole.
        Vec3 cross = Math.abs(n.y) > 0.9 ? n.cross(new Vec3(1, 0, 0)) : n.cross(new Vec3(0, 1, 0));
        return cross.normalize();
    }

    /**
     * The floor under the given point, searched downward only and at most {@value #GROUND_REACH}
     * blocks. Returns {@code null} when no collision shape is found.
     */
    private static final int GROUND_REACH = 4;

    private static Vec3 groundBelow(ClientLevel level, Vec3 from) {
        BlockPos start = BlockPos.containing(from);
        // Blocks are checked from the start block down through GROUND_REACH blocks below, five in
        // total.
        for (int drop = 0; drop <= GROUND_REACH; drop++) {
            BlockPos at = start.below(drop);
            VoxelShape shape = level.getBlockState(at).getCollisionShape(level, at);
            // The top of the collision shape is used, so slabs and similar blocks anchor at their
            // real surface height.
            if (!shape.isEmpty()) return new Vec3(from.x, at.getY() + shape.max(Direction.Axis.Y), from.z);
        }
        return null;
    }

    /** Scales the alpha byte of an ARGB color by {@code fade} (0..1). */
    private static int fade(int argb, float fade) {
        int alpha = (argb >>> 24) & 0xFF;
        // Alpha is truncated, not rounded; 0xE0 (224) × 0.5 gives 112. The clamp guards against
        // fade values above 1.
        return (Mth.clamp((int) (alpha * fade), 0, 255) << 24) | (argb & 0x00FFFFFF);
    }
}
