package br.com.pritenix.industrialized.automaton;

/**
 * Axis-aligned block box an automaton works in; each axis spans at most
 * 65 blocks.
 */
public record AutomatonWorkArea(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    public static final int PROTECTED_RADIUS = 4;

    /** Horizontal side used to shift the area and to lay out its ramp. */
    public enum Side {
        NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0);
        public final int x, z;
        Side(int x, int z) { this.x = x; this.z = z; }
        public Side next() { return values()[(ordinal() + 1) % values().length]; }
    }

    public AutomatonWorkArea {
        // The long casts keep the span check from overflowing near the int limits; a span of 64
        // means 65 blocks.
        if (minX > maxX || minY > maxY || minZ > maxZ
                || (long) maxX - minX > 64L
                || (long) maxY - minY > 64L
                || (long) maxZ - minZ > 64L)
            throw new IllegalArgumentException("Invalid work area bounds");
    }

    /** Vertical extent relative to the base height. */
    public record Vertical(int offset, int above, int below) {
        public static final int MAX_EXTENT = 32;
        public static final int DEFAULT_EXTENT = 4;
        public static final Vertical BASE_LAYER = new Vertical(0, DEFAULT_EXTENT, DEFAULT_EXTENT);

        /**
         * The offset is unbounded; only above and below are limited to 0..32.
         */
        public Vertical {
            if (above < 0 || above > MAX_EXTENT || below < 0 || below > MAX_EXTENT)
                throw new IllegalArgumentException("Invalid vertical extent");
        }

        public int layer(AutomatonBaseRules.Home home) { return home.y() + offset; }
    }

    /**
     * Cube of the given range around the base, or shifted towards the given
     * side so that it lies just outside the protected radius.
     */
    public static AutomatonWorkArea around(AutomatonBaseRules.Home home, int range, Side gapSide) {
        // Shifting by range + radius + 1 puts the nearest edge one block past the protected
        // radius; e.g. range 8 places the centre 13 blocks away.
        int offset = gapSide == null ? 0 : range + PROTECTED_RADIUS + 1;
        int cx = home.x() + (gapSide == null ? 0 : offset * gapSide.x);
        int cz = home.z() + (gapSide == null ? 0 : offset * gapSide.z);
        return new AutomatonWorkArea(cx - range, home.y() - range, cz - range,
                cx + range, home.y() + range, cz + range);
    }

    public boolean contains(double x, double y, double z) {
        // NaN and infinite coordinates are never contained.
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.floor(x) >= minX && Math.floor(x) <= maxX
                && Math.floor(y) >= minY && Math.floor(y) <= maxY
                && Math.floor(z) >= minZ && Math.floor(z) <= maxZ;
    }

    /**
     * Indices 0..2 are the minimums and 3..4 the maximums; any other index returns maxZ.
     */
    public int bound(int index) {
        return switch (index) { case 0 -> minX; case 1 -> minY; case 2 -> minZ;
            case 3 -> maxX; case 4 -> maxY; default -> maxZ; };
    }

    public int depth() { return maxY - minY + 1; }

    /**
     * Position of a column along the ramp spiral seen from the given side, or
     * -1 when the column lies outside the area or the spiral is deeper than
     * the area.
     */
    public int rampStep(Side side, int x, int z) {
        boolean depthX = side.x != 0;
        int depth = depthX ? maxZ - minZ + 1 : maxX - minX + 1;
        int span = depthX ? maxX - minX + 1 : maxZ - minZ + 1;
        int alongChecked = switch (side) {
            case NORTH -> x - minX; case EAST -> z - minZ;
            case SOUTH -> maxX - x; case WEST -> maxZ - z; };
        int depthChecked = switch (side) {
            case NORTH -> maxZ - z; case EAST -> x - minX;
            case SOUTH -> z - minZ; case WEST -> maxX - x; };
        if (alongChecked < 0 || depthChecked < 0|| alongChecked >= depth || depthChecked >= span)
            return -1;
        int step = spiralIndex(alongChecked, depthChecked, depth, span);
        // A spiral longer than the area is deep has no ramp past the bottom layer.
        return step < depth() ? step : -1;
    }

    public boolean keepsRamp(Side side, int x, int terminalY, int z) {
        int step = rampStep(side, x, z);
        // A column at ramp step s keeps its terminal height at most maxY - s, so the ramp descends
        // one block per step.
        return step >= 0 && terminalY >= minY && terminalY <= maxY - step;
    }

    /** Index of a cell on an inward spiral over a depth by span rectangle. */
    static int spiralIndex(int a, int b, int depth, int span) {
        int ring = Math.min(Math.min(a, b), Math.min(depth - 1 - a, span - 1 - b));
        int before = 0;
        for (int k = 0; k < ring; k++) before += perimeter(depth - 2 * k, span - 2 * k);
        int rd = depth - 2 * ring, rs = span - 2 * ring;
        int am = a - ring, bm = b - ring;
        // A one-wide ring is walked as a straight line.
        if (rs == 1) return before + am;
        if (rd == 1) return before + bm;
        if (bm == 0) return before + am;
        if (am == rd - 1) return before + rd - 1 + bm;
        if (bm == rs - 1) return before + (rd - 1) + (rs - 1) + (rd - 1 - am);
        return before + 2 * (rd - 1) + (rs - 1) + (rs - 1 - bm);
    }

    private static int perimeter(int a, int b) {
        // A strip one cell wide has a*b cells, not the 2(a+b)-4 of a hollow ring.
        return a == 1 || b == 1 ? a * b : 2 * (a + b) - 4;
    }
}
