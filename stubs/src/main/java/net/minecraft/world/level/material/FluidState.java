// Stand-in for Minecraft's FluidState: a fluid, whether it is a source, and its amount (not the real code).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;
    private final int amount;

    FluidState(Fluid type, boolean source, int amount) {
        this.type = type;
        this.source = source;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    public BlockState createLegacyBlock() {
        // Minecraft sets the liquid block's level from this state, but this stub passes the amount
        // nowhere.
        return type instanceof FlowingFluid flowing ? flowing.legacyBlock() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return "FluidState{" + type + (source ? ", source" : ", amount=" + amount) + "}";
    }
}
