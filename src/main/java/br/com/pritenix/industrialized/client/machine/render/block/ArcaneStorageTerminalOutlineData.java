/*
 * Holds the terminal's outline edges as a fixed table for the renderer to read.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

/**
 * Outline of the arcane storage terminal in its plainest form: the twelve edges of the full block.
 * Each row holds start xyz, end xyz (model units, 1/16 block) and the edge's unit direction as its
 * line normal.
 */
final class ArcaneStorageTerminalOutlineData {
    /**
     * Twelve rows of nine floats, read by index. For example, {0,16,0,16,16,0,1,0,0} runs from
     * (0,16,0) to (16,16,0) with normal +X.
     */
    static final float[][] EDGES = {
            // Four edges along X.
            {0, 0, 0, 16, 0, 0, 1, 0, 0},
            {0, 16, 0, 16, 16, 0, 1, 0, 0},
            {0, 0, 16, 16, 0, 16, 1, 0, 0},
            {0, 16, 16, 16, 16, 16, 1, 0, 0},
            // Four edges along Y.
            {0, 0, 0, 0, 16, 0, 0, 1, 0},
            {16, 0, 0, 16, 16, 0, 0, 1, 0},
            {0, 0, 16, 0, 16, 16, 0, 1, 0},
            {16, 0, 16, 16, 16, 16, 0, 1, 0},
            // Four edges along Z.
            {0, 0, 0, 0, 0, 16, 0, 0, 1},
            {16, 0, 0, 16, 0, 16, 0, 0, 1},
            {0, 16, 0, 0, 16, 16, 0, 0, 1},
            {16, 16, 0, 16, 16, 16, 0, 0, 1}
    };

    private ArcaneStorageTerminalOutlineData() {
    }
}
