// Stand-in for Minecraft's WindowRenderState: window values read while rendering (not the real code).
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    public float appropriateLineWidth = 1.0F;
}
