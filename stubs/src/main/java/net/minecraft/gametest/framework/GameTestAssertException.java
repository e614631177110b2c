// Stand-in for Minecraft's GameTestAssertException: a failed game-test assertion (not the real code).
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    private final long tick;

    public GameTestAssertException(String message, long tick) {
        super(message);
        this.tick = tick;
    }
}
