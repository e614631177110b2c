/*
 * Exposes a storage block's position, whether it is loaded, and its inventory.
 */
package br.com.pritenix.industrialized.machine.arcane;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;

public interface ArcaneStorageNode {
    BlockPos arcaneStoragePosition();

    boolean isArcaneStorageLoaded();

    Container arcaneStorageInventory();
}
