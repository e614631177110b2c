package br.com.pritenix.industrialized.machine.module;

/** Identifies an installation surface without coupling module rules to a block entity type. */
public enum MachineModuleTarget {
    CRUSHER,
    ARCANE_FURNACE,
    ENERGY_BATTERY,
    ENERGIZER,
    LASER_CRAFTER,
    ALLOY_FURNACE,
    MECHANICAL_PRESS,
    ASSEMBLY_BENCH,
    AUTOMATON_BASE,
    MAGMATIC_PURIFIER
}
