/*
 * Draws the mana drill item as a body plus a spinning rotor, one render submission per model
 * material. render reads from the stack whether the rotor is deployed and draws the rotor only
 * when it is not, spun by the wall clock. submitBody and submitRotor are public so other renderers
 * can reuse the geometry; the rotor projectile renderer calls submitRotor. Each material draws
 * with its own texture from LAYERS. All are cutout except the mana glow, which is emissive
 * translucent.
 */
package br.com.pritenix.industrialized.neoforge.client.render;

import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedDataComponents;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ManaDrillRenderer implements ArcaneDynamicItemRenderer {
    private static final String NAMESPACE = "arcane_realms_industrialized";
    private static final String TEXTURE_ROOT = "textures/item/mana_drill/";
    /**
     * The rotor's spin pivot in model pixels, a sixteenth of a block each.
     */
    private static final float ROTOR_PIVOT_Y = 7.4f;
    private static final float ROTOR_PIVOT_Z = 5.95f;
    /**
     * Built once when the class loads and made immutable. submit looks up every Material constant
     * here, so each one needs an entry.
     */
    private static final Map<ManaDrillModelData.Material, RenderType> LAYERS = layers();

    @Override
    public void render(
            final ItemStack stack,
            final ItemDisplayContext displayContext,
            final PoseStack poseStack,
            final SubmitNodeCollector submitNodeCollector,
            final int light,
            final int overlay
    ) {
        // A stack without the component counts as not deployed, so the rotor is drawn.
        final boolean deployed = stack.getOrDefault(IndustrializedDataComponents.MANA_DRILL_ROTOR_DEPLOYED.get(), false);
        poseStack.pushPose();
        // Shifts the model into place inside the item's space; the half-block x offset centres it.
        poseStack.translate(0.5d, 0.0d, 0.32d);
        submitBody(poseStack, submitNodeCollector, light, overlay);
        if (!deployed) {
            // Milliseconds mod 1200, times 0.3, gives 0 to 359.7 degrees: one full turn every 1.2
            // seconds. For example, 600 ms gives 180 degrees.
            final float rotorAngle = (Util.getMillis() % 1200L) * 0.3f;
            submitRotor(poseStack, submitNodeCollector, light, overlay, rotorAngle);
        }
        poseStack.popPose();
    }

    public static void submitBody(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int light,
            final int overlay
    ) {
        submit(poseStack, collector, light, overlay, true, false);
    }

    public static void submitRotor(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int light,
            final int overlay,
            final float spinDegrees
    ) {
        poseStack.pushPose();
        // Move to the pivot, rotate about Z, then move back, so the rotor spins around its pivot
        // instead of the model origin. The push/pop keeps the rotation from affecting later
        // submissions.
        poseStack.translate(0.0d, ROTOR_PIVOT_Y / 16.0d, ROTOR_PIVOT_Z / 16.0d);
        poseStack.mulPose(Axis.ZP.rotationDegrees(spinDegrees));
        poseStack.translate(0.0d, -ROTOR_PIVOT_Y / 16.0d, -ROTOR_PIVOT_Z / 16.0d);
        submit(poseStack, collector, light, overlay, false, true);
        poseStack.popPose();
    }

    private static void submit(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int light,
            final int overlay,
            final boolean body,
            final boolean rotor
    ) {
        // Every material gets a submission even when the requested part has no cubes of it; those
        // passes emit no vertices.
        for (final ManaDrillModelData.Material material : ManaDrillModelData.Material.values()) {
            // The mana glow is always drawn at full brightness.
            final int partLight = material == ManaDrillModelData.Material.MANA_GLOW ? 15728880 : light;
            ArcaneRenderSubmission.submit(
                    poseStack,
                    collector,
                    LAYERS.get(material),
                    (pose, vertices) -> ManaDrillBlockbenchRenderer.renderMaterial(
                            material,
                            body,
                            rotor,
                            pose,
                            vertices,
                            partLight,
                            overlay
                    )
            );
        }
    }

    private static Map<ManaDrillModelData.Material, RenderType> layers() {
        final EnumMap<ManaDrillModelData.Material, RenderType> layers =
                new EnumMap<>(ManaDrillModelData.Material.class);
        layers.put(ManaDrillModelData.Material.DEEPSLATE_DARK, cutout("deepslate_dark.png"));
        layers.put(ManaDrillModelData.Material.DEEPSLATE_EDGE, cutout("deepslate_edge.png"));
        layers.put(ManaDrillModelData.Material.COPPER, cutout("resonant_copper.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_DARK, cutout("amethyst_shadow.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_MID, cutout("amethyst_mid.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_LIGHT, cutout("amethyst_light.png"));
        layers.put(
                ManaDrillModelData.Material.MANA_GLOW,
                RenderTypes.entityTranslucentEmissive(texture("mana_cyan.png"))
        );
        return Map.copyOf(layers);
    }

    private static RenderType cutout(final String fileName) {
        return RenderTypes.entityCutout(texture(fileName));
    }

    private static Identifier texture(final String fileName) {
        return Identifier.fromNamespaceAndPath(NAMESPACE, TEXTURE_ROOT + fileName);
    }
}
