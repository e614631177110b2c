package br.com.pritenix.industrialized.machine.arcane;

import net.minecraft.core.BlockPos;

/**
 * Participant in the Arcane Laser Network, identified by its block position.
 */
public interface ArcaneCurrentEndpoint {
    /**
     * The position identifies the endpoint within the network.
     */
    BlockPos arcaneEndpointPosition();

    /** Whether this endpoint is currently loaded. */
    boolean isArcaneEndpointLoaded();
}
