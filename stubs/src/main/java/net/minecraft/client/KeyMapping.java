// Stand-in for Minecraft's KeyMapping: a named key binding and whether it is held (not the real code).
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;

    public KeyMapping(String name) {
        this.name = name;
    }

    public boolean isDown() {
        // Always false in this stub, since nothing sets it, unlike Minecraft, where it follows the
        // bound key.
        return down;
    }

    @Override
    public String toString() {
        return name;
    }
}
