/*
 * Stores a connection mode for energy and one for items on each relative machine face, in arrays
 * indexed by face ordinal. Energy starts as BOTH on every face and items start DISABLED. The
 * Direction overloads first turn a world direction into a relative face through the machine's
 * front.
 */
package br.com.pritenix.industrialized.machine;

import java.util.Arrays;

import net.minecraft.core.Direction;

public final class MachineSideConfiguration {
	/**
	 * Both arrays are sized by the number of faces, so adding a face to MachineRelativeFace grows
	 * them automatically.
	 */
	private final MachineConnectionMode[] energy = new MachineConnectionMode[MachineRelativeFace.values().length];
	private final MachineConnectionMode[] items = new MachineConnectionMode[MachineRelativeFace.values().length];

	public MachineSideConfiguration() {
		Arrays.fill(energy, MachineConnectionMode.BOTH);
		Arrays.fill(items, MachineConnectionMode.DISABLED);
	}

	public MachineConnectionMode energy(MachineRelativeFace face) {
		return energy[face.ordinal()];
	}

	public MachineConnectionMode energy(Direction front, Direction world) {
		return energy(MachineRelativeFace.fromWorld(front, world));
	}

	public MachineConnectionMode cycleEnergy(MachineRelativeFace face) {
		// The new mode is stored and also returned, so callers can show it without reading it
		// again.
		MachineConnectionMode next = energy(face).next();
		energy[face.ordinal()] = next;
		return next;
	}

	public void setEnergy(MachineRelativeFace face, MachineConnectionMode mode) {
		energy[face.ordinal()] = mode;
	}

	public void disableAllEnergy() {
		Arrays.fill(energy, MachineConnectionMode.DISABLED);
	}

	public MachineConnectionMode items(MachineRelativeFace face) {
		return items[face.ordinal()];
	}

	public MachineConnectionMode items(Direction front, Direction world) {
		return items(MachineRelativeFace.fromWorld(front, world));
	}

	public MachineConnectionMode cycleItems(MachineRelativeFace face) {
		MachineConnectionMode next = items(face).next();
		items[face.ordinal()] = next;
		return next;
	}

	public void setItems(MachineRelativeFace face, MachineConnectionMode mode) {
		items[face.ordinal()] = mode;
	}

	public void disableAllItems() {
		Arrays.fill(items, MachineConnectionMode.DISABLED);
	}
}
