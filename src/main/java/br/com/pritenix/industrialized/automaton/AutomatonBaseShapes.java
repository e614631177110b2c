/*
 * Precomputes the block shapes of a base model that covers a 2x2 block footprint, and hands them
 * out by tile, facing and role. The static initializer clips every pixel box of BOXES to each
 * 16-pixel tile, and for the tank variant the boxes of TANK as well. It rotates each clipped
 * rectangle about the tile centre for every horizontal facing and unions the pieces into one
 * optimized VoxelShape per combination. All 32 shapes are built once when the class loads, so
 * shape() is only an array lookup, and its part argument must be 0 to 3.
 */
package br.com.pritenix.industrialized.automaton;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AutomatonBaseShapes {
    // Pixel boxes (x0, y0, z0, x1, y1, z1) of the base, authored for facing
    // NORTH. Part p is the (p % 2, p / 2) tile; boxes straddling a tile seam are
    // cut per tile, so the four parts union to the whole model.
    private static final double[][] BOXES = {
            {1.0, 0.0, 1.0, 31.0, 1.0, 31.0},
            {1.0, 1.0, 5.0, 31.0, 2.0, 31.0},
            {2.0, 2.0, 5.0, 20.0, 2.8, 24.0},
            {2.0, 2.8, 5.0, 7.9, 3.0, 9.65},
            {2.0, 2.8, 9.75, 7.9, 3.0, 14.4},
            {2.0, 2.8, 14.5, 7.9, 3.0, 19.15},
            {2.0, 2.8, 19.25, 7.9, 3.0, 23.9},
            {8.0, 2.8, 5.0, 13.9, 3.0, 9.65},
            {8.0, 2.8, 9.75, 13.9, 3.0, 14.4},
            {8.0, 2.8, 14.5, 13.9, 3.0, 19.15},
            {8.0, 2.8, 19.25, 13.9, 3.0, 23.9},
            {14.0, 2.8, 5.0, 19.9, 3.0, 9.65},
            {14.0, 2.8, 9.75, 19.9, 3.0, 14.4},
            {14.0, 2.8, 14.5, 19.9, 3.0, 19.15},
            {14.0, 2.8, 19.25, 19.9, 3.0, 23.9},
            {2.0, 1.0073265042839976, 1.304481869954853, 20.0, 3.0, 5.191341716182545},
            {2.0, 1.0535204809095617, 1.2585598580710422, 2.5, 3.1108655439013546, 5.172207544564291},
            {19.5, 1.0535204809095617, 1.2585598580710422, 20.0, 3.1108655439013546, 5.172207544564291},
            {1.0, 1.0, 1.0, 3.3499999999999996, 3.7, 4.5},
            {1.0, 1.0, 26.5, 3.3499999999999996, 3.7, 30.0},
            {19.3, 1.0, 1.0, 21.650000000000002, 3.7, 4.5},
            {19.3, 1.0, 26.5, 21.650000000000002, 3.7, 30.0},
            {28.6, 1.0, 1.0, 30.950000000000003, 3.7, 4.5},
            {28.6, 1.0, 26.5, 30.950000000000003, 3.7, 30.0},
            {2.0, 2.0, 7.0, 3.25, 5.7, 9.4},
            {2.0, 2.0, 18.0, 3.25, 5.7, 20.4},
            {18.3, 2.0, 7.0, 19.55, 5.7, 9.4},
            {18.3, 2.0, 18.0, 19.55, 5.7, 20.4},
            {6.0, 3.0, 23.0, 18.0, 7.0, 30.0},
            {9.5, 3.7, 22.45, 9.9, 6.9, 23.25},
            {13.1, 3.7, 22.45, 13.5, 6.9, 23.25},
            {9.9, 6.5, 22.45, 13.1, 6.9, 23.25},
            {9.9, 3.7, 22.45, 13.1, 4.1000000000000005, 23.25},
            {7.0, 7.0, 24.0, 17.0, 15.0, 30.0},
            {7.65, 8.3, 23.7, 16.35, 14.3, 24.0},
            {8.2, 8.85, 23.55, 15.8, 13.75, 23.72},
            {6.0, 8.5, 25.0, 8.0, 12.5, 28.0},
            {16.0, 8.5, 25.0, 18.0, 12.5, 28.0},
            {10.0, 9.0, 30.0, 13.0, 12.0, 30.4},
            {10.0, 4.2, 30.0, 13.0, 6.3, 30.5},
            {1.0, 2.0, 29.5, 13.0, 8.5, 31.0},
            {1.0, 8.5, 29.3, 13.0, 9.2, 31.2},
            {19.0, 2.0, 29.5, 31.0, 8.5, 31.0},
            {19.0, 8.5, 29.3, 31.0, 9.2, 31.2},
            {1.0, 3.3, 31.0, 2.4000000000000004, 7.8, 31.5},
            {28.8, 3.3, 31.0, 30.2, 7.8, 31.5},
            {21.0, 2.3, 15.0, 30.0, 3.2, 29.0},
            {21.0, 3.2, 15.0, 30.0, 8.7, 15.8},
            {21.0, 3.2, 28.2, 30.0, 8.7, 29.0},
            {21.0, 3.2, 15.8, 21.8, 8.7, 28.2},
            {29.2, 3.2, 15.8, 30.0, 8.7, 28.2},
            {20.8, 8.3, 14.8, 30.2, 9.0, 15.450000000000001},
            {20.8, 8.3, 28.55, 30.2, 9.0, 29.2},
            {20.8, 8.3, 15.450000000000001, 21.45, 9.0, 28.55},
            {29.55, 8.3, 15.450000000000001, 30.2, 9.0, 28.55},
            {23.7, 6.5, 14.1, 27.3, 7.2, 14.9},
            {21.0, 8.9, 15.0, 30.0, 9.6, 29.0}
    };

    // Tank boxes (pixels), added to the shape only for role 3.
    private static final double[][] TANK = {
            {21.4, 2.3, 23.4, 29.6, 3.5999999999999996, 29.6},
            {22.2, 3.5999999999999996, 24.2, 28.8, 15.2, 28.8},
            {21.8, 3.5999999999999996, 23.8, 22.6, 15.2, 24.6},
            {21.8, 3.5999999999999996, 28.4, 22.6, 15.2, 29.2},
            {28.4, 3.5999999999999996, 23.8, 29.2, 15.2, 24.6},
            {28.4, 3.5999999999999996, 28.4, 29.2, 15.2, 29.2},
            {21.8, 3.5999999999999996, 23.8, 29.2, 4.6, 24.6},
            {21.8, 3.5999999999999996, 28.4, 29.2, 4.6, 29.2},
            {21.8, 3.5999999999999996, 24.6, 22.6, 4.6, 28.4},
            {28.4, 3.5999999999999996, 24.6, 29.2, 4.6, 28.4},
            {21.8, 14.2, 23.8, 29.2, 15.2, 24.6},
            {21.8, 14.2, 28.4, 29.2, 15.2, 29.2},
            {21.8, 14.2, 24.6, 22.6, 15.2, 28.4},
            {28.4, 14.2, 24.6, 29.2, 15.2, 28.4},
            {21.4, 15.2, 23.4, 29.6, 16.2, 29.6},
            {24.3, 16.2, 25.3, 26.7, 16.9, 27.7},
            {25.1, 5.2, 23.75, 25.9, 13.6, 24.2}
    };

    /**
     * Indexed [tank][part][facing]. Tank 1 adds the TANK boxes, part is the tile described above
     * BOXES, and facing counts clockwise quarter turns from north, matching the lookup in shape().
     */
    private static final VoxelShape[][][] SHAPES = new VoxelShape[2][4][4];

    static {
        for (int tank = 0; tank < 2; tank++) {
            for (int part = 0; part < 4; part++) {
                for (int facing = 0; facing < 4; facing++) {
                    VoxelShape shape = Shapes.empty();
                    // For the tank variant the two tables are joined into a new array on each
                    // pass; box order does not matter because the pieces are unioned.
                    for (double[] base : tank == 0 ? BOXES
                            : Stream.concat(Arrays.stream(BOXES), Arrays.stream(TANK))
                                    .toArray(double[][]::new)) {
                        // Shifts the box into the tile's local frame by subtracting 16 pixels per
                        // tile step in x and z, then clamps it to the tile. Height is never
                        // clipped, so boxes taller than 16 pixels stay that tall. Example: the box
                        // spanning x 19.5 to 20.0 becomes 3.5 to 4.0 in part 1, while in part 0 it
                        // clamps to 19.5 to 16.
                        double x0 = Math.max(0, base[0] - (part % 2) * 16);
                        double z0 = Math.max(0, base[2] - (part / 2) * 16);
                        double x1 = Math.min(16, base[3] - (part % 2) * 16);
                        double z1 = Math.min(16, base[5] - (part / 2) * 16);
                        // An empty or inverted rectangle, such as the 19.5 to 16 case above, means
                        // the box lies wholly in another tile and adds nothing here.
                        if (x0 >= x1 || z0 >= z1) {
                            continue;
                        }
                        // Each turn maps (x, z) to (16 - z, x), a clockwise quarter turn seen from
                        // above, so the north edge (z = 0) moves to the east edge (x = 16).
                        // Example: x 1..16, z 1..16 becomes x 0..15, z 1..16. oldX0 is kept
                        // because x0 is overwritten before z0 takes its value.
                        for (int turn = 0; turn < facing; turn++) {
                            double oldX0 = x0;
                            x0 = 16 - z1;
                            z1 = x1;
                            x1 = 16 - z0;
                            z0 = oldX0;
                        }
                        // Block.box takes pixel coordinates, so the unrotated heights base[1] and
                        // base[4] pass through as they are.
                        shape = Shapes.or(shape, Block.box(x0, base[1], z0, x1, base[4], z1));
                    }
                    // Merges the many touching boxes into a simpler shape before it is cached.
                    SHAPES[tank][part][facing] = shape.optimize();
                }
            }
        }
    }

    public static VoxelShape shape(int part, Direction facing, int role) {
        // Only role 3 selects the tank variant; every other role value gets the plain base. A part
        // outside 0..3 throws ArrayIndexOutOfBoundsException.
        VoxelShape[] shapes = SHAPES[role == 3 ? 1 : 0][part];
        return shapes[switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            // UP and DOWN fall through to the north-facing shape.
            default -> 0;
        }];
    }

    private AutomatonBaseShapes() {
    }
}
