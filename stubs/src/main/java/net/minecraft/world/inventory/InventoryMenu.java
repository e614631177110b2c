// Stand-in for Minecraft's InventoryMenu: the menu a player has open when no other is (its own inventory) (not the real code).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Minecraft's InventoryMenu instead puts crafting at 0-4, armour at 5-8, main at 9-35, hotbar
     * at 36-44 and offhand at 45.
     */
    private static final int MAIN_END = 27;
    private static final int HOTBAR_END = 36;

    /** Slots 0-26 are the main inventory, 27-35 the hotbar (as addStandardInventorySlots lays them out). */
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        boolean moved = slotIndex < MAIN_END
                ? moveItemStackTo(moving, MAIN_END, HOTBAR_END, false)
                : moveItemStackTo(moving, 0, MAIN_END, false);
        if (!moved) return ItemStack.EMPTY;
        if (moving.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, moving);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
