/*
 * Exposes a machine's NeoForge transfer handlers per machine-relative face, along with its
 * endpoint type and the world direction each relative face maps to. Every handler getter may
 * return null for a face that has no handler. The fluid input and output getters return null
 * unless an implementation overrides them.
 */
package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.MachineRelativeFace;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

public interface NeoForgeArcaneEndpoint extends ArcaneCurrentEndpoint {
    ArcaneEndpointType arcaneEndpointType();

    Direction arcaneWorldFace(MachineRelativeFace face);

    @Nullable
    EnergyHandler arcaneEnergy(MachineRelativeFace face);

    @Nullable
    ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face);

    @Nullable
    ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face);

    @Nullable
    default ResourceHandler<FluidResource> arcaneFluidInput(MachineRelativeFace face) {
        return null;
    }

    @Nullable
    default ResourceHandler<FluidResource> arcaneFluidOutput(MachineRelativeFace face) {
        return null;
    }
}
