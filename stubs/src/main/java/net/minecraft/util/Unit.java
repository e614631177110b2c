// Stand-in for Minecraft's Unit: the one value of a type that carries no data (not the real code).
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
