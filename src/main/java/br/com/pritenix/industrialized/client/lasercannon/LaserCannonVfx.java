/*
 * Turns Laser Cannon cues and each player's cannon state into short-lived coloured boxes that are
 * drawn every frame. cue() queues received cues as timed effects, and some cues also leave marks
 * on blocks. tick() expires effects and marks, and counts how long each player's continuous beam
 * has stayed on one target. During render state extraction, extract() rebuilds a fresh box list
 * from the queued effects, the marks and nearby players holding the cannon, and stores it with the
 * camera position. submit() reads that frame back in the same render pass and writes the boxes as
 * camera-relative quads; initialize() must run once before any of this happens.
 */
package br.com.pritenix.industrialized.client.lasercannon;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.api.spell.SpellTargetRules;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonSkill;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonTuning;
import br.com.pritenix.industrialized.item.lasercannon.RefractorPrismEntity;
import br.com.pritenix.industrialized.network.LaserCannonVfxPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side effects of the Laser Cannon: pulses, impacts, overcharge shots, debris, shatters,
 * continuous beams, charging motes, overheat venting and marks left on blocks. Every effect is
 * built from coloured boxes, collected during render state extraction and drawn with a translucent
 * emissive layer through {@link ArcaneRenderSubmission}.
 */
public final class LaserCannonVfx {
    /**
     * extract stores each frame's boxes in the level render state under this key, and submit reads
     * them back from it.
     */
    private static final ContextKey<Frame> KEY = new ContextKey<>(
            Identifier.fromNamespaceAndPath("arcane_realms_industrialized", "laser_cannon_vfx"));
    /**
     * Every box goes through this single layer, and emit maps the whole texture onto each face, so
     * the box colour tints this texture.
     */
    private static final RenderType LAYER = RenderTypes.entityTranslucentEmissive(
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/lightning_rod_on.png"));
    /**
     * Colours hold alpha in the top byte and RGB in the low three bytes, which is how fade and
     * lerp read them.
     */
    private static final int RAY_SHEATH = 0x60C078FF;
    private static final int RAY_HAZE = 0x20A85CFF;
    private static final int CORE = 0xFFF6ECFF;
    private static final int GLOW = 0xB89A4BFF;
    private static final int AIM = 0x70C07CFF;
    private static final int SPARK = 0xFFFFE6C2;
    private static final int HOT = 0xF0FF8A1E;
    private static final int EMBER = 0xE0FF4A12;
    private static final int SOOT = 0xD0201A1C;
    private static final int STEAM = 0x70E8ECF0;
    private static final int AMETHYST = 0xE0C27CFF;

    /**
     * One oriented box: centre at, a length axis along, an up hint that emit makes orthogonal to
     * along for the height axis, and full extents per axis. Open boxes leave out the two faces at
     * the ends of the length axis, so consecutive ray pieces draw no faces where they meet.
     */
    private record Box(Vec3 at, Vec3 along, Vec3 up, float length, float height, float width, int color, boolean open) {
        /**
         * Builds a closed box.
         */
        Box(Vec3 at, Vec3 along, Vec3 up, float length, float height, float width, int color) {
            this(at, along, up, length, height, width, color, false);
        }
    }

    /**
     * The boxes built for one frame, plus the camera position they are drawn relative to.
     */
    private record Frame(List<Box> boxes, Vec3 camera) {
    }

    /**
     * start is the game tick the cue arrived on. seed fixes the random pattern, so the effect
     * looks the same in every frame.
     */
    private record Effect(LaserCannonVfxPayload cue, long start, long seed) {
    }

    /**
     * life is in ticks. groove picks the cooling groove look instead of the burn look.
     */
    private record Mark(BlockPos pos, Direction face, long start, int life, boolean groove) {
    }

    /**
     * Effects are shared between the handlers; tick drops an effect once it is more than 40 ticks
     * old, and most effects stop drawing sooner through their own age checks.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();
    private static final List<Mark> MARKS = new ArrayList<>();
    /**
     * Keyed by player entity id. on holds the current target (an entity id or a block position),
     * and ticks counts how long the beam has stayed on it.
     */
    private static final Map<Integer, BeamTrack> BEAMS = new HashMap<>();
    /**
     * Set once, so later calls to initialize do not register the listeners a second time.
     */
    private static boolean initialized;

    private static final class BeamTrack {
        Object on;
        int ticks;
    }

    private LaserCannonVfx() {
    }

    /**
     * Registers the tick, extract and submit handlers on the NeoForge event bus.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        NeoForge.EVENT_BUS.addListener(LaserCannonVfx::tick);
        NeoForge.EVENT_BUS.addListener(LaserCannonVfx::extract);
        NeoForge.EVENT_BUS.addListener(LaserCannonVfx::submit);
    }

    /** Queues an effect for a received cue; a pulse that hit a block leaves a burn mark and an
     *  overcharge shot leaves a groove along its path. */
    static void cue(LaserCannonVfxPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        long now = level.getGameTime();
        // The seed mixes the arrival tick, the caster id and the cue kind, so cues that arrive in
        // the same tick from different casters or of different kinds get different patterns.
        EFFECTS.add(new Effect(payload, now, now * 7919L + payload.caster() * 31L + payload.cue()));
        // On a pulse, a value of exactly 2 marks a block hit; pulse and impact read the same value
        // to draw fragments.
        if (payload.cue() == LaserCannonVfxPayload.PULSE && payload.value() == 2.0F) {
            Vec3 normal = new Vec3(payload.nx(), payload.ny(), payload.nz());
            Direction face = Direction.getApproximateNearest(normal.x, normal.y, normal.z);
            // The hit point is stepped 0.05 against the normal, which moves it off the face and
            // into the struck block, so the mark is stored on that block.
            BlockPos pos = BlockPos.containing(
                    new Vec3(payload.ex(), payload.ey(), payload.ez()).subtract(normal.scale(0.05)));
            MARKS.add(new Mark(pos, face, now, 80, false));
        }
        if (payload.cue() == LaserCannonVfxPayload.OVERCHARGE) {
            groove(level, payload, now);
        }
    }

    /** Marks the ground under the shot's path, looking up to three blocks down at each sample, so
     *  the trail shows as a cooling groove. */
    private static void groove(ClientLevel level, LaserCannonVfxPayload payload, long now) {
        Vec3 from = new Vec3(payload.x(), payload.y(), payload.z());
        Vec3 to = new Vec3(payload.ex(), payload.ey(), payload.ez());
        Vec3 step = to.subtract(from);
        // Two samples per block of path, rounded up; for example, a 10.3 block shot gives
        // ceil(20.6) = 21 samples.
        int samples = (int) Math.ceil(step.length() * 2.0);
        BlockPos last = null;
        // Starts at the second sample, so the stretch right at the muzzle gets no groove. A
        // zero-length path gives 0 samples and the loop does not run.
        for (int i = 2; i <= samples; i++) {
            Vec3 point = from.add(step.scale(i / (double) samples));
            // Marks the first block with a collision shape one to three blocks below the sample.
            // If there is none, that sample leaves nothing.
            for (int dy = 1; dy <= 3; dy++) {
                BlockPos pos = BlockPos.containing(point.x, point.y - dy, point.z);
                BlockState state = level.getBlockState(pos);
                if (!state.getCollisionShape(level, pos).isEmpty()) {
                    // When consecutive samples land over the same block, only one mark is added. A
                    // block reached again after a different block gets a second mark.
                    if (!pos.equals(last)) {
                        MARKS.add(new Mark(pos, Direction.UP, now, 100, true));
                    }
                    last = pos;
                    break;
                }
            }
        }
    }

    private static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level, all state is cleared, so nothing carries over into the next world.
        if (level == null) {
            EFFECTS.clear();
            MARKS.clear();
            BEAMS.clear();
            return;
        }
        long now = level.getGameTime();
        EFFECTS.removeIf(effect -> now - effect.start() > 40);
        // A mark also goes as soon as its block turns to air.
        MARKS.removeIf(mark -> now - mark.start() > mark.life() || level.getBlockState(mark.pos()).isAir());
        // Drops tracks for players who are gone or have stopped using the beam, so a restarted
        // beam ramps up again from zero.
        BEAMS.keySet().removeIf(id -> {
            Entity found = level.getEntity(id);
            return !(found instanceof Player candidate)
                    || !LaserCannonClient.using(candidate, LaserCannonSkill.CONTINUOUS_BEAM);
        });
        for (Player player : level.players()) {
            if (!LaserCannonClient.using(player, LaserCannonSkill.CONTINUOUS_BEAM)) {
                continue;
            }
            BeamTrack track = BEAMS.computeIfAbsent(player.getId(), id -> new BeamTrack());
            // Finds the target as of the end of the tick (partial 1). The target is an Integer
            // entity id, a BlockPos, or null.
            Object on = beamTarget(level, player, 1.0F).target;
            // A new target, or no target at all, resets the count before the increment. Aiming at
            // nothing therefore holds ticks at 1, and a steady target adds one per tick.
            if (on == null || !on.equals(track.on)) {
                track.on = on;
                track.ticks = 0;
            }
            track.ticks++;
        }
    }

    private static void extract(ExtractLevelRenderStateEvent event) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null || client.player == null) {
            return;
        }
        // The partial tick between game ticks, used so positions and ages move smoothly.
        float partial = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float time = LaserCannonClient.time(partial);
        List<Box> boxes = new ArrayList<>();
        for (Effect effect : EFFECTS) {
            // Age in ticks including the partial tick; every effect works out its look from this
            // value alone.
            float age = level.getGameTime() - effect.start() + partial;
            // Cue kinds without a case draw nothing.
            switch (effect.cue().cue()) {
                case LaserCannonVfxPayload.PULSE -> pulse(boxes, level, effect, age, partial);
                case LaserCannonVfxPayload.OVERCHARGE -> overcharge(boxes, level, effect, age, partial);
                case LaserCannonVfxPayload.SPLIT -> split(boxes, effect, age);
                case LaserCannonVfxPayload.BEAM_MINED -> debris(boxes, effect, age);
                case LaserCannonVfxPayload.PRISM_SHATTER -> shatter(boxes, effect, age);
                default -> {
                }
            }
        }
        for (Mark mark : MARKS) {
            mark(boxes, mark, level.getGameTime() - mark.start() + partial);
        }
        for (Player player : level.players()) {
            if (!LaserCannonClient.holds(player)) {
                continue;
            }
            // Beam, charge and vent effects are drawn only for players within 96 blocks of the
            // local player, measured as squared distance.
            if (player.distanceToSqr(client.player) > 96.0 * 96.0) {
                continue;
            }
            if (LaserCannonClient.using(player, LaserCannonSkill.CONTINUOUS_BEAM)) {
                beam(boxes, level, player, partial, time);
            }
            float charge = LaserCannonClient.charge(player, partial);
            if (charge > 0.0F) {
                charging(boxes, player, partial, charge, time);
            }
            // The vent shows while the heat state of the main-hand item counts as overheated at
            // the current game time.
            if (LaserCannonClient.heat(player.getMainHandItem()).overheated(level.getGameTime())) {
                vent(boxes, player, partial, time);
            }
        }
        // When no box was built, no frame is stored for this render state.
        if (!boxes.isEmpty()) {
            // Stores an unmodifiable copy of the list together with the camera position used later
            // to place the boxes.
            event.getRenderState().setRenderData(KEY, new Frame(List.copyOf(boxes), event.getCamera().position()));
        }
    }

    private static void submit(SubmitCustomGeometryEvent event) {
        Frame frame = event.getLevelRenderState().getRenderData(KEY);
        if (frame == null || frame.boxes().isEmpty()) {
            return;
        }
        Vec3 camera = frame.camera();
        ArcaneRenderSubmission.submit(event.getPoseStack(), event.getSubmitNodeCollector(), LAYER, (local, vertices) -> {
            for (Box box : frame.boxes()) {
                // Boxes right in front of the camera fade out.
                float fade = (float) Mth.clamp((box.at().distanceTo(camera) - 0.35) / 0.6, 0.0, 1.0);
                // fade rises from 0 at 0.35 blocks from the camera to 1 at 0.95 blocks; a box 0.5
                // away gets (0.5 - 0.35) / 0.6 = 0.25. Boxes below 0.02 are not written.
                if (fade > 0.02F) {
                    emit(local.last(), vertices, box, camera, fade);
                }
            }
        });
    }
    // --- effects ---------------------------------------------------------------------------

    /** A bolt travelling from the muzzle to its end point, then an impact there once it arrives,
     *  plus a short muzzle flash. */
    private static void pulse(List<Box> out, ClientLevel level, Effect effect, float age, float partial) {
        LaserCannonVfxPayload cue = effect.cue();
        // When it can, the bolt starts at the caster's muzzle as it is drawn right now; otherwise
        // it starts at the origin in the cue.
        Vec3 from = muzzleOf(level, cue.caster(), partial, new Vec3(cue.x(), cue.y(), cue.z()));
        Vec3 to = new Vec3(cue.ex(), cue.ey(), cue.ez());
        Vec3 span = to.subtract(from);
        double length = span.length();
        // Travel time in ticks is length / 5, but never below 2; a 20 block shot takes 4 ticks,
        // and a 6 block shot takes 2.
        float travel = (float) Math.max(2.0, length / 5.0);
        if (length > 0.2 && age < travel + 2.0F) {
            Vec3 along = span.scale(1.0 / length);
            double head = Math.min(length, length * (age + 0.5) / travel);
            // head leads by half a tick and stops at the end. tail trails by one tick, stays at
            // least 0.3 behind head and at most 1.4 behind it. With length 20, travel 4 and age 2:
            // head = 20 * 2.5 / 4 = 12.5, tail = min(12.2, 5) = 5, which is then raised to 12.5 -
            // 1.4 = 11.1.
            double tail = Math.max(0.0, Math.min(head - 0.3, length * (age - 1.0F) / travel));
            tail = Math.max(tail, head - 1.4);
            // Alpha stays at 1 until the bolt arrives, then falls to 0 over the two ticks that
            // follow.
            float alpha = Mth.clamp((travel + 2.0F - age) / 2.0F, 0.0F, 1.0F);
            ray(out, from.add(along.scale(tail)), from.add(along.scale(head)), 0.30F, 0.16F, 0.09F, alpha);
        }
        // A value of 0 or less draws no impact. Timing starts when the bolt reaches its end point.
        if (age >= travel && cue.value() > 0.0F) {
            float since = age - travel;
            impact(out, to, new Vec3(cue.nx(), cue.ny(), cue.nz()), effect.seed(),
                    since, cue.value() == 2.0F, 1.0F);
            if (since < 4.0F) {
                flash(out, to.add(new Vec3(cue.nx(), cue.ny(), cue.nz()).scale(0.08)),
                        1.0F - since / 4.0F, 0.42F);
            }
        }
        // Muzzle flash.
        if (age < 3.0F) {
            flash(out, from, 1.0F - age / 3.0F, 0.30F * near(cue.caster()));
        }
    }

    /** Scale for flashes at the caster's own muzzle: smaller when the local player is the caster
     *  and looks in first person. */
    private static float near(int caster) {
        Minecraft client = Minecraft.getInstance();
        return client.player != null && client.player.getId() == caster
                && client.options.getCameraType().isFirstPerson() ? 0.45F : 1.0F;
    }

    /** An impact: sparks flying out around the normal, fragments for block hits and rising smoke,
     *  fading over ten ticks. Seeded, so each shot keeps its pattern. {@code scale} stretches the
     *  sparks. */
    private static void impact(List<Box> out, Vec3 at, Vec3 normal, long seed, float age, boolean block, float scale) {
        // A near-zero normal falls back to straight up, so the basis built below is always
        // defined.
        Vec3 n = normal.lengthSqr() < 1.0e-4 ? new Vec3(0.0, 1.0, 0.0) : normal.normalize();
        // life falls from 1 at age 0 to 0 at age 10.
        float life = Mth.clamp(1.0F - age / 10.0F, 0.0F, 1.0F);
        if (life <= 0.0F) {
            return;
        }
        // The same seed gives the same sequence in every frame, so each spark keeps its direction
        // as age grows. Draws happen in a fixed order (sparks, then fragments for block hits), and
        // changing that order changes the pattern.
        Random random = new Random(seed);
        // u, v and n form an orthonormal basis used to spread directions around the normal.
        Vec3 u = perpendicular(n);
        Vec3 v = n.cross(u).normalize();
        // Sparks flying out around the normal.
        for (int i = 0; i < 9; i++) {
            Vec3 direction = n.scale(0.7)
                    .add(u.scale(random.nextGaussian() * 0.7))
                    .add(v.scale(random.nextGaussian() * 0.7)).normalize();
            // Sparks move outward in proportion to age, stretched by scale, and drop 0.02 * age².
            // At age 5 and scale 1 they sit 0.9 to 1.6 blocks out and 0.5 blocks lower.
            Vec3 p = at.add(direction.scale((0.18 + random.nextDouble() * 0.14) * age * scale))
                    .add(0.0, -0.02 * age * age, 0.0);
            float size = 0.16F * scale;
            // Every third spark (indices 0, 3 and 6) uses the core colour.
            out.add(new Box(p, direction, perpendicular(direction), size, 0.025F, 0.025F,
                    fade(i % 3 == 0 ? CORE : SPARK, life)));
        }
        // Fragments, only for block hits.
        if (block) {
            for (int i = 0; i < 4; i++) {
                Vec3 direction = n.add(u.scale(random.nextGaussian() * 0.5))
                        .add(v.scale(random.nextGaussian() * 0.5)).normalize();
                Vec3 p = at.add(direction.scale(0.09 * age)).add(0.0, -0.03 * age * age, 0.0);
                out.add(new Box(p, direction, perpendicular(direction), 0.08F, 0.08F, 0.08F, fade(SOOT, life)));
            }
        }
        // Smoke rising off the surface and growing.
        for (int i = 0; i < 3; i++) {
            // The three puffs rise at 1, 1.3 and 1.6 times 0.05 per tick, moving out along the
            // normal and straight up, and they grow by half their rise.
            float rise = age * 0.05F * (1.0F + i * 0.3F);
            Vec3 cloud = at.add(n.scale(0.1 + rise)).add(0.0, rise, 0.0);
            float size = 0.14F + rise * 0.5F;
            out.add(new Box(cloud, new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 1.0, 0.0), size, size, size,
                    fade(0x60555055, life * 0.7F)));
        }
    }

    /** A thick ray that thins as it fades over eight ticks, with a muzzle flash and a large
     *  impact at the end. */
    private static void overcharge(List<Box> out, ClientLevel level, Effect effect, float age, float partial) {
        LaserCannonVfxPayload cue = effect.cue();
        // The whole shot is over after 8 ticks.
        if (age > 8.0F) {
            return;
        }
        Vec3 from = muzzleOf(level, cue.caster(), partial, new Vec3(cue.x(), cue.y(), cue.z()));
        Vec3 to = new Vec3(cue.ex(), cue.ey(), cue.ez());
        Vec3 span = to.subtract(from);
        double length = span.length();
        if (length < 0.2) {
            return;
        }
        float life = 1.0F - age / 8.0F;
        // Width grows with the cue value and shrinks to 40% as life runs out; value 1 at age 4
        // gives 0.85 * (0.4 + 0.6 * 0.5) = 0.595.
        float width = (0.5F + 0.35F * cue.value()) * (0.4F + 0.6F * life);
        ray(out, from, to, width * 1.7F, width, width * 0.42F, life);
        flash(out, from, life, 0.60F * near(cue.caster()));
        // The impact normal points from the end back toward the muzzle. Its age starts at the cue
        // because the ray appears at once, and it always counts as a block hit, with sparks spread
        // 1.6 times as far.
        impact(out, to, from.subtract(to), effect.seed(), age, true, 1.6F);
    }

    /** A ray between two given points that fades over six ticks, with a small impact and a
     *  flash at its start. */
    private static void split(List<Box> out, Effect effect, float age) {
        if (age > 6.0F) {
            return;
        }
        LaserCannonVfxPayload cue = effect.cue();
        // Uses the points from the cue as they are, with no muzzle lookup.
        Vec3 from = new Vec3(cue.x(), cue.y(), cue.z());
        Vec3 to = new Vec3(cue.ex(), cue.ey(), cue.ez());
        Vec3 span = to.subtract(from);
        double length = span.length();
        if (length < 0.1) {
            return;
        }
        float life = 1.0F - age / 6.0F;
        // Width is 2.2 times the value, at least 0.08, and narrows to half as it fades; value 0.05
        // gives 0.11 at age 0 and 0.0825 at age 3.
        float width = Math.max(0.08F, cue.value() * 2.2F) * (0.5F + 0.5F * life);
        ray(out, from, to, width * 1.8F, width, width * 0.4F, life);
        impact(out, to, from.subtract(to), effect.seed(), age, false, 0.8F);
        flash(out, from, life, 0.5F);
    }

    /** Chunks of a broken block in its map colour, some of them glowing hot, arcing away under
     *  gravity. The block state id travels in the cue's value. */
    private static void debris(List<Box> out, Effect effect, float age) {
        LaserCannonVfxPayload cue = effect.cue();
        float life = Mth.clamp(1.0F - age / 18.0F, 0.0F, 1.0F);
        if (life <= 0.0F) {
            return;
        }
        BlockState state = Block.stateById((int) cue.value());
        // Full alpha is forced onto the RGB of the block's map colour.
        int colour = 0xFF000000 | state.getMapColor(null, BlockPos.ZERO).col;
        Random random = new Random(effect.seed());
        Vec3 at = new Vec3(cue.x(), cue.y(), cue.z());
        // Twelve chunks; every fourth one (0, 4 and 8) glows hot instead of using the block
        // colour.
        for (int i = 0; i < 12; i++) {
            // An initial velocity with some spread, then gravity.
            Vec3 velocity = new Vec3(
                    random.nextGaussian() * 0.09,
                    0.10 + random.nextDouble() * 0.12,
                    random.nextGaussian() * 0.09);
            // Positions are worked out from age each frame along a ballistic path with gravity
            // 0.025, not stepped from the previous frame.
            Vec3 p = at.add(velocity.scale(age)).add(0.0, -0.025 * age * age, 0.0);
            float size = 0.12F + random.nextFloat() * 0.14F;
            // The spin axis turns with age, and the index offsets its phase, so the chunks tumble
            // out of step with each other.
            Vec3 spin = new Vec3(Math.cos(age * 0.5 + i), 0.4, Math.sin(age * 0.5 + i)).normalize();
            out.add(new Box(p, spin, perpendicular(spin), size, size, size,
                    fade(i % 4 == 0 ? HOT : colour, life)));
        }
    }

    /** Amethyst shards thrown up and spinning from a point, with a fading flash. */
    private static void shatter(List<Box> out, Effect effect, float age) {
        float life = Mth.clamp(1.0F - age / 16.0F, 0.0F, 1.0F);
        if (life <= 0.0F) {
            return;
        }
        Random random = new Random(effect.seed());
        Vec3 at = new Vec3(effect.cue().x(), effect.cue().y(), effect.cue().z());
        // Fourteen shards with a smaller upward speed and weaker gravity (0.02) than block debris.
        for (int i = 0; i < 14; i++) {
            Vec3 velocity = new Vec3(
                    random.nextGaussian() * 0.10, 0.05 + random.nextDouble() * 0.12,
                    random.nextGaussian() * 0.10);
            Vec3 p = at.add(velocity.scale(age)).add(0.0, -0.02 * age * age, 0.0);
            Vec3 spin = new Vec3(Math.cos(age * 0.6 + i), 0.5, Math.sin(age * 0.6 + i)).normalize();
            // Every shard is amethyst.
            out.add(new Box(p, spin, perpendicular(spin), 0.10F, 0.16F, 0.06F, fade(AMETHYST, life)));
        }
        // Squaring life makes the flash fade faster than the shards; at age 8, life 0.5 gives
        // alpha 0.25.
        flash(out, at, life * life, 0.45F);
    }

    /** The continuous beam: it widens as it ramps up over the ticks held on one target, with motes
     *  along it, flashes at both ends, sparks at the end, and a heat patch and cracks on a block
     *  being mined. */
    private static void beam(List<Box> out, ClientLevel level, Player player, float partial, float time) {
        // The target is worked out again here with the frame's partial tick. The tick count behind
        // the ramp comes from the track that tick() keeps.
        Aim aim = beamTarget(level, player, partial);
        Vec3 from = muzzle(player, partial);
        Vec3 span = aim.end.subtract(from);
        double length = span.length();
        if (length < 0.2) {
            return;
        }
        BeamTrack track = BEAMS.get(player.getId());
        // Before tick has made a track for this player, the beam counts zero ticks.
        int ticks = track == null ? 0 : track.ticks;
        // Maps the tuning ramp so that a value of 1 gives 0 and a value of 3 gives 1.
        float ramp = (LaserCannonTuning.beamRamp(ticks) - 1.0F) / 2.0F;
        // A slow throb between 0.92 and 1.08.
        float pulse = 1.0F + 0.08F * Mth.sin(time * 1.7F);
        Vec3 along = span.scale(1.0 / length);
        // Width is 0.10 at ramp 0 and 0.20 at ramp 1, times the throb, and cut to 60% when seen in
        // the caster's own first-person view.
        float width = (0.10F + 0.10F * ramp) * pulse
                * (near(player.getId()) < 1.0F ? 0.6F : 1.0F);
        ray(out, from, aim.end, width * 2.4F, width * 1.2F, width * 0.65F, 1.0F);
        for (int mote = 0; mote < 6; mote++) {
            // Each of the six motes sits at a fraction of the length that loops from 0 to 1 as
            // time goes on, evenly spaced; motes within 0.3 blocks of the muzzle are skipped.
            double s = ((time * 0.09 + mote / 6.0) % 1.0) * length;
            if (s < 0.3) {
                continue;
            }
            // Motes drifting from the muzzle along the beam, alternating white and amethyst.
            out.add(new Box(from.add(along.scale(s)), along, perpendicular(along),
                    0.12F, 0.07F, 0.07F, fade(mote % 2 == 0 ? CORE : AMETHYST, 0.95F)));
        }
        // Flashes at the muzzle and at the end, growing with the ramp.
        flash(out, from, 0.8F, (0.20F + 0.10F * ramp) * near(player.getId()));
        flash(out, aim.end.add(aim.normal.scale(0.06)), 0.9F, (0.36F + 0.20F * ramp) * pulse);
        // Sparks at the end point, reseeded a few times per tick.
        Random random = new Random((long) (time * 3.0F) * 31L + player.getId());
        Vec3 normal = aim.normal;
        // The seed above truncates time * 3, so the sparks hold still between steps and then jump;
        // adding the player id gives each player different sparks.
        for (int i = 0; i < 4; i++) {
            Vec3 direction = normal.scale(0.7)
                    .add(random.nextGaussian() * 0.6, random.nextGaussian() * 0.6,
                            random.nextGaussian() * 0.6)
                    .normalize();
            Vec3 p = aim.end.add(direction.scale(0.12 + random.nextDouble() * 0.25));
            out.add(new Box(p, direction, perpendicular(direction), 0.14F, 0.02F, 0.02F,
                    fade(i % 2 == 0 ? SPARK : CORE, 0.9F)));
        }
        // Only set when the beam stops on a block with no entity in front of it.
        if (aim.block != null) {
            BlockState state = level.getBlockState(aim.block);
            // Progress is the ticks spent on the block over the mining ticks for its hardness,
            // clamped to 0 to 1. For example, 10 ticks against a 40-tick block gives 0.25, a patch
            // of size 0.425, and no cracks yet.
            float progress = Mth.clamp(ticks / (float) LaserCannonTuning.miningTicks(
                    state.getDestroySpeed(level, aim.block)), 0.0F, 1.0F);
            // For a block hit, the normal is the unit step of the hit face, so this gives that
            // face back.
            Direction face = Direction.getApproximateNearest(normal.x, normal.y, normal.z);
            facePatch(out, aim.block, face, 0.25F + 0.7F * progress,
                    fade(HOT, 0.5F + 0.4F * progress), 0.004F);
            if (progress > 0.35F) {
                cracks(out, aim.block, face, progress, player.getId());
            }
        }
    }

    /** While charging, motes are drawn in toward the muzzle and a flash grows with the charge. */
    private static void charging(List<Box> out, Player player, float partial, float charge, float time) {
        Vec3 muzzle = muzzle(player, partial);
        // Seeded only by the player id, so each mote keeps its direction and phase offset in every
        // frame, and only time moves it.
        Random random = new Random(player.getId());
        for (int i = 0; i < 10; i++) {
            // The phase loops from 0 to 1 with time, shifted per mote by a seeded offset.
            double phase = (time * 0.08 + random.nextDouble()) % 1.0;
            Vec3 direction = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).normalize();
            // Distance shrinks from 1.2 to 0 as the phase goes from 0 to 1, while alpha rises with
            // the phase, so motes brighten as they close in on the muzzle and then start out
            // again.
            Vec3 p = muzzle.add(direction.scale((1.0 - phase) * 1.2));
            out.add(new Box(p, direction, perpendicular(direction), 0.07F, 0.035F, 0.035F,
                    fade(i % 2 == 0 ? AMETHYST : CORE, charge * (float) phase)));
        }
        flash(out, muzzle, charge, (0.14F + 0.22F * charge) * near(player.getId()));
    }

    /** While overheated: steam rising and embers dripping from just behind the muzzle. */
    private static void vent(List<Box> out, Player player, float partial, float time) {
        Vec3 muzzle = muzzle(player, partial);
        Vec3 look = player.getViewVector(partial);
        // The vent point is 0.45 blocks behind the muzzle along the view direction and 0.05 up.
        Vec3 fins = muzzle.subtract(look.scale(0.45)).add(0.0, 0.05, 0.0);
        // Steam, growing as it rises.
        for (int i = 0; i < 6; i++) {
            // Six steam puffs with evenly staggered phases rise 0.7 blocks, grow from 0.12 to
            // 0.42, and fade out on the way up.
            float phase = (time * 0.07F + i / 6.0F) % 1.0F;
            Vec3 p = fins.add(Math.sin(i * 2.1) * 0.12, phase * 0.7, Math.cos(i * 2.1) * 0.12);
            float size = 0.12F + phase * 0.30F;
            out.add(new Box(p, new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 1.0, 0.0), size, size, size,
                    fade(STEAM, 1.0F - phase)));
        }
        // Embers falling.
        for (int i = 0; i < 3; i++) {
            float phase = (time * 0.11F + i / 3.0F) % 1.0F;
            // Three embers drop 0.6 blocks as their phase runs, fading as they fall.
            Vec3 p = fins.add(Math.sin(i * 4.0) * 0.10, -phase * 0.6, Math.cos(i * 4.0) * 0.10);
            out.add(new Box(p, new Vec3(0.0, 1.0, 0.0), new Vec3(1.0, 0.0, 0.0),
                    0.07F, 0.02F, 0.02F, fade(EMBER, 1.0F - phase)));
        }
    }
    // --- marks -----------------------------------------------------------------------------

    /** A mark on a block face: a burn where a pulse hit, or a groove that cools over its life. */
    private static void mark(List<Box> out, Mark mark, float since) {
        // age is the fraction of the mark's life that has passed; outside 0 to 1 nothing is drawn.
        float age = since / mark.life();
        if (age < 0.0F || age > 1.0F) {
            return;
        }
        if (mark.groove()) {
            // Hot, then ember, then soot.
            int colour = age < 0.4F
                    ? lerp(HOT, EMBER, age / 0.4F)
                    : lerp(EMBER, SOOT, (age - 0.4F) / 0.6F);
            // Groove colour goes from HOT to EMBER over the first 40% of its life, then from EMBER
            // to SOOT; age 0.7 sits halfway between EMBER and SOOT. Its alpha only falls to 60% by
            // the end.
            facePatch(out, mark.pos(), mark.face(), 0.6F, fade(colour, 1.0F - age * 0.4F), 0.006F);
            return;
        }
        // A soot burn fading over its whole life.
        facePatch(out, mark.pos(), mark.face(), 0.32F, fade(SOOT, 1.0F - age), 0.005F);
        // A hot glow around it, gone within the first third of its life.
        facePatch(out, mark.pos(), mark.face(), 0.40F, fade(HOT, Math.max(0.0F, 1.0F - age * 3.0F)), 0.004F);
    }
    // --- beam aim --------------------------------------------------------------------------

    private record Aim(Vec3 end, Vec3 normal, BlockPos block, Object target) {
    }

    /** What a player's beam hits, worked out on the client: the nearest refractor prism or
     *  affectable living entity before the first block, otherwise that block, otherwise the end of
     *  the reach. */
    private static Aim beamTarget(ClientLevel level, Player player, float partial) {
        Vec3 eye = player.getEyePosition(partial);
        Vec3 look = player.getViewVector(partial);
        // The beam reaches 24 blocks from the eye.
        Vec3 to = eye.add(look.scale(24.0));
        // Only collision shapes stop the beam; fluids are ignored.
        BlockHitResult wall = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        Vec3 end = wall.getType() == HitResult.Type.MISS ? to : wall.getLocation();
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        Vec3 bestPoint = null;
        // Searches the box from the eye to the wall end, grown by 1. Prisms always qualify, while
        // living entities must be alive and allowed by the spell target rules. Each candidate is
        // tested on its bounding box grown by 0.2, and the hit closest to the eye wins.
        for (Entity entity : level.getEntities(player, new AABB(eye, end).inflate(1.0),
                e -> e instanceof RefractorPrismEntity
                        || e instanceof LivingEntity living && living.isAlive()
                        && SpellTargetRules.canAffect(player, living))) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.2).clip(eye, end);
            if (hit.isPresent() && hit.get().distanceTo(eye) < bestDistance) {
                best = entity;
                bestDistance = hit.get().distanceTo(eye);
                bestPoint = hit.get();
            }
        }
        // The target is the entity id, so tick treats aiming at a different entity as a new
        // target.
        if (best != null) {
            // The normal points back toward the caster.
            return new Aim(bestPoint, look.scale(-1.0), null, best.getId());
        }
        // A miss has a null target, so tick resets the ramp every tick.
        if (wall.getType() == HitResult.Type.MISS) {
            return new Aim(end, look.scale(-1.0), null, null);
        }
        Direction face = wall.getDirection();
        // The block position is both the mined block and the target tick compares.
        return new Aim(end, new Vec3(face.getStepX(), face.getStepY(), face.getStepZ()),
                wall.getBlockPos(), wall.getBlockPos());
    }

    /** The caster's muzzle if the caster is a player holding the cannon, otherwise the fallback. */
    private static Vec3 muzzleOf(ClientLevel level, int caster, float partial, Vec3 fallback) {
        return level.getEntity(caster) instanceof Player player && LaserCannonClient.holds(player)
                ? muzzle(player, partial) : fallback;
    }

    /** Where the shot leaves the gun. For the local player in first person it follows the held
     *  model on screen, corrected for the field of view; otherwise it sits at the main hand. */
    static Vec3 muzzle(Player player, float partial) {
        Minecraft client = Minecraft.getInstance();
        // Builds a view basis: right is the look vector crossed with world up, with +X used when
        // looking straight up or down, and up completes the basis.
        Vec3 look = player.getViewVector(partial).normalize();
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        right = right.lengthSqr() < 1.0e-4 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
        Vec3 up = right.cross(look).normalize();
        // The sideways offset flips for left-handed players.
        double side = player.getMainArm() == HumanoidArm.LEFT ? -1.0 : 1.0;
        // Recoil pulls the muzzle back along the look by 0.1 per unit in first person and by 0.14
        // otherwise.
        float recoil = LaserCannonClient.recoil(player, partial);
        if (player == client.player && client.options.getCameraType().isFirstPerson()) {
            // fit scales the sideways and downward offsets by tan(fov / 2) / tan(35°). At a 70
            // degree field of view it is 1, and wider views push the muzzle further out.
            double fit = Math.tan(Math.toRadians(client.options.fov().get() / 2.0))
                    / Math.tan(Math.toRadians(35.0));
            return player.getEyePosition(partial).add(look.scale(1.2 - 0.1 * recoil))
                    .add(right.scale(0.5 * side * fit)).add(up.scale(-0.36 * fit));
        }
        return player.getEyePosition(partial).add(look.scale(0.68 - 0.14 * recoil))
                .add(right.scale(0.42 * side)).add(up.scale(-0.13));
    }
    // --- geometry --------------------------------------------------------------------------

    /** A thin square lying on a face of the block; the lift keeps it just off the face. */
    private static void facePatch(List<Box> out, BlockPos pos, Direction face, float size, int colour, float lift) {
        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // 0.5 moves from the block centre to the face plane, and lift adds to that. Callers use
        // lifts from 0.004 to 0.006, and cracks sit at 0.008, so patches on one face lie at
        // separate depths.
        Vec3 centre = Vec3.atCenterOf(pos).add(normal.scale(0.5 + lift));
        Vec3 along = perpendicular(normal);
        out.add(new Box(centre, along, normal.cross(along).normalize(), size, size, 0.004F, colour));
    }

    /** Crack lines spreading from the centre of the hit face, growing with mining progress. */
    private static void cracks(List<Box> out, BlockPos pos, Direction face, float progress, int seed) {
        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        Vec3 centre = Vec3.atCenterOf(pos).add(normal.scale(0.508));
        Vec3 u = perpendicular(normal);
        Vec3 v = normal.cross(u).normalize();
        // Seeded by the block and the player, so the crack headings stay fixed while the cracks
        // grow.
        Random random = new Random(pos.asLong() * 31L + seed);
        // reach runs from 0 at progress 0.35 to 0.5 at progress 1; progress 0.675 gives 0.25.
        float reach = (progress - 0.35F) / 0.65F * 0.5F;
        for (int crack = 0; crack < 5; crack++) {
            // Five evenly spaced headings, each turned by up to 0.5 radians at random.
            double heading = Math.TAU * crack / 5.0 + random.nextDouble() * 0.5;
            Vec3 direction = u.scale(Math.cos(heading)).add(v.scale(Math.sin(heading)));
            // Centring the box half a reach out makes each crack run from the face centre outward.
            Vec3 mid = centre.add(direction.scale(reach / 2.0F));
            // With the face normal as the up hint, each crack is 0.004 thick against the face and
            // 0.035 wide across it.
            out.add(new Box(mid, direction, normal, reach, 0.004F, 0.035F, fade(EMBER, 0.9F)));
        }
    }

    /** A ray as a chain of open boxes, each piece drawn as a haze, a sheath and a core. */
    private static void ray(List<Box> out, Vec3 from, Vec3 to, float haze, float sheath, float core, float alpha) {
        Vec3 span = to.subtract(from);
        double length = span.length();
        if (length < 0.05 || alpha <= 0.0F) {
            return;
        }
        Vec3 along = span.scale(1.0 / length);
        Vec3 up = perpendicular(along);
        // Pieces are at most 0.5 blocks long; a 2.2 block ray becomes 5 pieces of 0.44 each.
        int pieces = Math.max(1, (int) Math.ceil(length / 0.5));
        for (int piece = 0; piece < pieces; piece++) {
            Vec3 middle = from.add(along.scale(length * (piece + 0.5) / pieces));
            float pieceLength = (float) (length / pieces);
            // Three nested open boxes per piece, haze outermost and core innermost, all sharing
            // the ray's alpha.
            out.add(new Box(middle, along, up, pieceLength, haze, haze, fade(RAY_HAZE, alpha), true));
            out.add(new Box(middle, along, up, pieceLength, sheath, sheath, fade(RAY_SHEATH, alpha), true));
            out.add(new Box(middle, along, up, pieceLength, core, core, fade(CORE, alpha), true));
        }
    }

    /** A glow: a larger coloured box and a smaller core box turned against it. */
    private static void flash(List<Box> out, Vec3 at, float alpha, float size) {
        if (alpha <= 0.0F) {
            return;
        }
        // The outer glow box is drawn at 60% of the given alpha.
        out.add(new Box(at, new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 1.0, 0.0),
                size, size, size, fade(GLOW, 0.6F * alpha)));
        // The core box is turned 45 degrees about the vertical and is 55% of the size.
        out.add(new Box(at, new Vec3(1.0, 0.0, 1.0).normalize(), new Vec3(0.0, 1.0, 0.0),
                size * 0.55F, size * 0.55F, size * 0.55F, fade(CORE, alpha)));
    }
    // --- render primitive ------------------------------------------------------------------

    /** Writes the faces of a box relative to the camera; open boxes skip their two end faces. */
    private static void emit(PoseStack.Pose pose, VertexConsumer vertices, Box box, Vec3 camera, float fade) {
        Vec3 l = box.along().normalize();
        // Removes the part of up that lies along l. If up is parallel to along, a perpendicular
        // vector is used instead.
        Vec3 h = box.up().subtract(l.scale(box.up().dot(l)));
        h = h.lengthSqr() < 1.0e-6 ? perpendicular(l) : h.normalize();
        Vec3 w = l.cross(h).normalize();
        // Corners are placed relative to the camera, matching the frame's camera-relative pose.
        Vec3 c = box.at().subtract(camera);
        Vec3 dl = l.scale(box.length() * 0.5);
        Vec3 dh = h.scale(box.height() * 0.5);
        Vec3 dw = w.scale(box.width() * 0.5);
        int color = fade(box.color(), fade);
        Vec3[] corners = new Vec3[8];
        // Bit 0 of the index picks the sign on the length axis, bit 1 on height and bit 2 on
        // width; corner 5 is +length, -height, +width.
        for (int i = 0; i < 8; i++) {
            corners[i] = c.add(dl.scale((i & 1) == 0 ? -1.0 : 1.0))
                    .add(dh.scale((i & 2) == 0 ? -1.0 : 1.0))
                    .add(dw.scale((i & 4) == 0 ? -1.0 : 1.0));
        }
        // The first two faces are the ends of the length axis (all corners with bit 0 clear, then
        // all with it set), which is why open boxes start at index 2.
        int[][] faces = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        for (int f = box.open() ? 2 : 0; f < faces.length; f++) {
            for (int corner = 0; corner < 4; corner++) {
                int[] face = faces[f];
                Vec3 p = corners[face[corner]];
                // Colour already carries the distance fade multiplied into the box alpha. UVs run
                // (0,0), (0,1), (1,1), (1,0) around each face, and every vertex has the same up
                // normal and a fixed light value.
                vertices.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                        .setColor(color)
                        .setUv(corner < 2 ? 0.0F : 1.0F, corner % 3 == 0 ? 0.0F : 1.0F)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(15728880)
                        .setNormal(pose, 0.0F, 1.0F, 0.0F);
            }
        }
    }

    /**
     * Returns a unit vector at right angles to axis: the cross with world up, or with +X when |y|
     * > 0.9, so the cross product never comes out near zero.
     */
    private static Vec3 perpendicular(Vec3 axis) {
        Vec3 n = axis.normalize();
        Vec3 p = Math.abs(n.y) > 0.9 ? n.cross(new Vec3(1.0, 0.0, 0.0)) : n.cross(new Vec3(0.0, 1.0, 0.0));
        return p.normalize();
    }

    /**
     * Blends each of the four 8-bit channels on its own, alpha included; t is clamped to 0 to 1,
     * so the result stays between the two colours.
     */
    private static int lerp(int a, int b, float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            result |= Math.round(((a >>> shift) & 0xFF) * (1.0F - t) + ((b >>> shift) & 0xFF) * t) << shift;
        }
        return result;
    }

    /**
     * Scales only the alpha byte, clamped to 0 to 255, and keeps RGB; an alpha byte of 224 at 0.5
     * becomes 112. Because emit fades again by distance, the two factors multiply.
     */
    private static int fade(int color, float alpha) {
        int base = color >>> 24;
        return Mth.clamp((int) (base * alpha), 0, 255) << 24 | (color & 0xFFFFFF);
    }
}
