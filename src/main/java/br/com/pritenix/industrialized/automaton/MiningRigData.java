/*
 * Supplies the fixed measures of the mining rig: pivot and grip positions in rig space, shifts,
 * and pose rotations in degrees. Each accessor builds a new Vector3f on every call, so
 * MiningContact can change the results in place with sub and add without affecting later reads.
 */
package br.com.pritenix.industrialized.automaton;

import org.joml.Vector3f;

/**
 * Fixed rig measures of the mining automaton: pivots, grips, tool tip, shifts
 * and mining-pose rotations (degrees). The resolver (MiningContact) consumes
 * only these.
 */
public final class MiningRigData {

    public static Vector3f body() {return new Vector3f(0.0f, 6.0f / 16.0f, 0.0f);}

    public static Vector3f tool() {return new Vector3f(-31.0f / 160.0f, 53.0f / 160.0f, -61.0f / 320.0f);}

    public static Vector3f workAssembly() {return new Vector3f(0.0f, 26.0f / 40.0f, 0.0f);}

    /** Bone snap pivots, rig space. */
    public static Vector3f leftArm() {return new Vector3f(-13.0f / 64.0f, 51.0f / 80.0f, 0.0f);}

    public static Vector3f leftForearm() {return new Vector3f(-37.0f / 160.0f, 77.0f / 160.0f, -13.0f / 320.0f);}

    public static Vector3f leftHand() {return new Vector3f(-7.0f / 40.0f, 29.0f / 80.0f, -3.0f / 16.0f);}

    public static Vector3f rightArm() {return new Vector3f(13.0f / 64.0f, 51.0f / 80.0f, 0.0f);}

    public static Vector3f rightForearm() {return new Vector3f(77.0f / 320.0f, 33.0f / 64.0f, -7.0f / 160.0f);}

    public static Vector3f rightHand() {return new Vector3f(13.0f / 160.0f, 49.0f / 80.0f, -3.0f / 16.0f);}

    /**
     * Tool head tip. MiningContact rotates its offset from tool() by toolRotation() before placing
     * it on the leaned body.
     */
    public static Vector3f tip() {return new Vector3f(147.0f / 640.0f, 0.7546875f, -0.40496674f);}

    /**
     * Applied first in MiningContact.impactBody, before the turn about the body() pivot.
     */
    public static Vector3f pelvisShift() {return new Vector3f(-0.75f / 100.0f, -3.75f / 100.0f, -1.0f / 64.0f);}

    /**
     * Degrees per axis. MiningContact.rotation turns these into a quaternion with rotationXYZ, and
     * MiningContact adds the lean to x.
     */
    public static Vector3f bodyRotation() {return new Vector3f(-11.00000500f, 4.99999800f, 2.00000200f);}

    public static Vector3f toolShift() {return new Vector3f(-0.00213425f, 0.05696419f, 0.039536875f);}

    public static Vector3f toolRotation() {return new Vector3f(-41.99999200f, 0.0f, -4.00000500f);}

    private MiningRigData() {}
}
