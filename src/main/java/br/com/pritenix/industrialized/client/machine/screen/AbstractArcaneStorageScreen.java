/*
 * Changes how item counts are drawn for storage slots on arcane storage screens. Subclasses mark
 * which slots are storage slots; the extractSlot override redraws those with a compact count and
 * leaves every other slot to the vanilla drawing.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Base of the arcane storage screens. Storage slots can hold far more than a normal stack, so
 * their counts are drawn in compact form (1.2K, 3M) instead of the plain number.
 */
public abstract class AbstractArcaneStorageScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    protected AbstractArcaneStorageScreen(M menu, Inventory inventory, Component title, int width, int height) {
        super(menu, inventory, title, width, height);
    }

    /** True for the slots that belong to the storage itself rather than to the player. */
    protected abstract boolean isArcaneStorageSlot(Slot slot);

    @Override
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        ItemStack stack = slot.getItem();
        // Player slots, empty slots, and any slot drawn while an item is carried or during quick
        // crafting fall back to vanilla drawing, which has its own count handling for those cases.
        if (!isArcaneStorageSlot(slot) || stack.isEmpty() || !menu.getCarried().isEmpty() || isQuickCrafting) {
            super.extractSlot(graphics, slot, mouseX, mouseY);
            return;
        }
        // The seed comes from the slot's position, so the same slot always renders its item with
        // the same variation.
        int seed = slot.x + slot.y * imageWidth;
        graphics.item(stack, slot.x, slot.y, seed);
        // Empty decoration text suppresses the default count; the compact count replaces it.
        graphics.itemDecorations(font, stack, slot.x, slot.y, "");
        // A count of 1 draws no number, as with ordinary slots.
        if (stack.getCount() > 1) {
            VanillaMachineTextRenderer.itemCount(
                    graphics, font, CompactItemCountFormatter.format(stack.getCount()), slot.x, slot.y);
        }
    }
}
