/*
 * submit registers one deferred draw whose callback picks the phase from tick and calls beam once
 * or twice. beam builds a square tube of four side faces around the line between the two points,
 * and quad and vertex emit each face with a flat normal, fixed UVs, no overlay and full light.
 */
package br.com.pritenix.industrialized.client.machine.render;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

/**
 * Draws the laser between two points: a thin, faint aim line (ticks 3-12), which then
 * becomes a wide glowing beam with a bright core that fades out over the next five ticks.
 */
final class LaserBeamRenderer {
	/**
	 * Each face maps the whole texture once, since every quad uses UVs 0 to 1.
	 */
	private static final RenderType LAYER = RenderTypes.entityTranslucentEmissive(
			Identifier.fromNamespaceAndPath("minecraft", "textures/block/lightning_rod_on.png"));
	private static final int FULL_LIGHT = 0xF000F0;
	private static final int GLOW = 0x9A4BFF; // outer glow
	private static final int CORE = 0xF2E4FF; // bright core
	private static final int AIM = 0xC07CFF; // aim line
	static final float IMPACT = 12f;
	static final float FADE = 5f;

	static void submit(final PoseStack pose, final SubmitNodeCollector collector, final Vector3f from,
			final Vector3f to, final float tick) {
		// Beams shorter than 0.05 would normalize a near-zero direction, so they draw nothing.
		if (from.distance(to) < 0.05f) {
			return;
		}
		ArcaneRenderSubmission.submit(pose, collector, LAYER, (matrices, vertices) -> {
			if (tick >= 3f && tick < IMPACT) {
				// Alpha climbs to 70 over ticks 3 to 9; tick 6 gives rise 0.5 and alpha 35.
				final var rise = Math.min(1f, (tick - 3f) / 6f);
				beam(matrices, vertices, from, to, 0.006f, AIM, (int) (70f * rise));
			} else if (tick >= IMPACT && tick < IMPACT + FADE) {
				// At tick 14.5 fade is 0.5: the glow is 0.044 wide at alpha 55, and the core alpha
				// is 117.
				final var fade = 1f - (tick - IMPACT) / FADE;
				beam(matrices, vertices, from, to, 0.055f * (0.6f + 0.4f * fade), GLOW, (int) (110f * fade));
				beam(matrices, vertices, from, to, 0.02f, CORE, (int) (235f * fade));
			}
		});
	}

	private static void beam(final PoseStack matrices, final VertexConsumer vertices, final Vector3f start,
			final Vector3f end, final float radius, final int color, final int alpha) {
		// A phase whose alpha truncates to 0 emits no geometry.
		if (alpha <= 0) {
			return;
		}
		final var direction = new Vector3f(end).sub(start).normalize();
		var first = new Vector3f(direction).cross(1f, 0f, 0f);
		// Crossing with the x axis yields zero when the beam runs along x, so the z axis is used
		// instead.
		if (first.lengthSquared() < 1.0e-5f) {
			first = new Vector3f(direction).cross(0f, 0f, 1f);
		}
		first.normalize(radius);
		// second is perpendicular to both the direction and first, so the four offsets form a
		// square cross-section.
		final var second = new Vector3f(direction).cross(first).normalize(radius);
		final var startPoints = new Vector3f[] { new Vector3f(start).add(first), new Vector3f(start).add(second),
				new Vector3f(start).sub(first), new Vector3f(start).sub(second) };
		final var endPoints = new Vector3f[] { new Vector3f(end).add(first), new Vector3f(end).add(second),
				new Vector3f(end).sub(first), new Vector3f(end).sub(second) };
		// Alpha is clamped into 0..255 and replaces the color's top byte.
		final var argb = (Math.clamp(alpha, 0, 255) << 24) | (color & 0xFFFFFF);
		final var last = matrices.last();
		for (var i = 0; i < 4; i++) {
			final var next = (i + 1) % 4;
			quad(last, vertices, startPoints[i], startPoints[next], endPoints[next], endPoints[i], argb);
			// The same face again with reversed winding, so each side is drawn facing both ways.
			quad(last, vertices, endPoints[i], endPoints[next], startPoints[next], startPoints[i], argb);
		}
	}

	private static void quad(final PoseStack.Pose pose, final VertexConsumer vertices, final Vector3f corner0,
			final Vector3f corner1, final Vector3f corner2, final Vector3f corner3, final int color) {
		// All four corners are coplanar, so the normal of the first two edges serves the whole
		// face.
		final var normal = new Vector3f(corner1).sub(corner0).cross(new Vector3f(corner2).sub(corner0))
				.normalize();
		vertex(pose, vertices, corner0, normal, 0f, 1f, color);
		vertex(pose, vertices, corner1, normal, 0f, 0f, color);
		vertex(pose, vertices, corner2, normal, 1f, 0f, color);
		vertex(pose, vertices, corner3, normal, 1f, 1f, color);
	}

	private static void vertex(final PoseStack.Pose pose, final VertexConsumer vertices, final Vector3f point,
			final Vector3f normal, final float u, final float v, final int color) {
		vertices.addVertex(pose, point.x, point.y, point.z).setColor(color).setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_LIGHT).setNormal(pose, normal.x, normal.y, normal.z);
	}

	private LaserBeamRenderer() {
	}
}
