// Stand-in for NeoForge's Capabilities: the block capabilities for energy, items and fluids (not the real code).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class Capabilities {
    private Capabilities() {
    }

    /**
     * Only a block capability is offered in each of these classes; NeoForge's Energy, Item and
     * Fluid classes also hold entity and item capabilities.
     */
    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK =
                BlockCapability.create(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"));

        private Energy() {
        }
    }

    public static final class Item {
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                BlockCapability.create(Identifier.fromNamespaceAndPath("neoforge", "item_handler"));

        private Item() {
        }
    }

    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, Direction> BLOCK =
                BlockCapability.create(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"));

        private Fluid() {
        }
    }
}
