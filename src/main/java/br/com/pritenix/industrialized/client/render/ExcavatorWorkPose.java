/*
 * Bends a baked Blockbench pose so that the rig's pick tip reaches a target point, blending the
 * change in and out over time. contact works out a blend weight from the tick count, caches an
 * alignment for the target and calls adapt. adapt leans the body, re-aims and moves the tool
 * toward the target, then solves each arm as a two-bone chain so the hands follow the tool. When a
 * hand is out of reach adapt returns null, and contact then searches for the largest weight that
 * still solves. The last target and its alignment are kept between calls.
 */
package br.com.pritenix.industrialized.client.render;

import br.com.pritenix.api.client.render.ArcaneBlockbenchAsset;
import br.com.pritenix.industrialized.automaton.MiningContact;
import br.com.pritenix.industrialized.automaton.MiningRigData;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class ExcavatorWorkPose {

    private final ArcaneBlockbenchAsset asset;

    /**
     * Target that the cached alignment was computed for, kept as a copy so later changes to the
     * caller's vector cannot affect the comparison.
     */
    private Vector3f lastTarget;

    /**
     * contact treats a null alignment as "no adaptation" and returns the baked pose.
     */
    private MiningContact.Alignment alignment;

    public ExcavatorWorkPose(ArcaneBlockbenchAsset asset) {
        this.asset = asset;
    }

    /**
     * Smoothstep of the value clamped to [0, 1].
     */
    private static float smooth(float value) {
        // Example: 0.5 gives 0.25 * 2 = 0.5, and 0.25 gives 0.0625 * 2.5 = 0.15625; inputs outside
        // [0, 1] give 0 or 1.
        float clamped = Math.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * The world matrix of a model group, obtained through
     * {@link ArcaneBlockbenchAsset#atGroup}.
     */
    public static Matrix4f socket(ArcaneBlockbenchAsset asset, ArcaneBlockbenchAsset.Pose pose, String path) {
        // The stack starts at identity, so the returned matrix holds only what atGroup applies for
        // that group.
        PoseStack stack = new PoseStack();
        asset.atGroup(stack, pose, path);
        return new Matrix4f(stack.last().pose());
    }

    /**
     * The world-space pick tip of the given pose.
     */
    public static Vector3f tip(ArcaneBlockbenchAsset asset, ArcaneBlockbenchAsset.Pose pose) {
        // The tip's offset from the tool pivot, in model units, is carried through the tool socket
        // matrix, giving the tip in the same space as socket.
        return socket(asset, pose, "tool").transformPosition(MiningRigData.tip().sub(MiningRigData.tool()));
    }

    /**
     * Returns a pose with the contact adaptation applied while the contact blend weight
     * is non-zero, the unmodified baked pose otherwise. When the full weight cannot be
     * solved by inverse kinematics, the largest solvable weight is used instead. All
     * adaptation is written per group as local TRS.
     */
    public ArcaneBlockbenchAsset.Pose contact(ArcaneBlockbenchAsset.Pose baked, float ticks, Vector3fc target) {
        // The alignment is recomputed only when the target moves more than 1e-4 (squared distance
        // 1e-8).
        if (lastTarget == null || lastTarget.distanceSquared(target) > 1.0e-8F) {
            lastTarget = new Vector3f(target);
            alignment = MiningContact.align(target);
        }
        // The weight rises over ticks 0 to 10, stays at 1 until tick 14, falls to 0 by tick 20 and
        // stays 0 after that. At tick 5 it is smooth(0.5) * (1 - 0) = 0.5; at tick 17 it is 1 * (1
        // - smooth(0.5)) = 0.5.
        float weight = smooth(ticks / 10.0F) * (1.0F - smooth((ticks - 14.0F) / 6.0F));
        if (weight <= 0.0F || alignment == null) {
            return baked;
        }
        ArcaneBlockbenchAsset.Pose result = adapt(baked, target, weight);
        if (result != null) {
            return result;
        }
        // Binary search for the largest weight that the two-bone solver can still
        // represent for both arms.
        float low = 0.0F;
        float high = weight;
        ArcaneBlockbenchAsset.Pose best = baked;
        // Ten halvings narrow the interval to weight / 1024. best keeps the last candidate that
        // solved, and stays the baked pose if none did.
        for (int i = 0; i < 10; i++) {
            float mid = (low + high) * 0.5F;
            ArcaneBlockbenchAsset.Pose candidate = adapt(baked, target, mid);
            if (candidate == null) {
                high = mid;
            } else {
                low = mid;
                best = candidate;
            }
        }
        return best;
    }

    private ArcaneBlockbenchAsset.Pose adapt(ArcaneBlockbenchAsset.Pose baked, Vector3fc target, float weight) {
        // The body rotation is taken relative to pelvis_control, so the lean is added in the
        // body's local frame and given as XYZ Euler degrees.
        Matrix4f parent = socket(asset, baked, "pelvis_control");
        Matrix4f body = socket(asset, baked, "body");
        Quaternionf bodyRotation = new Matrix4f(parent).invert().mul(body).getNormalizedRotation(new Quaternionf());
        Vector3f bodyEuler = bodyRotation.getEulerAnglesXYZ(new Vector3f()).mul((float) (180.0 / Math.PI));
        bodyEuler.x += alignment.lean() * weight;
        ArcaneBlockbenchAsset.Pose pose = local(baked, "body", new Vector3f(), MiningContact.rotation(bodyEuler));

        // Shifting by the negated pivot makes inverseAssembly map world points into the model
        // coordinates that MiningRigData returns.
        Matrix4f assembly = socket(asset, pose, "work_assembly");
        Vector3f pivotModel = MiningRigData.workAssembly();
        assembly.translate(new Vector3f(pivotModel).negate());
        Matrix4f inverseAssembly = new Matrix4f(assembly).invert();

        Matrix4f oldTool = socket(asset, pose, "tool");
        Quaternionf bakedLean = MiningContact.impactRotation(alignment.lean());
        // correction undoes the baked lean's impact rotation and applies the alignment's tool
        // rotation; slerping from identity by weight applies only that fraction of it.
        Quaternionf correction = new Quaternionf(alignment.toolRotation()).mul(bakedLean.invert());
        Quaternionf desiredTool = new Quaternionf().slerp(correction, weight)
                .mul(oldTool.getNormalizedRotation(new Quaternionf()));

        Vector3f oldTip = tip(asset, pose);
        // The tip moves by weight times the gap between the target and the impact tip at the
        // current lean; at weight 0.5 it covers half of that gap.
        Vector3f targetTip = new Vector3f(oldTip)
                .add(new Vector3f(target).sub(MiningContact.impactTip(alignment.lean() * weight)).mul(weight));
        // The pivot is placed so that the tool's tip offset, after rotation, lands exactly on
        // targetTip.
        Vector3f desiredToolPivot = new Vector3f(targetTip)
                .sub(desiredTool.transform(MiningRigData.tip().sub(MiningRigData.tool())));
        // The rotation is made relative to the assembly, and the translation is the pivot's shift
        // from its rest position in model space, because the group is written in local terms.
        Quaternionf desiredToolLocal = new Quaternionf(assembly.getNormalizedRotation(new Quaternionf())).invert().mul(desiredTool);
        Vector3f toolTranslation = inverseAssembly.transformPosition(new Vector3f(desiredToolPivot))
                .sub(MiningRigData.tool());
        pose = local(pose, "tool", toolTranslation, desiredToolLocal);

        String[] sides = {"left", "right"};
        for (String side : sides) {
            boolean left = side.equals("left");
            Vector3f shoulder = left ? MiningRigData.leftArm() : MiningRigData.rightArm();
            Vector3f elbow = left ? MiningRigData.leftForearm() : MiningRigData.rightForearm();
            Vector3f hand = left ? MiningRigData.leftHand() : MiningRigData.rightHand();
            // Each hand target is the hand's rest offset from the tool pivot, turned with the
            // tool, placed at the new pivot and converted into model space.
            Vector3f handOffset = new Vector3f(hand).sub(MiningRigData.tool());
            Vector3f rotatedHandOffset = desiredTool.transform(new Vector3f(handOffset));
            Vector3f worldHand = new Vector3f(desiredToolPivot).add(rotatedHandOffset);
            Vector3f handModel = inverseAssembly.transformPosition(worldHand);
            // One unreachable hand makes the whole pose fail, which triggers the weight search in
            // contact.
            if (!MiningContact.reachable(shoulder, elbow, hand, handModel)) {
                return null;
            }

            // pole is the elbow's offset at right angles to the shoulder-hand line, turned with
            // the arm and made perpendicular again, so the elbow keeps bending toward the same
            // side.
            Vector3f oldDirection = new Vector3f(hand).sub(shoulder).normalize();
            Vector3f direction = new Vector3f(handModel).sub(shoulder).normalize();
            Vector3f pole = new Vector3f(elbow).sub(shoulder);
            pole.fma(-pole.dot(oldDirection), oldDirection);
            Quaternionf pairRotation = new Quaternionf().rotationTo(oldDirection, direction);
            pairRotation.transform(pole);
            pole.fma(-pole.dot(direction), direction).normalize();

            float upper = shoulder.distance(elbow);
            float lower = elbow.distance(hand);
            float distance = shoulder.distance(handModel);
            // This is the law of cosines for where the elbow sits along the shoulder-hand line;
            // the max keeps rounding from producing NaN. With upper = lower = distance = 1, along
            // is 0.5 and from is about 0.866.
            float alongDirection = (upper * upper - lower * lower + distance * distance) / (2.0F * distance);
            float fromDirection = (float) Math.sqrt(Math.max(0.0F, upper * upper - alongDirection * alongDirection));
            Vector3f elbowModel = new Vector3f(shoulder).fma(alongDirection, direction).fma(fromDirection, pole);
            Quaternionf armDelta = new Quaternionf().rotationTo(new Vector3f(elbow).sub(shoulder), new Vector3f(elbowModel).sub(shoulder));
            // The forearm target is taken into the arm's rotated frame, because the forearm group
            // is a child of the arm.
            Quaternionf forearmDelta = new Quaternionf().rotationTo(
                    new Vector3f(hand).sub(elbow),
                    new Quaternionf(armDelta).invert().transform(new Vector3f(handModel).sub(elbowModel)));

            pose = local(pose, side + "_arm", new Vector3f(), armDelta);
            pose = local(pose, side + "_forearm", new Vector3f(), forearmDelta);
            // The hand rotation cancels the combined arm and forearm deltas, so the hand ends up
            // with the tool's local rotation.
            pose = local(pose, side + "_hand", new Vector3f(), new Quaternionf(armDelta).mul(forearmDelta).invert().mul(desiredToolLocal));
        }
        return pose;
    }

    private ArcaneBlockbenchAsset.Pose local(ArcaneBlockbenchAsset.Pose pose, String path, Vector3f localTranslation, Quaternionf desiredWorld) {
        // The rotation is turned into XYZ Euler degrees and the translation is multiplied by 16,
        // from blocks to pixels, to match how transformGroup is called; the scale stays 1.
        Vector3f euler = desiredWorld.getEulerAnglesXYZ(new Vector3f());
        euler.mul((float) (180.0 / Math.PI));
        return asset.transformGroup(pose, path,
                localTranslation.x * 16.0F, localTranslation.y * 16.0F, localTranslation.z * 16.0F,
                euler.x, euler.y, euler.z, 1.0F, 1.0F, 1.0F);
    }
}
