// Stand-in for NeoForge's FluidResource: a fluid without an amount (not the real code).
package net.neoforged.neoforge.transfer.fluid;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * Holds only the fluid, so equality, hashing and the codec ignore data components, and
 * of(FluidStack) drops the stack's components; NeoForge's FluidResource carries and compares them.
 */
public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);
    /** Saved as the fluid's registry id. */
    public static final Codec<FluidResource> CODEC = Identifier.CODEC.xmap(
            id -> FluidResource.of(BuiltInRegistries.FLUID.getValue(id)),
            resource -> BuiltInRegistries.FLUID.getKey(resource.getFluid()));

    private final Fluid fluid;

    private FluidResource(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == null || fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    public static FluidResource of(FluidStack stack) {
        return of(stack.getFluid());
    }

    public Fluid getFluid() {
        return fluid;
    }

    public boolean is(Fluid fluid) {
        return this.fluid == fluid;
    }

    @Override
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public FluidType getFluidType() {
        return FluidType.forFluid(fluid);
    }

    public Component getHoverName() {
        return getFluidType().getDescription();
    }

    public FluidStack toStack(int amount) {
        return isEmpty() || amount <= 0 ? FluidStack.EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidResource other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }

    @Override
    public String toString() {
        return "FluidResource[" + BuiltInRegistries.FLUID.getKey(fluid) + "]";
    }
}
