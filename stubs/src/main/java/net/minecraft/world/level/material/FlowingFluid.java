// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing variant (no flow simulation; not the real code).
package net.minecraft.world.level.material;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<FlowingFluid> sourceFluid;
    private final Supplier<FlowingFluid> flowingFluid;
    private final Supplier<Item> bucket;
    private final Supplier<Block> block;
    private final Supplier<SoundEvent> pickupSound;
    private final FluidState defaultState;

    FlowingFluid(boolean source, Supplier<FlowingFluid> sourceFluid, Supplier<FlowingFluid> flowingFluid,
            Supplier<Item> bucket, Supplier<Block> block, Supplier<SoundEvent> pickupSound) {
        this.source = source;
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
        this.bucket = bucket;
        this.block = block;
        this.pickupSound = pickupSound;
        this.defaultState = new FluidState(this, source, source ? 8 : 7);
    }

    public FlowingFluid getSource() {
        return sourceFluid.get();
    }

    public FlowingFluid getFlowing() {
        return flowingFluid.get();
    }

    public FluidState getSource(boolean falling) {
        // The falling argument is ignored here; Minecraft sets the FALLING property of the
        // returned source state from it.
        return getSource().defaultFluidState();
    }

    @Override
    public FluidState defaultFluidState() {
        return defaultState;
    }

    @Override
    public Item getBucket() {
        return bucket.get();
    }

    @Override
    public Optional<SoundEvent> getPickupSound() {
        return Optional.of(pickupSound.get());
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }

    BlockState legacyBlock() {
        // Always the block's default state, whatever the fluid amount; Minecraft sets the block's
        // LEVEL from the fluid state.
        return block.get().defaultBlockState();
    }
}
