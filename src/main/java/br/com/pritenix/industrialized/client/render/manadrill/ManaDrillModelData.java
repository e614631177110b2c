/*
 * Holds the mana drill's static geometry. Each cube names its material and whether it belongs to
 * the turning rotor or the fixed body.
 */
package br.com.pritenix.industrialized.client.render.manadrill;

/**
 * Cube data of the mana drill model, in model pixels (1/16 block), in its plainest form: a body
 * box, a glow strip on top and a rotor plate in front turning about the rotor pivot (y 7.4, z 5.95).
 */
final class ManaDrillModelData {
    /** Four UV values per face (u0, v0, u1, v1 in 0..16), faces in the order -Z, +X, +Z, -X, +Y, -Y. */
    private static final float[] FULL_FACES = {
            0, 0, 16, 16,
            0, 0, 16, 16,
            0, 0, 16, 16,
            0, 0, 16, 16,
            0, 0, 16, 16,
            0, 0, 16, 16
    };

    /**
     * The copper plate is the only rotor cube. Its y range, 4.4 to 10.4, is centred on the pivot
     * height: (4.4 + 10.4) / 2 = 7.4. It spans z 5 to 6, directly in front of the body, which
     * starts at z 6.
     */
    static final Cube[] CUBES = {
            new Cube(Material.DEEPSLATE_DARK, false, new float[]{-2.0F, 5.0F, 6.0F}, new float[]{2.0F, 10.0F, 16.0F}, FULL_FACES),
            new Cube(Material.MANA_GLOW, false, new float[]{-1.0F, 10.0F, 8.0F}, new float[]{1.0F, 10.5F, 14.0F}, FULL_FACES),
            new Cube(Material.COPPER, true, new float[]{-3.0F, 4.4F, 5.0F}, new float[]{3.0F, 10.4F, 6.0F}, FULL_FACES)
    };

    private ManaDrillModelData() {
    }

    enum Material {
        DEEPSLATE_DARK,
        DEEPSLATE_EDGE,
        COPPER,
        AMETHYST_DARK,
        AMETHYST_MID,
        AMETHYST_LIGHT,
        MANA_GLOW
    }

    /** One box; rotor cubes spin with the rotor, the others belong to the body. */
    record Cube(Material material, boolean rotor, float[] from, float[] to, float[] uvs) {
    }
}
