/*
 * Declares what a NeoForge machine must expose to take part in arcane current: its endpoint type,
 * the world direction behind each machine-relative face, and per-face energy, item-input and
 * item-output handlers, any of which may be null when that face offers none.
 */
package br.com.pritenix.industrialized.neoforge.machine;

import br.com.pritenix.industrialized.common.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneCurrentEndpoint;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

public interface NeoForgeArcaneEndpoint extends ArcaneCurrentEndpoint {
    ArcaneEndpointType arcaneEndpointType();

    Direction arcaneWorldFace(MachineRelativeFace face);

    @Nullable EnergyHandler arcaneEnergy(MachineRelativeFace face);

    @Nullable ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face);

    @Nullable ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face);
}
