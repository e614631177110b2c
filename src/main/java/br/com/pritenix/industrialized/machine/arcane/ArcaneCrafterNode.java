package br.com.pritenix.industrialized.machine.arcane;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/**
 * View of one Arcane Laser Crafter that can advertise patterns and accept craft requests.
 */
public interface ArcaneCrafterNode {
    ArcaneGlobalBlockAddress arcaneCrafterAddress();

    default BlockPos arcaneCrafterPosition() {
        // The position is taken from the global address, so both always agree.
        return arcaneCrafterAddress().position();
    }

    /** Whether this crafter is currently loaded. */
    boolean isArcaneCrafterLoaded();

    List<ArcanePatternData> advertisedArcanePatterns();

    /**
     * Empty when this crafter has no craft running for the given terminal.
     */
    Optional<ArcaneCraftJobSnapshot> activeArcaneCraft(ArcaneGlobalBlockAddress terminalAddress);

    boolean canAcceptArcaneCraft(ResourceKey<Recipe<?>> recipeId);

    ArcaneCraftRequestResult requestArcaneCraft(ArcaneGlobalBlockAddress terminalAddress,
            ResourceKey<Recipe<?>> recipeId, int requestedItems);

    /**
     * Requests a craft for one step of a terminal job whose grid has already been reserved.
     * Unsupported by default.
     */
    default ArcaneCraftRequestResult requestPreparedArcaneCraft(ArcaneGlobalBlockAddress terminalAddress,
            long terminalJobId, int terminalStepIndex, ArcanePatternData pattern,
            int requestedOutputItems, List<ItemStack> reservedGrid) {
        return ArcaneCraftRequestResult.UNAVAILABLE;
    }

    /** Cancels the prepared crafts of a terminal job. Unsupported by default. */
    default boolean cancelPreparedArcaneCraft(ArcaneGlobalBlockAddress terminalAddress, long terminalJobId) {
        return false;
    }
}
