// Stand-in for Minecraft's BooleanOp: how two shapes combine (only the union is used here; not the real code).
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    OR
}
