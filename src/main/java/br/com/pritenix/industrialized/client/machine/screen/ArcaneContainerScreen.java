/*
 * Renders the client screen for a 45-slot storage menu: a 5×9 slot grid, a capacity meter with a
 * used/total count beside it, and the player inventory. The background pass draws the grid and
 * meter bar. The label pass draws the title and count at panel-relative positions. Both read the
 * live slots through storedItems. The bar's width depends on the count text's width, so the layout
 * is worked out again each frame.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.menu.ArcaneContainerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class ArcaneContainerScreen extends AbstractArcaneStorageScreen<ArcaneContainerMenu> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 217;
    private static final int HEADER_X = 8;
    private static final int HEADER_Y = 6;
    private static final int HEADER_HEIGHT = 9;
    private static final int METER_X = 8;
    private static final int METER_RIGHT = 168;
    private static final int METER_Y = 110;
    private static final int METER_BAR_HEIGHT = 5;
    private static final int METER_GAP = 4;
    /**
     * Equals 45 slots × 2048, the per-slot figure quoted in the meter tooltip.
     */
    private static final int CAPACITY = 92160;

    public ArcaneContainerScreen(ArcaneContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        this.titleLabelX = HEADER_X;
        this.titleLabelY = HEADER_Y;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 123;
    }

    @Override
    protected boolean isArcaneStorageSlot(Slot slot) {
        // Accepts only the first 45 menu positions, and only when the slot is the menu's own entry
        // at that index, so a foreign slot object with a matching index is rejected.
        return slot.index >= 0 && slot.index < 45 && menu.slots.get(slot.index) == slot;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        VanillaScreenKit.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 9; column++) {
                VanillaScreenKit.slot(
                        graphics,
                        leftPos + 8 + column * 18,
                        topPos + 18 + row * 18
                );
            }
        }
        drawCapacity(graphics);
        VanillaScreenKit.playerSlots(graphics, leftPos + 8, topPos + 134);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VanillaScreenKit.label(graphics, font, headerTitle(), titleLabelX, titleLabelY);
        VanillaScreenKit.label(graphics, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY);
        graphics.text(
                font,
                capacityText(),
                capacityX(),
                METER_Y,
                0xFF6F6F6F,
                false
        );
    }

    private void drawCapacity(GuiGraphicsExtractor graphics) {
        // The ratio is capped at 1 so an over-full count never draws past the bar; 46080 items
        // gives 0.5, which rounds to 58 filled pixels on a 116-pixel bar.
        final double ratio = Math.min(1.0D, storedItems() / (double) CAPACITY);
        final int x = leftPos + METER_X;
        final int y = topPos + meterBarY();
        final int width = meterBarWidth();
        // A dark full-height track with a lighter 1-pixel top edge; the fill covers the rows
        // between that edge and the bottom row, three rows for a 5-pixel bar.
        graphics.fill(x, y, x + width, y + METER_BAR_HEIGHT, 0xFF373737);
        graphics.fill(x, y, x + width, y + 1, 0xFF8B8B8B);
        final int filled = (int) Math.round(width * ratio);
        if (filled > 0) {
            graphics.fill(x, y + 1, x + filled, y + METER_BAR_HEIGHT - 1, 0xFFC08040);
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);

        // The meter strip spans METER_X to METER_RIGHT and is one header height tall; returning
        // after its tooltip keeps the title tooltip from replacing it.
        if (isHovering(METER_X, METER_Y, METER_RIGHT - METER_X, HEADER_HEIGHT, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(font, Component.translatableWithFallback(
                    "screen.arcane_realms_industrialized.arcane_container.capacity_tooltip",
                    "%s / %s items; %s matching items per slot",
                    storedItems(),
                    CAPACITY,
                    2048
            ), mouseX, mouseY);
            return;
        }

        if (font.width(title) > titleWidth()
                && isHovering(HEADER_X, HEADER_Y, titleWidth(), HEADER_HEIGHT, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(font, title, mouseX, mouseY);
        }
    }

    private int storedItems() {
        int stored = 0;
        for (int slot = 0; slot < 45; slot++) {
            stored += menu.slots.get(slot).getItem().getCount();
        }
        return stored;
    }

    private Component capacityText() {
        return Component.translatableWithFallback(
                "screen.arcane_realms_industrialized.arcane_container.usage",
                "%s/%s",
                CompactItemCountFormatter.format(storedItems()),
                CompactItemCountFormatter.format(CAPACITY)
        );
    }

    private int capacityX() {
        return METER_RIGHT - font.width(capacityText());
    }

    private int meterBarY() {
        // Centres the 5-pixel bar in the row less 2 pixels: (9 − 2 − 5) / 2 = 1, so the bar starts
        // at y 111.
        return METER_Y + (HEADER_HEIGHT - 2 - METER_BAR_HEIGHT) / 2;
    }

    private int meterBarWidth() {
        // Runs from METER_X to 4 pixels short of the count text; text 40 wide puts capacityX at
        // 128, giving 128 − 4 − 8 = 116, and the result is floored at 0.
        return Math.max(0, capacityX() - METER_GAP - METER_X);
    }

    private int titleWidth() {
        return imageWidth - HEADER_X * 2;
    }

    private Component headerTitle() {
        if (font.width(title) <= titleWidth()) {
            return title;
        }

        // Cuts the plain title to the width left after reserving room for the ellipsis, then
        // appends it, so the result fits titleWidth; the title's styling is lost.
        return Component.literal(font.plainSubstrByWidth(
                title.getString(),
                Math.max(0, titleWidth() - font.width("…"))
        ) + "…");
    }
}
