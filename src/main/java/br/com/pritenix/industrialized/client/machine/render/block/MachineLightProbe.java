package br.com.pritenix.industrialized.client.machine.render.block;

import java.util.Arrays;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Samples the light of the six neighbours of a block position once per
 * render-state extraction and maps generated cuboid faces onto them.
 * <p>
 * Local north/east/south/west rotate with a horizontal facing; for vertical
 * facings the local north/south/up/down faces are swapped around the east axis.
 */
final class MachineLightProbe {
    /**
     * Indexed by Direction.ordinal(), so every world direction has exactly one slot; values stay
     * from the last update until the next one.
     */
    private final int[] lightByWorldFace = new int[Direction.values().length];

    /**
     * Captures the light of the neighbouring positions, or fills every face with
     * the fallback light when there is no level.
     */
    void update(@Nullable Level level, BlockPos pos, int fallbackLight) {
        // Without a level there are no neighbours to sample, so all six faces share the caller's
        // light instead of keeping stale values.
        if (level == null) {
            Arrays.fill(lightByWorldFace, fallbackLight);
            return;
        }
        for (Direction direction : Direction.values()) {
            lightByWorldFace[direction.ordinal()] = LevelRenderer.getLightCoords(
                    level,
                    pos.relative(direction)
            );
        }
    }

    /** Returns the packed light for a generated cuboid face, rotated by the block facing. */
    int forLocalFace(int faceIndex, Direction facing) {
        // Fixed face order of generated cuboids: 0..5 map to north, east, south, west, up, down;
        // any other index is a caller error.
        Direction local = switch (faceIndex) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            case 4 -> Direction.UP;
            case 5 -> Direction.DOWN;
            default -> throw new IllegalArgumentException(
                    "Invalid generated cuboid face " + faceIndex
            );
        };
        Direction world = rotateFromNorth(local, facing);
        return lightByWorldFace[world.ordinal()];
    }

    /**
     * Maps a face of a north-facing model onto the world face it points at once the block faces
     * the given direction.
     */
    private static Direction rotateFromNorth(Direction local, Direction facing) {
        if (facing.getAxis().isHorizontal()) {
            // Clockwise quarter turns seen from above; NORTH and any unlisted facing need none.
            int turns = switch (facing) {
                case EAST -> 1;
                case SOUTH -> 2;
                case WEST -> 3;
                default -> 0;
            };
            Direction rotated = local;
            // Up and down faces are unchanged by a horizontal turn. Example: facing WEST gives
            // three turns, so local EAST becomes NORTH.
            if (rotated.getAxis().isHorizontal()) {
                for (int turn = 0; turn < turns; turn++) {
                    rotated = rotated.getClockWise();
                }
            }
            return rotated;
        }
        // Facing up tips the model so its front points up: local north reads the light above and
        // local down reads the light to the north.
        if (facing == Direction.UP) {
            return switch (local) {
                case SOUTH -> Direction.DOWN;
                case NORTH -> Direction.UP;
                case UP -> Direction.SOUTH;
                case DOWN -> Direction.NORTH;
                default -> local;
            };
        }
        // Facing down is the mirror of facing up: local north reads below and local up reads
        // north.
        return switch (local) {
            case SOUTH -> Direction.UP;
            case NORTH -> Direction.DOWN;
            case UP -> Direction.NORTH;
            case DOWN -> Direction.SOUTH;
            default -> local;
        };
    }
}
