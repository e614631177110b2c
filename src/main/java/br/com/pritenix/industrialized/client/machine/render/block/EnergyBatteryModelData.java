/*
 * Holds the battery's static geometry. Cube.materials holds indexes into MATERIALS, one per face.
 * Each material's Layer decides whether its faces go to the lit or the glowing pass.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

/**
 * Energy battery model for EnergyBatteryModelRenderer, in model pixels facing north: materials by
 * atlas tile, and cubes with six face materials (north, south, east, west, up, down order of
 * GeneratedCuboidGeometry) and four UV values per face. The geometry is a plain charge cell.
 */
final class EnergyBatteryModelData {
    enum Layer {
        SOLID,
        EMISSIVE
    }

    record Material(String name, Layer layer) {
    }

    record Cube(String name, float[] from, float[] to, float[] origin, float[] rotation, float[] uvs, int[] materials) {
    }

    /**
     * Index order matters, since cube face entries refer to positions here. Index 0 is the only
     * SOLID material.
     */
    static final Material[] MATERIALS = {
        new Material("battery_amethyst", Layer.SOLID),
        new Material("battery_amethyst_active", Layer.EMISSIVE),
        new Material("battery_arcane_cyan", Layer.EMISSIVE)
    };

    private static final float[] FULL_FACES = {
        0, 0, 32, 32, 0, 0, 32, 32, 0, 0, 32, 32, 0, 0, 32, 32, 0, 0, 32, 32, 0, 0, 32, 32
    };

    /**
     * A single core spanning x 4 to 12, y 1 to 15 and z 4 to 12, with all six faces using material
     * 0.
     */
    static final Cube[] CUBES = {
        new Cube("cell_1_core", new float[] {4, 1, 4}, new float[] {12, 15, 12}, new float[] {8, 8, 8},
            new float[] {0, 0, 0}, FULL_FACES, new int[] {0, 0, 0, 0, 0, 0})
    };
    /**
     * Both placed arrays are the same array instance as CUBES, so changing an element of one
     * changes all three.
     */
    static final Cube[] PLACED_SOLID_CUBES = CUBES;
    static final Cube[] PLACED_EMISSIVE_CUBES = CUBES;

    private EnergyBatteryModelData() {
    }
}
