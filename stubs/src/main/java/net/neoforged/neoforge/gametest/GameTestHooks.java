// Stand-in for NeoForge's GameTestHooks: whether game tests are enabled in this run (not the real code).
package net.neoforged.neoforge.gametest;

public final class GameTestHooks {
    /** Starts from the system property neoforge.enableGameTest; the start can set it. */
    private static volatile boolean enabled = Boolean.getBoolean("neoforge.enableGameTest");

    private GameTestHooks() {
    }

    public static boolean isGametestEnabled() {
        return enabled;
    }

    /** Stand-in setter used by the start (--gametest) before loading the mods. */
    public static void setGametestEnabled(boolean value) {
        enabled = value;
    }
}
