/*
 * Builds VoxelShapes from arrays of six coordinates given in sixteenths of a block. fixed unions
 * the boxes into one optimized shape. horizontal takes a north-facing shape, or boxes that
 * describe one, and turns it into an unmodifiable map keyed by horizontal direction through
 * Shapes.rotateHorizontal. FULL_BLOCK is the unit cube.
 */
package br.com.pritenix.industrialized.machine.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class MachineShapeRotation {
    static final VoxelShape FULL_BLOCK = Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);

    private MachineShapeRotation() {
    }

    static Map<Direction, VoxelShape> horizontal(final double[][] boxes) {
        return horizontal(fixed(boxes));
    }

    static VoxelShape fixed(final double[][] boxes) {
        // The recursive joins skip optimization, so the tree is simplified once here, at the end.
        return joinBoxes(boxes, 0, boxes.length).optimize();
    }

    static Map<Direction, VoxelShape> horizontal(final VoxelShape north) {
        // copyOf makes the rotated map unmodifiable for the shared static tables.
        return Map.copyOf(Shapes.rotateHorizontal(north));
    }

    // Joins the boxes by halving the range, so the union tree stays shallow.
    private static VoxelShape joinBoxes(final double[][] boxes, final int fromIndex, final int toIndex) {
        if (fromIndex >= toIndex) {
            // An empty range gives an empty shape, so an empty box array yields an empty outline.
            return Shapes.empty();
        }
        if (toIndex - fromIndex == 1) {
            final var box = boxes[fromIndex];
            // Each box is minX, minY, minZ, maxX, maxY, maxZ.
            if (box.length != 6) {
                throw new IllegalArgumentException("Machine outline boxes require six coordinates");
            }
            // Dividing by 16 converts sixteenths to block units: 8 becomes 0.5 and 16 becomes 1.0.
            return Shapes.box(
                box[0] / 16.0D,
                box[1] / 16.0D,
                box[2] / 16.0D,
                box[3] / 16.0D,
                box[4] / 16.0D,
                box[5] / 16.0D
            );
        }
        // The unsigned shift keeps the midpoint correct even if the sum overflows. For example,
        // the range 0 to 5 splits at 2 into 0 to 2 and 2 to 5.
        final var middle = (fromIndex + toIndex) >>> 1;
        return Shapes.joinUnoptimized(
            joinBoxes(boxes, fromIndex, middle),
            joinBoxes(boxes, middle, toIndex),
            BooleanOp.OR
        );
    }
}
