/*
 * Draws the energy battery as textured cuboids in two passes: a cutout solid pass and a
 * full-bright translucent emissive pass. Each pass goes through ArcaneRenderSubmission with a
 * callback that walks the model's cube list. renderPlaced rotates the pose to the block's facing
 * and uses the placed cube lists, while renderItem draws the full CUBES list at full charge with
 * time zero. The clamped charge decides, face by face, whether amethyst cells show their plain or
 * active material, and it brightens emissive faces with a slow sine pulse. Each face's material
 * index picks a tile in a 4 by 2 texture atlas, and the source UVs are remapped inside that tile.
 */
package br.com.pritenix.industrialized.client.machine.render.block;

import br.com.pritenix.api.client.render.ArcaneRenderSubmission;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class EnergyBatteryModelRenderer {
    private static final Identifier MATERIAL_TEXTURE = Identifier.fromNamespaceAndPath(
        "arcane_realms_industrialized",
        "textures/block/energy_battery/energy_battery_atlas.png"
    );
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(MATERIAL_TEXTURE);
    private static final RenderType EMISSIVE_LAYER =
        RenderTypes.entityTranslucentEmissive(MATERIAL_TEXTURE);
    /**
     * Packed light given to every emissive face in place of the world light, so those faces do not
     * darken with their surroundings.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    /**
     * Material indices are looked up by name once, at class load; a missing name throws
     * IllegalStateException here, which fails the class's static initialization.
     */
    private static final int AMETHYST = materialIndex("battery_amethyst");
    private static final int ACTIVE_AMETHYST = materialIndex("battery_amethyst_active");
    private static final int ARCANE_CYAN = materialIndex("battery_arcane_cyan");

    private EnergyBatteryModelRenderer() {
    }

    public static void renderPlaced(
        Direction facing,
        float time,
        float energyFraction,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        int overlay
    ) {
        // The push and pop keep the facing rotation local to this call, so it does not leak into
        // the caller's pose stack.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        renderModel(time, energyFraction, true, poseStack, collector, light, overlay);
        poseStack.popPose();
    }

    public static void renderItem(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        int overlay
    ) {
        poseStack.pushPose();
        // The item form uses time 0 and charge 1, so every amethyst cell is lit and the emissive
        // pass always runs; placed is false, so the full CUBES list is used instead of the placed
        // lists.
        renderModel(0.0F, 1.0F, false, poseStack, collector, light, overlay);
        poseStack.popPose();
    }

    private static void renderModel(
        float time,
        float energyFraction,
        boolean placed,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        int overlay
    ) {
        // Clamping keeps an out-of-range fraction from pushing cell activation or the square-root
        // brightness outside 0..1; a negative fraction becomes 0.
        float charge = Mth.clamp(energyFraction, 0.0F, 1.0F);
        ArcaneRenderSubmission.submit(
            poseStack,
            collector,
            SOLID_LAYER,
            (currentPose, vertices) -> renderLayer(
                Pass.SOLID,
                time,
                charge,
                placed,
                currentPose,
                vertices,
                light,
                overlay
            )
        );
        // At zero or near-zero charge the whole emissive submission is skipped, so emissive-layer
        // materials vanish instead of showing at the minimum grey of 142. Amethyst cells are
        // unaffected, since their activation is then at most 0.003, below the 0.025 switch.
        if (charge > 0.001F) {
            ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                EMISSIVE_LAYER,
                (currentPose, vertices) -> renderLayer(
                    Pass.EMISSIVE,
                    time,
                    charge,
                    placed,
                    currentPose,
                    vertices,
                    FULL_LIGHT,
                    overlay
                )
            );
        }
    }

    private static void renderLayer(
        Pass pass,
        float time,
        float charge,
        boolean placed,
        PoseStack poseStack,
        VertexConsumer vertices,
        int light,
        int overlay
    ) {
        // Placed rendering keeps separate cube arrays per pass, while the item path scans the
        // single CUBES array in both passes and leaves face filtering to renderedMaterial.
        EnergyBatteryModelData.Cube[] cubes = placed
            ? pass == Pass.SOLID
                ? EnergyBatteryModelData.PLACED_SOLID_CUBES
                : EnergyBatteryModelData.PLACED_EMISSIVE_CUBES
            : EnergyBatteryModelData.CUBES;
        for (EnergyBatteryModelData.Cube cube : cubes) {
            // Cubes with no face for this pass are skipped, so their pose push and element
            // rotation are never done.
            if (hasLayer(cube, pass, charge, placed)) {
                renderCube(cube, pass, time, charge, placed, poseStack, vertices, light, overlay);
            }
        }
    }

    private static boolean hasLayer(
        EnergyBatteryModelData.Cube cube,
        Pass pass,
        float charge,
        boolean placed
    ) {
        for (int material : cube.materials()) {
            if (renderedMaterial(cube, material, pass, charge, placed) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the atlas material to draw for one face in the given pass, or -1 to skip the face.
     * Amethyst faces move between passes: above 0.025 activation they draw as ACTIVE_AMETHYST in
     * the emissive pass and are dropped from the solid pass; otherwise they draw as plain AMETHYST
     * in the solid pass only. Other materials draw only in the pass that matches their declared
     * layer.
     */
    private static int renderedMaterial(
        EnergyBatteryModelData.Cube cube,
        int sourceMaterial,
        Pass pass,
        float charge,
        boolean placed
    ) {
        // In the placed solid pass only amethyst faces are drawn; every other face is skipped
        // here.
        if (placed && pass == Pass.SOLID && sourceMaterial != AMETHYST) {
            return -1;
        }
        if (sourceMaterial == AMETHYST) {
            // For charge 0.5, cell 1 has activation 1 and cell 2 has 0.5, so both are active; cell
            // 3 has 0 and stays plain solid amethyst.
            boolean active = cellActivation(cube.name(), charge) > 0.025F;
            if (pass == Pass.SOLID) {
                return active ? -1 : AMETHYST;
            }
            return active ? ACTIVE_AMETHYST : -1;
        }
        EnergyBatteryModelData.Layer layer =
            EnergyBatteryModelData.MATERIALS[sourceMaterial].layer();
        if (pass == Pass.SOLID) {
            return layer == EnergyBatteryModelData.Layer.SOLID ? sourceMaterial : -1;
        }
        return layer == EnergyBatteryModelData.Layer.EMISSIVE ? sourceMaterial : -1;
    }

    private static void renderCube(
        EnergyBatteryModelData.Cube cube,
        Pass pass,
        float time,
        float charge,
        boolean placed,
        PoseStack poseStack,
        VertexConsumer vertices,
        int light,
        int overlay
    ) {
        poseStack.pushPose();
        applyElementRotation(poseStack, cube.origin(), cube.rotation());
        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();
        // Faces are indexed 0 to 5, and each has four UV values starting at faceIndex * 4: u0, v0,
        // u1, v1 in source texture units.
        for (int faceIndex = 0; faceIndex < 6; faceIndex++) {
            int sourceMaterial = cube.materials()[faceIndex];
            int material = renderedMaterial(cube, sourceMaterial, pass, charge, placed);
            if (material < 0) {
                continue;
            }
            int uvOffset = faceIndex * 4;
            GeneratedCuboidGeometry.emitFace(
                poseStack.last(),
                vertices,
                light,
                overlay,
                pass == Pass.EMISSIVE
                    ? emissiveColor(cube, sourceMaterial, charge, time)
                    : 0xFFFFFFFF,
                from,
                to,
                faceIndex,
                atlasU(material, uvs[uvOffset]),
                atlasV(material, uvs[uvOffset + 1]),
                atlasU(material, uvs[uvOffset + 2]),
                atlasV(material, uvs[uvOffset + 3]),
                16.0F,
                0.0F
            );
        }
        poseStack.popPose();
    }

    /**
     * Maps a cube to cell 1, 2 or 3 by the marker in its name, defaulting to 1 when there is none,
     * and splits charge into three equal bands. Cell n goes from 0 to 1 as charge rises from
     * (n-1)/3 to n/3; for charge 0.5, cell 2 gives 1.5 - 1 = 0.5.
     */
    private static float cellActivation(String cubeName, float charge) {
        int cell = cubeName.contains("cell_1_")
            ? 1
            : cubeName.contains("cell_2_") ? 2 : cubeName.contains("cell_3_") ? 3 : 1;
        return Mth.clamp(charge * 3.0F - (cell - 1), 0.0F, 1.0F);
    }

    private static int emissiveColor(
        EnergyBatteryModelData.Cube cube,
        int sourceMaterial,
        float charge,
        float time
    ) {
        // Brightness comes from the cell activation for amethyst and from the square root of
        // charge for everything else, which lifts low charges (0.25 gives 0.5).
        float intensity = sourceMaterial == AMETHYST
            ? cellActivation(cube.name(), charge)
            : (float) Math.sqrt(charge);
        // The pulse swings between 0.88 and 1.0, with one cycle every 2π/0.12, about 52 units of
        // time.
        float pulse = 0.94F + Mth.sin(time * 0.12F) * 0.06F;
        // The result maps to a grey from 142 to 255; at charge 0.25 and time 0, a non-amethyst
        // face gets 0.5 * 0.94 = 0.47, so the channel is 142 + 0.47 * 113 ≈ 195.
        int channel = Math.round(
            Mth.lerp(Mth.clamp(intensity * pulse, 0.0F, 1.0F), 142.0F, 255.0F)
        );
        return 0xFF000000 | (channel << 16) | (channel << 8) | channel;
    }

    /**
     * Rotates the element about its origin, given in model units of 1/16 block, applying X, then
     * Y, then Z; an all-zero rotation returns early and leaves the pose untouched.
     */
    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        if (rotation[0] == 0.0F && rotation[1] == 0.0F && rotation[2] == 0.0F) {
            return;
        }
        translateModelUnits(poseStack, origin[0], origin[1], origin[2]);
        if (rotation[0] != 0.0F) {
            poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
        }
        if (rotation[1] != 0.0F) {
            poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
        }
        if (rotation[2] != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
        }
        translateModelUnits(poseStack, -origin[0], -origin[1], -origin[2]);
    }

    /**
     * The atlas has 4 columns of 72-pixel tiles across 288 pixels; a source U in 0..32 is clamped
     * and squeezed into 63 pixels, starting 4.5 pixels inside the tile. Material 5 with U 16 lands
     * in column 1 at pixel 72 + 4.5 + 31.5 = 108, which gives 0.375.
     */
    private static float atlasU(int material, float sourceU) {
        int tileX = material % 4;
        float normalized =
            Mth.clamp(sourceU / 32.0F, 0.0F, 1.0F);
        float pixel = tileX * 72
            + 4
            + 0.5F
            + normalized * 63.0F;
        return pixel / 288.0F;
    }

    /**
     * Rows come from material / 4 over a 144-pixel height, so two rows of four leave room for
     * eight materials; material 5 with V 0 gives pixel 76.5, about 0.531.
     */
    private static float atlasV(int material, float sourceV) {
        int tileY = material / 4;
        float normalized =
            Mth.clamp(sourceV / 32.0F, 0.0F, 1.0F);
        float pixel = tileY * 72
            + 4
            + 0.5F
            + normalized * 63.0F;
        return pixel / 144.0F;
    }

    /**
     * Linear search of the material table by name, used only by the static constants above.
     */
    private static int materialIndex(String name) {
        for (int index = 0; index < EnergyBatteryModelData.MATERIALS.length; index++) {
            if (EnergyBatteryModelData.MATERIALS[index].name().equals(name)) {
                return index;
            }
        }
        throw new IllegalStateException("Missing Energy Battery material: " + name);
    }

    /**
     * Turns the model about the block's vertical centre line; NORTH and any other direction,
     * including UP and DOWN, leave it unrotated.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        float rotation = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
    }

    /**
     * Converts model units, sixteen per block, into block units.
     */
    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        float scale = 0.0625F;
        poseStack.translate(x * scale, y * scale, z * scale);
    }

    /**
     * Names the render type a callback is filling, and with it which faces renderedMaterial lets
     * through.
     */
    private enum Pass {
        SOLID,
        EMISSIVE
    }
}
