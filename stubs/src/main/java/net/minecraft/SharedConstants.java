// Stand-in for Minecraft's SharedConstants: game-wide constants and debug switches (not the real code).
package net.minecraft;

public final class SharedConstants {
    // Debug switch: draw every block's collision and outline shapes.
    public static final boolean DEBUG_SHAPES = false;

    private SharedConstants() {
    }
}
