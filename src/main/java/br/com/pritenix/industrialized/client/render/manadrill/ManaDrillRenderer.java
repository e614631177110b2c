/*
 * Draws the Mana Drill item by submitting its body and, unless the drill is deployed, its rotor,
 * with one ArcaneRenderSubmission per material. The item entry point gets a State from
 * ManaDrillClientMotion and passes it to the State overload. That overload applies the base
 * offset, shake, recoil and roll inside its own push and pop before submitting. submitBody and
 * submitRotor are public so other renderers can reuse the geometry, as the rotor projectile
 * renderer does. Each material's render type is built once into LAYERS.
 */
package br.com.pritenix.industrialized.client.render.manadrill;

import br.com.pritenix.api.client.render.ArcaneDynamicItemRenderer;
import br.com.pritenix.api.client.render.ArcaneRenderSubmission;
import br.com.pritenix.industrialized.client.manadrill.ManaDrillClientMotion;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the Mana Drill from its Blockbench cuboids, with the rotor spun about its pivot
 * and hidden while deployed.
 */
public final class ManaDrillRenderer implements ArcaneDynamicItemRenderer {

    private static final String NAMESPACE = "arcane_realms_industrialized";

    private static final String TEXTURE_ROOT = "textures/item/mana_drill/";

    /**
     * The rotor pivot is given in model pixels; both the rotor spin and the whole-model roll
     * rotate about Z through this point.
     */
    private static final float ROTOR_PIVOT_Y = 7.4F;

    private static final float ROTOR_PIVOT_Z = 5.95F;

    /**
     * Built once when the class loads and held as an unmodifiable copy.
     */
    private static final Map<ManaDrillModelData.Material, RenderType> LAYERS = layers();

    /**
     * Visual state for one frame: rotor spin plus recoil, shake and roll offsets.
     */
    public record State(boolean deployed, float rotorDegrees, float recoilPixels, float shakeX,
                        float shakeY, float rollDegrees) {

        /**
         * An idle state has no recoil, shake or roll; only the rotor angle varies.
         */
        public static State idle(boolean deployed, float rotorDegrees) {
            return new State(deployed, rotorDegrees, 0, 0, 0, 0);
        }
    }

    @Override
    public void render(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                       SubmitNodeCollector submitNodeCollector, int light, int overlay) {
        render(ManaDrillClientMotion.renderState(stack), poseStack, submitNodeCollector, light, overlay);
    }

    public void render(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       int light, int overlay) {
        poseStack.pushPose();
        // The push and pop around this method keep every offset and rotation out of the caller's
        // pose stack.
        poseStack.translate(0.5D, 0.0D, 0.32D);
        // Shake and recoil are given in pixels and divided by 16 to get blocks; recoil pushes the
        // model toward -Z.
        poseStack.translate(state.shakeX() / 16.0D, state.shakeY() / 16.0D, -state.recoilPixels() / 16.0D);
        if (state.rollDegrees() != 0.0F) {
            // Moving to the pivot, rotating and moving back rolls the model about the pivot
            // instead of the origin; the roll is skipped when it is exactly 0.
            poseStack.translate(0.0D, ROTOR_PIVOT_Y / 16.0D, ROTOR_PIVOT_Z / 16.0D);
            poseStack.mulPose(Axis.ZP.rotationDegrees(state.rollDegrees()));
            poseStack.translate(0.0D, -ROTOR_PIVOT_Y / 16.0D, -ROTOR_PIVOT_Z / 16.0D);
        }

        submitBody(poseStack, submitNodeCollector, light, overlay);
        if (!state.deployed()) {
            submitRotor(poseStack, submitNodeCollector, light, overlay, state.rotorDegrees());
        }
        poseStack.popPose();
    }

    public static void submitBody(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
        submit(poseStack, collector, light, overlay, true, false);
    }

    public static void submitRotor(PoseStack poseStack, SubmitNodeCollector collector, int light,
                                   int overlay, float spinDegrees) {
        // Its own push and pop keep the spin from affecting anything the caller submits
        // afterwards.
        poseStack.pushPose();
        poseStack.translate(0.0D, ROTOR_PIVOT_Y / 16.0D, ROTOR_PIVOT_Z / 16.0D);
        poseStack.mulPose(Axis.ZP.rotationDegrees(spinDegrees));
        poseStack.translate(0.0D, -ROTOR_PIVOT_Y / 16.0D, -ROTOR_PIVOT_Z / 16.0D);
        submit(poseStack, collector, light, overlay, false, true);
        poseStack.popPose();
    }

    private static void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
                               boolean body, boolean rotor) {
        for (ManaDrillModelData.Material material : ManaDrillModelData.Material.values()) {
            // The mana glow is always drawn at full brightness.
            int materialLight = material == ManaDrillModelData.Material.MANA_GLOW ? 15728880 : light;
            // One submission is made for every material even when no cube matches these flags;
            // renderMaterial then emits no vertices for it.
            ArcaneRenderSubmission.submit(poseStack, collector, LAYERS.get(material),
                    (pose, buffer) -> ManaDrillBlockbenchRenderer.renderMaterial(
                            material, body, rotor, pose, buffer, materialLight, overlay));
        }
    }

    /** Cutout layers for the solid materials; the mana glow uses a translucent emissive layer. */
    private static Map<ManaDrillModelData.Material, RenderType> layers() {
        EnumMap<ManaDrillModelData.Material, RenderType> layers =
                new EnumMap<>(ManaDrillModelData.Material.class);
        layers.put(ManaDrillModelData.Material.DEEPSLATE_DARK, cutout("deepslate_dark.png"));
        layers.put(ManaDrillModelData.Material.DEEPSLATE_EDGE, cutout("deepslate_edge.png"));
        layers.put(ManaDrillModelData.Material.COPPER, cutout("resonant_copper.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_DARK, cutout("amethyst_shadow.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_MID, cutout("amethyst_mid.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_LIGHT, cutout("amethyst_light.png"));
        layers.put(ManaDrillModelData.Material.MANA_GLOW,
                RenderTypes.entityTranslucentEmissive(texture("mana_cyan.png")));
        // A material left out of this map would make LAYERS.get return null in submit.
        return Map.copyOf(layers);
    }

    private static RenderType cutout(String fileName) {
        return RenderTypes.entityCutout(texture(fileName));
    }

    private static Identifier texture(String fileName) {
        // For example "mana_cyan.png" resolves to
        // arcane_realms_industrialized:textures/item/mana_drill/mana_cyan.png.
        return Identifier.fromNamespaceAndPath(NAMESPACE, TEXTURE_ROOT + fileName);
    }
}
