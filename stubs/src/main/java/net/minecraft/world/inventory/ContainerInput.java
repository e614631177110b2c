// Stand-in for Minecraft's ContainerInput: the kind of click made on a menu slot (not the real code).
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    PICKUP_ALL
}
