// Stand-in for the base mod's ArcaneRenderSubmission: hands custom geometry to the frame's node collector (not the real code).
package br.com.pritenix.api.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Vector3f;

public final class ArcaneRenderSubmission {
    private ArcaneRenderSubmission() {
    }

    // Draws geometry with a pose stack that starts at the submitted pose.
    @FunctionalInterface
    public interface Geometry {
        void draw(PoseStack poseStack, VertexConsumer consumer);
    }

    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
            Geometry geometry) {
        collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
            PoseStack local = new PoseStack();
            local.mulPose(pose.pose());
            geometry.draw(local, consumer);
        });
    }

    // A consumer the caller fills right away (positions through its own poses); the vertices are
    // handed to the collector as one piece of geometry.
    public static VertexConsumer deferred(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType) {
        DeferredVertices vertices = new DeferredVertices();
        collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> vertices.replay(consumer));
        return vertices;
    }

    private static final class DeferredVertices implements VertexConsumer {
        private static final class Vertex {
            final Vector3f position;
            int color = -1;
            float u;
            float v;
            int overlay;
            int light;
            final Vector3f normal = new Vector3f(0.0F, 1.0F, 0.0F);
            float lineWidth = 1.0F;

            Vertex(Vector3f position) {
                this.position = position;
            }
        }

        private final List<Vertex> vertices = new ArrayList<>();
        private Vertex current = new Vertex(new Vector3f());

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            current = new Vertex(pose.pose().transformPosition(new Vector3f(x, y, z)));
            vertices.add(current);
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            current.color = color;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current.u = u;
            current.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            current.overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            current.light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            pose.pose().transformDirection(current.normal.set(x, y, z));
            if (current.normal.lengthSquared() > 0.0F) {
                current.normal.normalize();
            }
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            current.lineWidth = width;
            return this;
        }

        // Positions and normals are already transformed, so they replay under an identity pose.
        void replay(VertexConsumer consumer) {
            PoseStack.Pose identity = new PoseStack().last();
            for (Vertex vertex : vertices) {
                consumer.addVertex(identity, vertex.position.x, vertex.position.y, vertex.position.z);
                consumer.setColor(vertex.color);
                consumer.setUv(vertex.u, vertex.v);
                consumer.setOverlay(vertex.overlay);
                consumer.setLight(vertex.light);
                consumer.setNormal(identity, vertex.normal.x, vertex.normal.y, vertex.normal.z);
                consumer.setLineWidth(vertex.lineWidth);
            }
        }
    }
}
