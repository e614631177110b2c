// Stand-in for Minecraft's Fluid: a kind of fluid (empty, water, lava) with its default state and bucket (not the real code).
package net.minecraft.world.level.material;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    public abstract FluidState defaultFluidState();

    public abstract Item getBucket();

    public Optional<SoundEvent> getPickupSound() {
        return Optional.empty();
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    /** NeoForge's extension: the fluid's shared type (its translated name). */
    public FluidType getFluidType() {
        return FluidType.forFluid(this);
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }

    static final class Empty extends Fluid {
        private final FluidState state = new FluidState(this, false, 0);

        @Override
        public FluidState defaultFluidState() {
            return state;
        }

        @Override
        public Item getBucket() {
            return Items.AIR;
        }
    }
}
