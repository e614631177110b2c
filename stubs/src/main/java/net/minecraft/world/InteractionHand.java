// Stand-in for Minecraft's InteractionHand: which hand a player uses (not the real code).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
