// Stand-in for Minecraft's player Inventory: 36 item slots, 5 equipment slots and a selected hotbar slot (not the real code).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(EQUIPMENT_SLOTS.length, ItemStack.EMPTY);
    /**
     * Nothing here assigns selected, so the main hand is always slot 0; in Minecraft the player
     * can change the selected hotbar slot.
     */
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        return items.set(selected, stack);
    }

    public ItemStack getEquipment(EquipmentSlot slot) {
        for (int i = 0; i < EQUIPMENT_SLOTS.length; i++) {
            if (EQUIPMENT_SLOTS[i] == slot) return equipment.get(i);
        }
        return slot == EquipmentSlot.MAINHAND ? getSelectedItem() : ItemStack.EMPTY;
    }

    public void setEquipment(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            setSelectedItem(stack);
            return;
        }
        for (int i = 0; i < EQUIPMENT_SLOTS.length; i++) {
            if (EQUIPMENT_SLOTS[i] == slot) equipment.set(i, stack);
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelectedItem(), stack)) return selected;
        if (hasRemainingSpaceForItem(equipment.get(4), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
        return !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.isStackable()
                && target.getCount() < getMaxStackSize(target);
    }

    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        // Minecraft branches on damaged stacks rather than unstackable ones, and for a player with
        // infinite materials it reports success even when nothing fits; neither happens here.
        if (stack.isEmpty()) return false;
        if (!stack.isStackable()) {
            int target = slot == -1 ? getFreeSlot() : slot;
            if (target < 0 || !getItem(target).isEmpty()) return false;
            setItem(target, stack.copy());
            stack.setCount(0);
            return true;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) {
                stack.setCount(addResource(stack));
            } else {
                stack.setCount(addResource(slot, stack));
            }
        } while (!stack.isEmpty() && stack.getCount() < before);
        return stack.getCount() < before || stack.isEmpty();
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack target = getItem(slot);
        if (target.isEmpty()) {
            int moved = Math.min(count, getMaxStackSize(stack));
            setItem(slot, stack.copyWithCount(moved));
            setChanged();
            return count - moved;
        }
        if (!ItemStack.isSameItemSameComponents(target, stack)) return count;
        int moved = Math.min(count, getMaxStackSize(target) - target.getCount());
        if (moved <= 0) return count;
        target.grow(moved);
        setChanged();
        return count - moved;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) {
                player.drop(stack, false);
                return;
            }
            ItemStack part = stack.split(stack.getMaxStackSize() - getItem(slot).getCount());
            add(slot, part);
            if (!part.isEmpty()) player.drop(part, false);
        }
    }

    public void tick() {
        if (!(player.level() instanceof ServerLevel level)) return;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                stack.getItem().inventoryTick(stack, level, player, i == selected ? EquipmentSlot.MAINHAND : null);
            }
        }
        for (int i = 0; i < equipment.size(); i++) {
            ItemStack stack = equipment.get(i);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, level, player, EQUIPMENT_SLOTS[i]);
        }
    }

    public void dropAll() {
        for (NonNullList<ItemStack> list : List.of(items, equipment)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    list.set(i, ItemStack.EMPTY);
                    player.drop(stack, true);
                }
            }
        }
    }

    @Override
    public int getContainerSize() {
        return items.size() + equipment.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        for (ItemStack stack : equipment) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < items.size()) return items.get(slot);
        int equipmentSlot = slot - items.size();
        return equipmentSlot >= 0 && equipmentSlot < equipment.size() ? equipment.get(equipmentSlot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack removed = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (!stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size()) {
            items.set(slot, stack);
        } else if (slot - items.size() >= 0 && slot - items.size() < equipment.size()) {
            equipment.set(slot - items.size(), stack);
        }
    }

    /**
     * Empty here; Minecraft counts each change to the inventory.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        for (int i = 0; i < equipment.size(); i++) equipment.set(i, ItemStack.EMPTY);
    }
}
