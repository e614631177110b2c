// Stand-in for Minecraft's ARGB: helpers for packed 0xAARRGGBB colors (not the real code).
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int opaque(int color) {
        return color | 0xFF000000;
    }
}
