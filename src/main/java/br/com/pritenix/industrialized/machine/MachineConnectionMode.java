/*
 * Lists the sides' connection modes, and which modes accept input or give output.
 */
package br.com.pritenix.industrialized.machine;

/**
 * Saved and synced by ordinal, so the declaration order must stay stable.
 */
public enum MachineConnectionMode {
	DISABLED,
	INPUT,
	OUTPUT,
	BOTH;

	/**
	 * Cycles in declaration order; BOTH wraps to DISABLED.
	 */
	public MachineConnectionMode next() {
		MachineConnectionMode[] values = values();
		// For example, BOTH has ordinal 3, and (3 + 1) % 4 = 0 gives DISABLED.
		return values[(ordinal() + 1) % values.length];
	}

	/**
	 * Unknown ordinals decode to DISABLED.
	 */
	public static MachineConnectionMode byOrdinal(int ordinal) {
		MachineConnectionMode[] values = values();
		// Negative ordinals are also covered.
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : DISABLED;
	}

	public boolean allowsInput() {
		// DISABLED and OUTPUT refuse input.
		return this == INPUT || this == BOTH;
	}

	public boolean allowsOutput() {
		// DISABLED and INPUT refuse output.
		return this == OUTPUT || this == BOTH;
	}
}
