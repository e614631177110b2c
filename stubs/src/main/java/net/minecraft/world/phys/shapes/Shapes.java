// Stand-in for Minecraft's Shapes: factories and unions of VoxelShapes (not the real code).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Reversed bounds give the empty shape here; Minecraft throws IllegalArgumentException
        // when a minimum exceeds its maximum.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) {
            return EMPTY;
        }
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        // Boxes are only appended, never merged, so toAabbs can list overlapping boxes where
        // Minecraft's joined shape gives merged ones.
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        boxes.addAll(second.toAabbs());
        return new VoxelShape(boxes);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape result = first;
        for (VoxelShape other : others) {
            result = or(result, other);
        }
        return result;
    }

    public static VoxelShape joinUnoptimized(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op == BooleanOp.OR) {
            return or(first, second);
        }
        throw new UnsupportedOperationException("Stand-in shapes only join with OR");
    }

    /** The shape, taken as facing north, turned to each horizontal direction (clockwise seen from above). */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> result = new EnumMap<>(Direction.class);
        VoxelShape current = north;
        Direction facing = Direction.NORTH;
        for (int i = 0; i < 4; i++) {
            result.put(facing, current);
            current = turnClockwise(current);
            facing = facing.getClockWise();
        }
        return result;
    }

    private static VoxelShape turnClockwise(VoxelShape shape) {
        List<AABB> turned = new ArrayList<>();
        for (AABB box : shape.toAabbs()) {
            // (x, z) -> (1 - z, x) around the block centre.
            turned.add(new AABB(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX));
        }
        return new VoxelShape(turned);
    }
}
