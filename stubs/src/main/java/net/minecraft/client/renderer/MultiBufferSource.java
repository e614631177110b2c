// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type (not the real code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // Keeps one consumer per render type; ending a batch forgets the last type used (nothing is drawn).
    class BufferSource implements MultiBufferSource {
        private final Function<RenderType, VertexConsumer> consumers;
        private final Map<RenderType, VertexConsumer> open = new LinkedHashMap<>();
        private RenderType last;

        public BufferSource(Function<RenderType, VertexConsumer> consumers) {
            this.consumers = consumers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            last = renderType;
            return open.computeIfAbsent(renderType, consumers);
        }

        public void endLastBatch() {
            if (last != null) {
                open.remove(last);
                last = null;
            }
        }
    }
}
