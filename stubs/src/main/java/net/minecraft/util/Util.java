// Stand-in for Minecraft's Util: miscellaneous helpers such as the millisecond clock (not the real code).
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
