/*
 * Bends a collector arm model toward a target point during a work animation. contact weights the
 * reach by tick, aims and stretches the tool groups at the target, and late in the cycle moves the
 * collected item along. point reads where a group's origin lands and is used both before and after
 * those edits.
 */
package br.com.pritenix.industrialized.client.machine.render;

import br.com.pritenix.api.client.render.ArcaneBlockbenchAsset;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CollectorWorkPose {
	private CollectorWorkPose() {
	}

	/**
	 * Smoothstep on the clamped input: 0.5 gives 0.5, at or below 0 gives 0, at or above 1 gives
	 * 1.
	 */
	private static float smooth(final float value) {
		final var t = Math.clamp(value, 0f, 1f);
		return t * t * (3f - 2f * t);
	}

	public static Vector3f point(final ArcaneBlockbenchAsset asset, final ArcaneBlockbenchAsset.Pose pose,
			final String group) {
		final var stack = new PoseStack();
		asset.atGroup(stack, pose, group);
		return stack.last().pose().transformPosition(new Vector3f());
	}

	public static ArcaneBlockbenchAsset.Pose contact(final ArcaneBlockbenchAsset asset,
			ArcaneBlockbenchAsset.Pose pose, final float tick, final Vector3f target) {
		// Ramps in over ticks 0 to 10 and out over 12 to 18; tick 5 and tick 15 both give 0.5, and
		// from tick 18 on it is 0.
		final var weight = smooth(tick / 10f) * (1f - smooth((tick - 12f) / 6f));
		if (weight <= 0f) {
			return pose;
		}
		final var authored = point(asset, pose, "claw_grip");
		final var desired = new Vector3f(authored).lerp(target, weight);
		final var hand = new PoseStack();
		asset.atGroup(hand, pose, "left_hand");
		// Puts the desired point in the left hand's frame, so the rotation below is relative to
		// the hand.
		final var direction = new Matrix4f(hand.last().pose()).invert()
				.transformPosition(new Vector3f(desired)).mul(16f).add(0f, 0f, 0.4f);
		final var length = direction.length();
		if (!Float.isFinite(length) || length < 1.1f) {
			return pose;
		}
		final var angles = new Quaternionf().rotationTo(new Vector3f(0f, -1f, 0f),
				direction.normalize()).getEulerAnglesXYZ(new Vector3f()).mul(57.295776f);
		pose = asset.transformGroup(pose, "tool", 0f, 0f, 0f, angles.x - 10f, angles.y, angles.z + 15f, 1f, 1f,
				1f);
		// Length 4.5 gives shaft scale 1 and no claw offset; length 8 gives scale 2 and moves
		// claw_grip by -3.5.
		pose = asset.transformGroup(pose, "tool_shaft", 0f, 0f, 0f, 0f, 0f, 0f, 1f, (length - 1f) / 3.5f, 1f);
		pose = asset.transformGroup(pose, "claw_grip", 0f, 4.5f - length, 0f, 0f, 0f, 0f, 1f, 1f, 1f);
		if (tick >= 12f) {
			// Read after the tool edits, so the item follows the moved claw.
			final var held = point(asset, pose, "collected_item")
					.add(new Vector3f(desired).sub(authored)).mul(16f).sub(-4f, 1.1f, -1.1f);
			pose = asset.transformGroup(pose, "collected_item", held.x, held.y, held.z, 0f, 0f, 0f, 1f, 1f, 1f);
		}
		return pose;
	}
}
