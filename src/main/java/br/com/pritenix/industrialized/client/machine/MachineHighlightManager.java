/*
 * Draws a timed outline around one machine block on the client. highlight stores the position and
 * an expiry game time in static fields. Each frame, extract checks the expiry and stores a Frame
 * holding the position, camera position and line width in the level render state. submit later
 * reads that Frame and emits the cube's twelve edges as lines. register must run once so both
 * listeners are on the event bus.
 */
package br.com.pritenix.industrialized.client.machine;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.IndustrializedContentIds;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * Remembers which machine the player asked to see highlighted, and until when, and outlines that
 * block in the world while the highlight lasts.
 */
public final class MachineHighlightManager {
    /** Five seconds of game time. */
    private static final long DURATION_TICKS = 100L;
    /**
     * Carries the Frame from the extract listener to the submit listener within one frame.
     */
    private static final ContextKey<Frame> KEY = new ContextKey<>(IndustrializedContentIds.id("machine_highlight"));
    /**
     * Packed ARGB colour used for every outline vertex.
     */
    private static final int COLOR = 0xFFFFD24A;

    /**
     * Null means nothing is highlighted, and extract then stores no Frame.
     */
    private static @Nullable BlockPos highlighted;
    /**
     * Game time at which the highlight ends; it is compared with the client level's game time.
     */
    private static long highlightUntil;

    private record Frame(BlockPos pos, Vec3 camera, float width) {
    }

    private MachineHighlightManager() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(MachineHighlightManager::extract);
        NeoForge.EVENT_BUS.addListener(MachineHighlightManager::submit);
    }

    /**
     * Replaces any earlier highlight and restarts the timer. minecraft.level is dereferenced here,
     * so this needs a loaded level.
     */
    public static void highlight(Minecraft minecraft, BlockPos pos) {
        highlighted = pos.immutable();
        highlightUntil = minecraft.level.getGameTime() + DURATION_TICKS;
    }

    private static void extract(ExtractLevelRenderStateEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (highlighted == null || level == null) {
            return;
        }
        // Expiry clears the position, so later frames stop at the null check without reading the
        // time.
        if (level.getGameTime() >= highlightUntil) {
            highlighted = null;
            return;
        }
        // Line width is read when the frame is extracted, as the terminal outline does.
        float width = minecraft.gameRenderer.getGameRenderState().windowRenderState.appropriateLineWidth;
        // The camera position is captured with the frame so the submit step can turn world
        // coordinates into camera-relative ones.
        event.getRenderState().setRenderData(KEY, new Frame(highlighted, event.getCamera().position(), width));
    }

    private static void submit(SubmitCustomGeometryEvent event) {
        // Null when extract stored nothing, which happens when nothing is highlighted, the level
        // is missing or the highlight has expired.
        Frame frame = event.getLevelRenderState().getRenderData(KEY);
        if (frame == null) {
            return;
        }
        ArcaneRenderSubmission.submit(event.getPoseStack(), event.getSubmitNodeCollector(), RenderTypes.lines(), (poseStack, vertices) -> {
            // Vertices are block-relative, so the pose is moved from the camera to the block origin.
            poseStack.translate(frame.pos().getX() - frame.camera().x, frame.pos().getY() - frame.camera().y,
                    frame.pos().getZ() - frame.camera().z);
            PoseStack.Pose pose = poseStack.last();
            // The twelve edges of the block, four along each axis; each edge's normal points along it.
            for (int axis = 0; axis < 3; axis++) {
                // The two bits of corner choose the edge's position on the other two axes. For
                // example, axis 0 and corner 2 give from (0,0,1) and to (1,0,1).
                for (int corner = 0; corner < 4; corner++) {
                    float[] from = new float[3];
                    from[(axis + 1) % 3] = corner & 1;
                    from[(axis + 2) % 3] = corner >> 1;
                    // The end point is a copy so it keeps the two fixed coordinates and changes
                    // only the one along the edge.
                    float[] to = from.clone();
                    to[axis] = 1.0F;
                    float[] normal = new float[3];
                    normal[axis] = 1.0F;
                    vertex(pose, vertices, from, normal, frame.width());
                    vertex(pose, vertices, to, normal, frame.width());
                }
            }
        });
    }

    /**
     * Each line vertex carries the outline colour, the edge-direction normal and the frame's line
     * width.
     */
    private static void vertex(PoseStack.Pose pose, VertexConsumer vertices, float[] at, float[] normal, float width) {
        vertices.addVertex(pose, at[0], at[1], at[2])
                .setColor(COLOR)
                .setNormal(pose, normal[0], normal[1], normal[2])
                .setLineWidth(width);
    }
}
