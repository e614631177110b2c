/*
 * Decides whether a module stack may go into a container slot and counts installed generic
 * modules, reading the inventory without changing it. canPlace first rejects anything that is not
 * a module item for the target machine. It then applies a category check for the specialization
 * slot or the two generic slots. Finally it compares the candidate's type with every other
 * occupied rail through compatibleWithInstalled and compatibleWithSlot. A negative slot index
 * marks an absent rail, and every helper skips it.
 */
package br.com.pritenix.industrialized.machine.module;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Shared, side-effect-free placement rules for controller and automaton module inventories. */
public final class MachineModuleInventoryRules {
    private MachineModuleInventoryRules() {
    }

    public static boolean canPlace(Container inventory, int slot,
                                   int firstGenericSlot, int secondGenericSlot, int specializationSlot,
                                   MachineModuleTarget machine, ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof MachineModuleItem module)) return false;
        if (!module.supports(machine)) return false;

        if (slot == specializationSlot) {
            if (module.category() != MachineModuleCategory.SPECIALIZATION) return false;
            return compatibleWithInstalled(inventory, slot, firstGenericSlot, secondGenericSlot,
                specializationSlot, module.type());
        }

        if (slot != firstGenericSlot && slot != secondGenericSlot) return false;
        if (module.category() != MachineModuleCategory.GENERIC) return false;
        if (!compatibleWithInstalled(inventory, slot, firstGenericSlot, secondGenericSlot,
            specializationSlot, module.type())) return false;

        // The two generic rails may not hold the same type, so placement through these rules puts
        // each type in at most one generic slot.
        int pairedSlot = slot == firstGenericSlot ? secondGenericSlot : firstGenericSlot;
        if (pairedSlot < 0) return true;
        ItemStack pairedStack = inventory.getItem(pairedSlot);
        return pairedStack.isEmpty()
            || !(pairedStack.getItem() instanceof MachineModuleItem paired)
            || paired.type() != module.type();
    }

    public static int installedCount(Container inventory, int firstGenericSlot,
                                     int secondGenericSlot, MachineModuleType type) {
        int installed = countInSlot(inventory, firstGenericSlot, type)
            + countInSlot(inventory, secondGenericSlot, type);
        // This sums both generic slots and caps the total at the generic limit of 5: for example,
        // 5 in one slot and 1 in the other reports 5.
        return Math.min(MachineModuleCategory.GENERIC.maximumStackSize(), installed);
    }

    public static boolean areCompatible(MachineModuleType first, MachineModuleType second) {
        // Both directions are checked, so a conflict declared by either type alone refuses the
        // pair.
        return !first.isIncompatibleWith(second) && !second.isIncompatibleWith(first);
    }

    private static boolean compatibleWithInstalled(Container inventory, int targetSlot,
                                                   int firstGenericSlot, int secondGenericSlot,
                                                   int specializationSlot, MachineModuleType candidate) {
        return compatibleWithSlot(inventory, targetSlot, firstGenericSlot, candidate)
            && compatibleWithSlot(inventory, targetSlot, secondGenericSlot, candidate)
            && compatibleWithSlot(inventory, targetSlot, specializationSlot, candidate);
    }

    private static boolean compatibleWithSlot(Container inventory, int targetSlot,
                                              int installedSlot, MachineModuleType candidate) {
        // The target slot is skipped so that a stack already sitting there is not compared against
        // the candidate that would replace or top it up.
        if (installedSlot < 0 || targetSlot == installedSlot) return true;
        ItemStack stack = inventory.getItem(installedSlot);
        // An empty slot, or one holding a non-module item, never blocks placement.
        return !(stack.getItem() instanceof MachineModuleItem installed)
            || areCompatible(candidate, installed.type());
    }

    private static int countInSlot(Container inventory, int slot, MachineModuleType type) {
        if (slot < 0) return 0;
        ItemStack stack = inventory.getItem(slot);
        return stack.getItem() instanceof MachineModuleItem module && module.type() == type
            ? stack.getCount() : 0;
    }
}
