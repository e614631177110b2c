// Stand-in for NeoForge's ExtractBlockOutlineRenderStateEvent: lets mods replace the outline of the block being looked at (not the real code).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.CustomBlockOutlineRenderer;

public class ExtractBlockOutlineRenderStateEvent extends Event {
    private final BlockState blockState;
    private final BlockOutlineRenderState renderState;
    /**
     * Only collected here, since nothing reads the list back, whereas NeoForge draws these
     * renderers for the outline.
     */
    private final List<CustomBlockOutlineRenderer> customRenderers = new ArrayList<>();

    public ExtractBlockOutlineRenderStateEvent(BlockState blockState, BlockOutlineRenderState renderState) {
        this.blockState = blockState;
        this.renderState = renderState;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void addCustomRenderer(CustomBlockOutlineRenderer renderer) {
        customRenderers.add(renderer);
    }
}
