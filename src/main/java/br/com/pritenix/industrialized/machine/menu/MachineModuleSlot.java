/*
 * Places module items into a machine container slot and lets the menu hide it. mayPlace hands the
 * container, this slot's index, the three rail indices and the machine target to
 * MachineModuleInventoryRules.canPlace, and isActive polls the supplied flag each time it is
 * asked. The constants put the two generic slots and the single specialization slot on one row.
 * The role queries compare this slot's container index with the stored rail indices.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Server-aware slot for the controller's generic and specialization module rails. */
public final class MachineModuleSlot extends Slot {
    public static final int SLOT_SIZE = 16;
    public static final int FIRST_GENERIC_X = 80;
    public static final int SECOND_GENERIC_X = 106;
    public static final int SPECIALIZATION_X = 177;
    public static final int SLOT_Y = 61;

    // Module page geometry.
    public static final int GENERIC_CENTER_X = (FIRST_GENERIC_X + SECOND_GENERIC_X + SLOT_SIZE) / 2; // 101
    public static final int SPECIALIZATION_CENTER_X = SPECIALIZATION_X + SLOT_SIZE / 2; // 185
    public static final int GROUP_DIVIDER_X = 143;

    private final int firstGenericSlot;
    private final int secondGenericSlot;
    private final int specializationSlot;
    private final MachineModuleTarget machine;
    /**
     * This is read on every isActive call, so the slot's visibility can change after construction.
     */
    private final BooleanSupplier active;

    public MachineModuleSlot(Container container, int slot, int x, int y,
                             int firstGenericSlot, int secondGenericSlot, int specializationSlot,
                             MachineModuleTarget machine, BooleanSupplier active) {
        super(container, slot, x, y);
        this.firstGenericSlot = firstGenericSlot;
        this.secondGenericSlot = secondGenericSlot;
        this.specializationSlot = specializationSlot;
        this.machine = machine;
        this.active = active;
    }

    @Override public boolean mayPlace(ItemStack stack) {
        return MachineModuleInventoryRules.canPlace(
            container, getContainerSlot(), firstGenericSlot, secondGenericSlot,
            specializationSlot, machine, stack);
    }

    @Override public boolean isActive() { return active.getAsBoolean(); }
    /**
     * A slot whose index matches none of the three rail indices answers false to both role
     * queries.
     */
    public boolean isSpecializationSlot() { return getContainerSlot() == specializationSlot; }
    public boolean isGenericSlot() {
        return getContainerSlot() == firstGenericSlot || getContainerSlot() == secondGenericSlot;
    }
    public MachineModuleTarget machineTarget() { return machine; }
}
