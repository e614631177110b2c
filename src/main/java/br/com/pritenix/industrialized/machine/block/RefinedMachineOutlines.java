/*
 * Holds precomputed outline shapes for the terminal, the relay and the two halves of a chamber.
 * They are built once from the box data when the class loads. chamber chooses the lower or upper
 * list, picks an appearance entry from whether a core is present and its growth stage, then looks
 * up the facing in that entry's direction map.
 */
package br.com.pritenix.industrialized.machine.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.VoxelShape;

final class RefinedMachineOutlines {
    static final Map<Direction, VoxelShape> TERMINAL =
        MachineShapeRotation.horizontal(RefinedMachineOutlineData.TERMINAL);
    static final VoxelShape RELAY = MachineShapeRotation.fixed(RefinedMachineOutlineData.RELAY);

    /**
     * Index 0 is the chamber with no core, and indices 1 to 4 cover growth stages 0 to 3.
     */
    private static final List<Map<Direction, VoxelShape>> LOWER = chamberStates(
        RefinedMachineOutlineData.CHAMBER_LOWER_0,
        RefinedMachineOutlineData.CHAMBER_LOWER_1,
        RefinedMachineOutlineData.CHAMBER_LOWER_2,
        RefinedMachineOutlineData.CHAMBER_LOWER_3,
        RefinedMachineOutlineData.CHAMBER_LOWER_4
    );
    private static final List<Map<Direction, VoxelShape>> UPPER = chamberStates(
        RefinedMachineOutlineData.CHAMBER_UPPER_0,
        RefinedMachineOutlineData.CHAMBER_UPPER_1,
        RefinedMachineOutlineData.CHAMBER_UPPER_2,
        RefinedMachineOutlineData.CHAMBER_UPPER_3,
        RefinedMachineOutlineData.CHAMBER_UPPER_4
    );

    private RefinedMachineOutlines() {
    }

    static VoxelShape chamber(
        final Direction facing,
        final boolean upper,
        final boolean hasCore,
        final int growthStage
    ) {
        // For example, a core at growth stage 2 gives index 3, and no core gives 0 whatever the
        // stage. A stage outside 0 to 3 with a core makes get throw.
        final var appearance = hasCore ? growthStage + 1 : 0;
        return (upper ? UPPER : LOWER).get(appearance).get(facing);
    }

    // States with identical boxes share the shapes built for the first of them.
    private static List<Map<Direction, VoxelShape>> chamberStates(final double[][]... states) {
        final var shapes = new ArrayList<Map<Direction, VoxelShape>>(states.length);
        for (var state = 0; state < states.length; state++) {
            Map<Direction, VoxelShape> shape = null;
            for (var previous = 0; previous < state; previous++) {
                // deepEquals compares the nested coordinate arrays value by value, so equal data
                // in separate arrays still counts as identical.
                if (Arrays.deepEquals(states[state], states[previous])) {
                    shape = shapes.get(previous);
                    break;
                }
            }
            // Entries are added in order, so list positions match the order of the argument
            // arrays.
            shapes.add(shape == null ? MachineShapeRotation.horizontal(states[state]) : shape);
        }
        // The returned list is unmodifiable.
        return List.copyOf(shapes);
    }
}
