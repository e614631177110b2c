// Stand-in helper (no real counterpart): the segment-box clip used by VoxelShape.clip.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class ShapeClip {
    private ShapeClip() {
    }

    static BlockHitResult clip(AABB box, Vec3 from, Vec3 to) {
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tEnter = 0.0;
        double tExit = 1.0;
        Direction face = null;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-12) {
                if (start[axis] < lo[axis] || start[axis] > hi[axis]) {
                    return null;
                }
                continue;
            }
            double t1 = (lo[axis] - start[axis]) / delta[axis];
            double t2 = (hi[axis] - start[axis]) / delta[axis];
            double near = Math.min(t1, t2);
            double far = Math.max(t1, t2);
            if (near > tEnter || face == null && near >= tEnter) {
                tEnter = Math.max(near, tEnter);
                boolean lowSide = t1 < t2;
                face = switch (axis) {
                    case 0 -> lowSide ? Direction.WEST : Direction.EAST;
                    case 1 -> lowSide ? Direction.DOWN : Direction.UP;
                    default -> lowSide ? Direction.NORTH : Direction.SOUTH;
                };
            }
            tExit = Math.min(tExit, far);
            if (tEnter > tExit) {
                return null;
            }
        }
        // A start point strictly inside the box leaves face null, so null is returned; Minecraft's
        // VoxelShape.clip reports a hit at the start with inside set to true.
        if (face == null) {
            return null;
        }
        return new BlockHitResult(from.lerp(to, tEnter), face, BlockPos.containing(from.lerp(to, tEnter)), false);
    }
}
