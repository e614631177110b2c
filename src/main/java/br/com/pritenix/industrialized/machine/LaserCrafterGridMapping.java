/*
 * Converts a slot index in a small pattern of up to 3x3 into its row-major index within a 3x3
 * grid. The pattern is placed at the given left and top offset, and any input that would fall
 * outside the grid returns -1.
 */
package br.com.pritenix.industrialized.machine;

public final class LaserCrafterGridMapping {
    private LaserCrafterGridMapping() {
    }

    public static int expandedSlot(
            int compactSlot,
            int compactWidth,
            int compactHeight,
            int left,
            int top) {
        if (compactWidth <= 0
                || compactHeight <= 0
                || compactWidth > 3
                || compactHeight > 3
                || left < 0
                || top < 0
                || left + compactWidth > 3
                || top + compactHeight > 3
                || compactSlot < 0
                || compactSlot >= compactWidth * compactHeight) {
            return -1;
        }
        // A 2x2 pattern at left 1, top 1 puts slot 3 at x=1, y=1, which maps to (1+1)*3+1+1 = 8.
        int x = compactSlot % compactWidth;
        int y = compactSlot / compactWidth;
        return (top + y) * 3 + left + x;
    }
}
