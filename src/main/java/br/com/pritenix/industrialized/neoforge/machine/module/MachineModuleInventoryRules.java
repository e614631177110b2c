/*
 * Decides which machine module may sit in which slot of a machine's module container, and counts
 * installed modules. The specialization slot takes only SPECIALIZATION modules. The input and
 * output slots take GENERIC modules, but a type already in one of those two cannot go in the
 * other. Every placement must also be compatible, in both directions, with modules in the other
 * two slots; the slot being filled is skipped, so its current occupant never blocks a replacement.
 */
package br.com.pritenix.industrialized.neoforge.machine.module;

import br.com.pritenix.industrialized.machine.module.MachineModuleCategory;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class MachineModuleInventoryRules {
    private MachineModuleInventoryRules() {
    }

    public static boolean canPlace(
            Container inventory,
            int slotIndex,
            int inputSlot,
            int outputSlot,
            int specializationSlot,
            MachineModuleTarget target,
            ItemStack stack
    ) {
        // Empty stacks, non-module items and modules that do not list this target are rejected
        // before any slot rule is checked.
        if (stack.isEmpty() || !(stack.getItem() instanceof MachineModuleItem module) || !module.supports(target)) {
            return false;
        }

        if (slotIndex == specializationSlot) {
            return module.category() == MachineModuleCategory.SPECIALIZATION
                    && compatibleWithInstalled(
                            inventory,
                            slotIndex,
                            inputSlot,
                            outputSlot,
                            specializationSlot,
                            module.type()
                    );
        }

        // Any slot index other than the three module slots is refused.
        if (slotIndex != inputSlot && slotIndex != outputSlot) {
            return false;
        }

        if (module.category() != MachineModuleCategory.GENERIC) {
            return false;
        }

        if (!compatibleWithInstalled(inventory, slotIndex, inputSlot, outputSlot, specializationSlot, module.type())) {
            return false;
        }

        // Same-type check against the other generic slot: with an ACCELERATION module in the input
        // slot, another ACCELERATION module is refused for the output slot, while a different
        // compatible type is allowed.
        final int pairedSlot = slotIndex == inputSlot ? outputSlot : inputSlot;
        final ItemStack pairedStack = inventory.getItem(pairedSlot);
        return pairedStack.isEmpty()
                || !(pairedStack.getItem() instanceof MachineModuleItem paired)
                || paired.type() != module.type();
    }

    public static int installedCount(Container inventory, int inputSlot, int outputSlot, MachineModuleType type) {
        final int count = countInSlot(inventory, inputSlot, type) + countInSlot(inventory, outputSlot, type);
        // Sums matching stacks in both generic slots and caps the result at the generic stack
        // limit; counts of 3 and 2 give 5, lowered to the limit if it is smaller. The
        // specialization slot is never counted.
        return Math.min(MachineModuleCategory.GENERIC.maximumStackSize(), count);
    }

    public static boolean areCompatible(MachineModuleType first, MachineModuleType second) {
        return !first.isIncompatibleWith(second) && !second.isIncompatibleWith(first);
    }

    private static boolean compatibleWithInstalled(
            Container inventory,
            int targetSlot,
            int inputSlot,
            int outputSlot,
            int specializationSlot,
            MachineModuleType candidate
    ) {
        return compatibleWithSlot(inventory, targetSlot, inputSlot, candidate)
                && compatibleWithSlot(inventory, targetSlot, outputSlot, candidate)
                && compatibleWithSlot(inventory, targetSlot, specializationSlot, candidate);
    }

    private static boolean compatibleWithSlot(
            Container inventory,
            int targetSlot,
            int installedSlot,
            MachineModuleType candidate
    ) {
        if (targetSlot == installedSlot) {
            return true;
        }

        final ItemStack stack = inventory.getItem(installedSlot);
        // Empty slots and non-module items impose no restriction; otherwise areCompatible runs the
        // check both ways.
        return !(stack.getItem() instanceof MachineModuleItem installed)
                || areCompatible(candidate, installed.type());
    }

    private static int countInSlot(Container inventory, int slotIndex, MachineModuleType type) {
        final ItemStack stack = inventory.getItem(slotIndex);
        return stack.getItem() instanceof MachineModuleItem module && module.type() == type
                ? stack.getCount()
                : 0;
    }
}
