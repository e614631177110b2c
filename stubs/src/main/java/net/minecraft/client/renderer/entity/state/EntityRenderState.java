// Stand-in for Minecraft's EntityRenderState: what an entity renderer reads while drawing (not the real code).
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords;
    public float partialTick;
}
