// Stand-in for NeoForge's ExtractLevelRenderStateEvent: lets mods add data to a frame's level render state (not the real code).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final LevelRenderState renderState;
    private final Camera camera;

    public ExtractLevelRenderStateEvent(LevelRenderState renderState, Camera camera) {
        this.renderState = renderState;
        this.camera = camera;
    }

    public LevelRenderState getRenderState() {
        return renderState;
    }

    public Camera getCamera() {
        return camera;
    }
}
