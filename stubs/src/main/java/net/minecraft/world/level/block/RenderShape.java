// Stand-in for Minecraft's RenderShape: whether a block renders as a model (not the real code).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
