// Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling overlay type is used (not the real code).
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    // Block-breaking progress drawn over a model, with the pose it is drawn at.
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
