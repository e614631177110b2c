package br.com.pritenix.industrialized.automaton;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure laser-schedule helpers.
 */
public final class AutomatonLaser {
    public static final int CARGO_RESERVE = 16;

    /** Height of the beam origin. */
    public static final double MUZZLE_HEIGHT = 0.5D;

    /** How far the muzzle leans toward the target. */
    public static final double MUZZLE_REACH = 0.5D;

    private AutomatonLaser() {
    }

    /** One column of the rim around the area. */
    public record Column(int x, int z) {
    }

    /**
     * Energy cost of the beam, growing with hardness and clamped between 30
     * and 375.
     */
    public static int beamCost(float hardness) {
        // Hardness 0 gives 30; hardness 23 gives 30 + 345 = 375, the cap.
        return Math.clamp(30 + Math.round(hardness * 15.0F), 30, 375);
    }

    /** The one-wide ring just outside the area, in travel order. */
    public static List<Column> rim(AutomatonWorkArea area) {
        // The four runs each stop one short of their end corner, so every corner appears once; a
        // 1x1 area gives 8 columns.
        List<Column> rim = new ArrayList<>();
        int x0 = area.minX() - 1;
        int z0 = area.minZ() - 1;
        int x1 = area.maxX() + 1;
        int z1 = area.maxZ() + 1;
        for (int x = x0; x < x1; x++) {
            rim.add(new Column(x, z0));
        }
        for (int z = z0; z < z1; z++) {
            rim.add(new Column(x1, z));
        }
        for (int x = x1; x > x0; x--) {
            rim.add(new Column(x, z1));
        }
        for (int z = z1; z > z0; z--) {
            rim.add(new Column(x0, z));
        }
        return rim;
    }

    /** Whether the cell or the one above it lies inside the area. */
    public static boolean intrudes(AutomatonWorkArea area, int x, int y, int z) {
        // Checking the cell above as well means a two-high body standing here would still overlap
        // the area.
        return area.contains(x, y, z) || area.contains(x, y + 1, z);
    }
}
