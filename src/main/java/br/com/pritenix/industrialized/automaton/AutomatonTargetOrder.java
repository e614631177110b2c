/*
 * Builds the comparator that orders an automaton's candidate cells. Each cell is reduced to two
 * numbers taken against the work side's x and z: a row value (cross product) and an along value
 * (dot product). Cells are ranked by how far they lie from the anchor's row, then by how far they
 * lie from the anchor along that row. y never takes part in the ranking.
 */
package br.com.pritenix.industrialized.automaton;

import java.util.Comparator;

/**
 * Work order of the targets on one layer: the row nearest the anchor first, and along that row the
 * cell nearest the anchor first. Rows run out along the work side, so with the NORTH side a row is a
 * line of equal x. The anchor is the last worked cell, or the worker's own cell before any work.
 */
public final class AutomatonTargetOrder {
    /** Block cell without a level, so planners can run on plain coordinates. */
    public record Cell(int x, int y, int z) {
        public Cell offset(int dx, int dy, int dz) {
            return new Cell(x + dx, y + dy, z + dz);
        }
    }

    private AutomatonTargetOrder() {
    }

    /**
     * Never null, and never reads the y of either cell. Two cells that differ only in y compare
     * equal.
     */
    public static Comparator<Cell> from(Cell current, Cell lastWorked, AutomatonWorkArea.Side side) {
        // Before any work there is no last cell, so the worker's own cell serves as the anchor.
        Cell anchor = lastWorked != null ? lastWorked : current;
        AutomatonWorkArea.Side facing = side != null ? side : AutomatonWorkArea.Side.NORTH;
        // With a side whose x is 1 and z is 0 and an anchor at (0,0,0), cell (2,0,0) has row
        // distance 0 and along distance 2, while cell (0,0,1) has row distance 1. So (2,0,0) comes
        // first. The last two keys split ties between cells at equal distance on either side of
        // the anchor, the lower signed value first.
        return Comparator.<Cell>comparingInt(cell -> Math.abs(row(cell, facing) - row(anchor, facing)))
                .thenComparingInt(cell -> Math.abs(along(cell, facing) - along(anchor, facing)))
                .thenComparingInt(cell -> along(cell, facing))
                .thenComparingInt(cell -> row(cell, facing));
    }

    private static int row(Cell cell, AutomatonWorkArea.Side side) {
        return cell.x() * side.z - cell.z() * side.x;
    }

    private static int along(Cell cell, AutomatonWorkArea.Side side) {
        return cell.x() * side.x + cell.z() * side.z;
    }
}
