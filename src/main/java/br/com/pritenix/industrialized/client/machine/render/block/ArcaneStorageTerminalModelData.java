/*
 * Holds the static geometry of the terminal's emissive layer. Cubes point into MATERIALS by index,
 * and each cube carries its own bounds, pivot, rotation and face UVs.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

/**
 * Emissive cubes of the arcane storage terminal, in model units (1/16 block), in their plainest
 * form: an amethyst shell over the whole block and a cyan channel strip on its north face.
 */
final class ArcaneStorageTerminalModelData {
    /** Four UV values per face on a 32-pixel grid, each face covering its whole sprite. */
    private static final float[] FULL_FACES = {
            0, 0, 32, 32,
            0, 0, 32, 32,
            0, 0, 32, 32,
            0, 0, 32, 32,
            0, 0, 32, 32,
            0, 0, 32, 32
    };
    /**
     * Shared by both cubes, which are drawn unrotated about their origin.
     */
    private static final float[] NO_ROTATION = {0.0F, 0.0F, 0.0F};

    /**
     * Order matters: Cube.material is an index into this array, so 0 is the shell and 1 is the
     * channel strip.
     */
    static final Material[] MATERIALS = {
            new Material("terminal_amethyst", "terminal_amethyst"),
            new Material("terminal_channel_cyan", "terminal_channel_cyan")
    };

    /**
     * The shell spans the whole block, 0 to 16 on every axis. The strip covers x 4 to 12 and y 6
     * to 10, and sits from z -0.01 to 0, just in front of the shell's z=0 face, so the two
     * surfaces are not coplanar.
     */
    static final Cube[] EMISSIVE_CUBES = {
            new Cube(0, new float[]{0.0F, 0.0F, 0.0F}, new float[]{16.0F, 16.0F, 16.0F},
                    new float[]{8.0F, 8.0F, 8.0F}, NO_ROTATION, FULL_FACES),
            new Cube(1, new float[]{4.0F, 6.0F, -0.01F}, new float[]{12.0F, 10.0F, 0.0F},
                    new float[]{8.0F, 8.0F, 0.0F}, NO_ROTATION, FULL_FACES)
    };

    private ArcaneStorageTerminalModelData() {
    }

    /** A named material and its texture file under block/arcane_storage_terminal/. */
    record Material(String name, String texture) {
    }

    /** One box with its index into MATERIALS, a rotation (degrees, X/Y/Z) about origin, and face UVs. */
    record Cube(int material, float[] from, float[] to, float[] origin, float[] rotation, float[] uvs) {
    }
}
