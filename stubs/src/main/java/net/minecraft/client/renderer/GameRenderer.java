// Stand-in for Minecraft's GameRenderer: holds the render state of the current frame (not the real code).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState gameRenderState = new GameRenderState();

    public GameRenderState getGameRenderState() {
        return gameRenderState;
    }
}
