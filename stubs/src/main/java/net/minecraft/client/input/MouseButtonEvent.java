// Stand-in for Minecraft's MouseButtonEvent: a mouse click at GUI coordinates with its button and modifiers (not the real code).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    // GLFW's shift modifier bit.
    private static final int SHIFT = 1;

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }
}
