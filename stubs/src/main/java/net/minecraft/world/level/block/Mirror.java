// Stand-in for Minecraft's Mirror: a flip along the X or Z axis (not the real code).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that turns the given facing into its mirrored facing. */
    public Rotation getRotation(Direction direction) {
        boolean flipsAxis = this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z
                || this == FRONT_BACK && direction.getAxis() == Direction.Axis.X;
        return flipsAxis ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
