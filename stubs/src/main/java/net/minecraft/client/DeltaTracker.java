// Stand-in for Minecraft's DeltaTracker: the fraction of a tick elapsed at the current frame (not the real code).
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
        // Always 0 in this stub, whatever the argument, since nothing sets it; in Minecraft it is
        // the part of the current tick that has passed.
        return partialTick;
    }
}
