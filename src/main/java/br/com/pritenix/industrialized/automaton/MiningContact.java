package br.com.pritenix.industrialized.automaton;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Resolves where the miner holds its tool, from the body part boxes in MiningRigData.
 * The tool rotates as one rigid unit (MiningRigData.toolRotation) and the body
 * leans just enough for the required tilt.
 */
public final class MiningContact {
    private static final float RAD = (float) (Math.PI / 180.0);

    /** A resolved grip: body lean pitch (degrees) plus the tool's total rotation. */
    public record Alignment(float lean, Quaternionf toolRotation) {}

    /** Candidate tilt offsets in whole 10-degree steps, gentlest first. */
    private static final int[] OFFSETS = {0, -10, 10, -20, 20, -30, 30, -40, 40, -50, 50, -60, 60};

    private MiningContact() {}

    /**
     * Angles are applied in X, then Y, then Z order; MiningRigData rotations assume this order.
     */
    public static Quaternionf rotation(Vector3f degrees) {
        return new Quaternionf().rotationXYZ(
                degrees.x * RAD, degrees.y * RAD, degrees.z * RAD);
    }

    /** Transform placing rig-space points on the body leaned by the given pitch. */
    public static Matrix4f impactBody(float lean) {
        Vector3f pivot = MiningRigData.body();
        // Translate to the pivot, rotate, translate back, so the body turns about its own pivot
        // and then shifts with the pelvis.
        return new Matrix4f()
                .translate(MiningRigData.pelvisShift()).translate(pivot)
                .rotate(rotation(MiningRigData.bodyRotation().add(lean, 0.0f, 0.0f)))
                .translate(new Vector3f(pivot).negate());
    }

    /** The tool's total world rotation at impact. */
    public static Quaternionf impactRotation(float lean) {
        // Body rotation first, then tool rotation, so the tool turns with the leaned body.
        return rotation(MiningRigData.bodyRotation().add(lean, 0.0f, 0.0f))
                .mul(rotation(MiningRigData.toolRotation()));
    }

    /** Where the swung head tip lands at an arbitrary pitch. */
    public static Vector3f impactTip(float lean) {
        // The tip is taken relative to the tool pivot so the tool rotation turns it about that
        // pivot, not the rig origin.
        Vector3f offset = MiningRigData.tip().sub(MiningRigData.tool());
        rotation(MiningRigData.toolRotation()).transform(offset);
        return impactBody(lean).transformPosition(
                offset.add(MiningRigData.tool()).add(MiningRigData.toolShift()));
    }

    /** True when the hand can reach the point: triangle inequality with a small margin. */
    public static boolean reachable(Vector3fc shoulder, Vector3fc elbow, Vector3fc hand,
                                    Vector3fc target) {
        float upper = shoulder.distance(elbow);
        float lower = elbow.distance(hand);
        float reach = shoulder.distance(target);
        // The 1.0e-4 margin rejects exactly straight or folded arms, where the elbow position
        // becomes ambiguous.
        return reach >= Math.abs(upper - lower) + 1.0e-4f
                && reach <= upper + lower - 1.0e-4f;
    }

    /**
     * Solves the lean (so the tip lands near the target height), then orients
     * the tool so that both hands stay within reach of their shoulders.
     * Returns null when the target is not finite, out of reach, or no tested
     * orientation fits.
     */
    public static Alignment align(Vector3fc target) {
        // Non-finite coordinates would poison the lean and every distance test, so they are
        // rejected before any work.
        if (!Float.isFinite(target.x()) || !Float.isFinite(target.y()) || !Float.isFinite(target.z())) return null;
        // The height error is scaled 65 degrees per unit and clamped to -32..12, so a target 0.1
        // above the unleaned tip asks for 6.5 degrees of lean.
        float lean = Math.clamp((target.y() - impactTip(0.0f).y) * 65.0f, -32.0f, 12.0f);
        Matrix4f body = impactBody(lean);
        Vector3f[] shoulders = {MiningRigData.leftArm(), MiningRigData.rightArm()};
        Vector3f[] elbows = {MiningRigData.leftForearm(), MiningRigData.rightForearm()};
        Vector3f[] hands = {MiningRigData.leftHand(), MiningRigData.rightHand()};
        float[] upper = new float[2];
        float[] lower = new float[2];
        for (int i = 0; i < 2; i++) {
            upper[i] = shoulders[i].distance(elbows[i]);
            lower[i] = elbows[i].distance(hands[i]);
            // Shoulders move onto the leaned body; hands become offsets from the tip.
            Vector3f shoulder = body.transformPosition(shoulders[i]);
            Vector3f gap = hands[i].sub(MiningRigData.tip());
            // Early rejection: even a fully stretched arm plus the hand's distance from the tip
            // cannot cover this gap, so no tilt can help.
            if (shoulder.distance(target) > upper[i] + lower[i] + gap.length()) return null;
        }
        Quaternionf swing = impactRotation(lean);
        Quaternionf best = null;
        float bestCost = Float.MAX_VALUE;
        for (int px : OFFSETS) {
            for (int py : OFFSETS) {
                for (int pz : OFFSETS) {
                    // Roll offsets beyond 30 degrees are never tried, and roll costs double below,
                    // so pitch and yaw are preferred.
                    if (Math.abs(pz) > 30) continue;
                    float cost = px * px + py * py + 2.0f * pz * pz;
                    // Cost only grows with the offsets, so any candidate no cheaper than the
                    // current best is skipped before the quaternion work.
                    if (cost >= bestCost) continue;
                    // The tilt is applied on top of the body swing in world space; with all
                    // offsets 0 it equals the plain impact rotation.
                    Quaternionf tilt = new Quaternionf().rotationXYZ(px * RAD, py * RAD, pz * RAD).mul(swing);
                    boolean fits = true;
                    for (int i = 0; i < 2; i++) {
                        Vector3f hand = tilt.transform(new Vector3f(hands[i])).add(target);
                        float reach = hand.distance(shoulders[i]);
                        // A wider margin than reachable() uses, keeping both elbows clear of fully
                        // straight or fully folded.
                        if (reach < Math.abs(upper[i] - lower[i]) + 6.0e-3f
                                || reach > upper[i] + lower[i] - 6.0e-3f) {
                            fits = false;
                            break;
                        }
                    }
                    if (!fits) continue;
                    best = tilt;
                    bestCost = cost;
                }
            }
        }
        return best == null ? null : new Alignment(lean, best);
    }
}
