// Stand-in for Minecraft's GameRenderState: the per-frame state of the game renderer (not the real code).
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
