/*
 * Builds maps from each horizontal direction to a machine shape, starting from a north-facing
 * shape. A list of pixel boxes is merged into one shape, optimized once, then rotated into the
 * four facings and stored in an immutable map.
 */
package br.com.pritenix.industrialized.fabric.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class MachineShapeRotation {
    static final VoxelShape FULL_BLOCK = Shapes.box(0, 0, 0, 1, 1, 1);

    private MachineShapeRotation() {
    }

    /**
     * The boxes describe the NORTH facing; an empty array gives an empty shape for every
     * direction.
     */
    static Map<Direction, VoxelShape> horizontal(double[][] boxes) {
        return horizontal(joinBoxes(boxes, 0, boxes.length).optimize());
    }

    static Map<Direction, VoxelShape> horizontal(VoxelShape north) {
        return Map.copyOf(Shapes.rotateHorizontal(north));
    }

    // Joins the pixel-space boxes in [fromIndex, toIndex) by recursively halving the range.
    private static VoxelShape joinBoxes(double[][] boxes, int fromIndex, int toIndex) {
        if (fromIndex >= toIndex) {
            return Shapes.empty();
        }

        if (toIndex - fromIndex == 1) {
            double[] box = boxes[fromIndex];
            // Each box is minX, minY, minZ, maxX, maxY, maxZ in pixels; dividing by 16 converts to
            // block units, so 16 becomes 1.0 and 8 becomes 0.5.
            if (box.length != 6) {
                throw new IllegalArgumentException("Machine outline boxes require six coordinates");
            }

            return Shapes.box(
                    box[0] / 16.0D,
                    box[1] / 16.0D,
                    box[2] / 16.0D,
                    box[3] / 16.0D,
                    box[4] / 16.0D,
                    box[5] / 16.0D
            );
        }

        // The unsigned shift keeps the midpoint correct even if the sum overflows int. The
        // unoptimized join leaves optimization to the single call in horizontal.
        int middle = (fromIndex + toIndex) >>> 1;
        return Shapes.joinUnoptimized(
                joinBoxes(boxes, fromIndex, middle),
                joinBoxes(boxes, middle, toIndex),
                BooleanOp.OR
        );
    }
}
