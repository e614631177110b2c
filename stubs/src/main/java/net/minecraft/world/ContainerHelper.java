// Stand-in for Minecraft's ContainerHelper: slot-list helpers and saving/loading item lists (not the real code).
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private static final String ITEMS_KEY = "Items";
    private static final String SLOT_KEY = "Slot";
    private static final String ITEM_KEY = "Item";

    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || amount <= 0) return ItemStack.EMPTY;
        return items.get(slot).split(amount);
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        return items.set(slot, ItemStack.EMPTY);
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        saveAllItems(output, items, true);
    }

    /** Writes an "Items" list of {Slot, Item} entries for the non-empty slots. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean alwaysPut) {
        boolean any = false;
        for (ItemStack stack : items) any |= !stack.isEmpty();
        if (!any && !alwaysPut) return;
        ValueOutput.ValueOutputList list = output.childrenList(ITEMS_KEY);
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) continue;
            ValueOutput entry = list.addChild();
            // Minecraft writes the slot as a byte with the item's fields beside it in the same
            // entry; here Slot is an int and the stack nests under Item, so saves do not carry
            // over either way.
            entry.putInt(SLOT_KEY, slot);
            entry.store(ITEM_KEY, ItemStack.CODEC, stack);
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ValueInput entry : input.childrenListOrEmpty(ITEMS_KEY)) {
            int slot = entry.getIntOr(SLOT_KEY, -1);
            if (slot < 0 || slot >= items.size()) continue;
            entry.read(ITEM_KEY, ItemStack.CODEC).ifPresent(stack -> items.set(slot, stack));
        }
    }
}
