/*
 * Enumerates four production stations, each with an id, a recipe type id, an input slot count and
 * a tool flag, and derives one fixed slot layout from those values. Input slots come first, then
 * the optional tool slot, then the output, then two module slots.
 */
package br.com.pritenix.industrialized.machine;

import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;

public enum ProductionStation {
	ALLOY_FURNACE("alloy_furnace", "alloying", 2, false),
	MECHANICAL_PRESS("mechanical_press", "pressing", 1, true),
	ASSEMBLY_BENCH("automaton_assembly_bench", "automaton_assembly", 9, false),
	MAGMATIC_PURIFIER("magmatic_purifier", "purifying", 1, false);

	public static final int ENERGY_CAPACITY = 24_000;
	public static final int ENERGY_TRANSFER = 512;

	private final String id;
	private final String recipeId;
	private final int inputs;
	private final boolean tool;

	ProductionStation(final String id, final String recipeId, final int inputs, final boolean tool) {
		this.id = id;
		this.recipeId = recipeId;
		this.inputs = inputs;
		this.tool = tool;
	}

	public String id() {
		return this.id;
	}

	public String recipeId() {
		return this.recipeId;
	}

	public int inputs() {
		return this.inputs;
	}

	public boolean hasTool() {
		return this.tool;
	}

	public boolean tall() {
		return this == MECHANICAL_PRESS || this == MAGMATIC_PURIFIER;
	}

	public boolean usesLava() {
		return this == MAGMATIC_PURIFIER;
	}

	/**
	 * Only meaningful when hasTool() is true; without a tool this index equals outputSlot().
	 */
	public int toolSlot() {
		return this.inputs;
	}

	/**
	 * The output sits after the inputs and the tool slot, if there is one. For MECHANICAL_PRESS (1
	 * input, tool) the inputs are at 0, the tool at 1, the output at 2, the modules at 3 and 4,
	 * and slots() returns 5.
	 */
	public int outputSlot() {
		return this.inputs + (this.tool ? 1 : 0);
	}

	public int firstModuleSlot() {
		return this.outputSlot() + 1;
	}

	public int secondModuleSlot() {
		return this.outputSlot() + 2;
	}

	public int slots() {
		return this.outputSlot() + 3;
	}

	public MachineModuleTarget moduleTarget() {
		return switch (this) {
			case ALLOY_FURNACE -> MachineModuleTarget.ALLOY_FURNACE;
			case MECHANICAL_PRESS -> MachineModuleTarget.MECHANICAL_PRESS;
			case ASSEMBLY_BENCH -> MachineModuleTarget.ASSEMBLY_BENCH;
			case MAGMATIC_PURIFIER -> MachineModuleTarget.MAGMATIC_PURIFIER;
		};
	}
}
