package br.com.pritenix.industrialized.machine.module;

/** Installation rails for machine modules. */
public enum MachineModuleCategory {
    /**
     * Up to 5 identical generic modules, or a single specialization module.
     */
    GENERIC(5),
    SPECIALIZATION(1);

    private final int maximumStackSize;

    MachineModuleCategory(int maximumStackSize) {
        this.maximumStackSize = maximumStackSize;
    }

    /** Maximum number of identical modules that can be installed on one mechanical unit. */
    public int maximumStackSize() {
        return maximumStackSize;
    }
}
