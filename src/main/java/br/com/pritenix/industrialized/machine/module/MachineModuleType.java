/*
 * Lists the modules a machine accepts, each tied to a category and a stack cap that defaults to
 * the category's own maximum unless one is given. isIncompatibleWith treats ACCELERATION as
 * clashing with any type whose replacesAcceleration is true, and fortune as clashing with silk
 * touch.
 */
package br.com.pritenix.industrialized.machine.module;

/**
 * The module types a machine can accept.
 */
public enum MachineModuleType {
    ACCELERATION(MachineModuleCategory.GENERIC),
    EFFICIENCY(MachineModuleCategory.GENERIC),
    MINERAL_BENEFICIATION(MachineModuleCategory.SPECIALIZATION),
    ARCANE_BLAST_FURNACE(MachineModuleCategory.SPECIALIZATION),
    ARCANE_CULINARY_CHAMBER(MachineModuleCategory.SPECIALIZATION),
    AMBIENT_ABSORPTION(MachineModuleCategory.SPECIALIZATION),
    CORE_SYNTHESIS(MachineModuleCategory.SPECIALIZATION),
    AUTOMATON_COLLECTION(MachineModuleCategory.SPECIALIZATION),
    AUTOMATON_MINING(MachineModuleCategory.SPECIALIZATION),
    AUTOMATON_LASER(MachineModuleCategory.SPECIALIZATION),
    AUTOMATON_BATTERY(MachineModuleCategory.GENERIC),
    AUTOMATON_SERVO(MachineModuleCategory.GENERIC),
    /**
     * Explicit caps override the category default: fortune stacks to 3, silk touch and fluid to 1.
     */
    AUTOMATON_FORTUNE(MachineModuleCategory.GENERIC, 3),
    AUTOMATON_SILK_TOUCH(MachineModuleCategory.GENERIC, 1),
    AUTOMATON_FLUID(MachineModuleCategory.GENERIC, 1);

    private final MachineModuleCategory category;
    private final int maximumStackSize;

    MachineModuleType(MachineModuleCategory category) {
        // Delegates to the two-argument constructor, so the category's maximumStackSize becomes
        // the cap.
        this(category, category.maximumStackSize());
    }

    MachineModuleType(MachineModuleCategory category, int maximumStackSize) {
        this.category = category;
        this.maximumStackSize = maximumStackSize;
    }

    public MachineModuleCategory category() {
        return category;
    }

    public int maximumStackSize() {
        return maximumStackSize;
    }

    /**
     * Whether this module type may not be installed together with the other one. The relation is symmetric.
     */
    public boolean isIncompatibleWith(MachineModuleType other) {
        // A type is never incompatible with null or with itself.
        if (other == null || other == this) {
            return false;
        }
        // Checking both orders keeps the relation symmetric, e.g. ACCELERATION against
        // ARCANE_BLAST_FURNACE and the reverse both yield true.
        boolean incompatible = (this == ACCELERATION && other.replacesAcceleration())
                || (other == ACCELERATION && this.replacesAcceleration());
        incompatible = incompatible || (this == AUTOMATON_FORTUNE && other == AUTOMATON_SILK_TOUCH)
                || (this == AUTOMATON_SILK_TOUCH && other == AUTOMATON_FORTUNE);
        return incompatible;
    }

    public boolean replacesAcceleration() {
        // Only these two types return true, so only they clash with ACCELERATION.
        return this == ARCANE_BLAST_FURNACE || this == ARCANE_CULINARY_CHAMBER;
    }
}
