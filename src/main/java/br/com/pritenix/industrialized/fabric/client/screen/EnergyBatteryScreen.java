/*
 * Draws the energy battery's container screen as a main panel with two side tabs. It turns left
 * clicks on drawn regions into inventory button ids that are sent through the game mode. The
 * menu's configuration page picks the content: page 0 shows the energy bar, stats and toggle
 * buttons, and pages 1 and 2 hand a face grid to MachineSideConfigWidget. Drawing and hit-testing
 * repeat the same rectangles from shared constants, so moving a button means changing both its
 * draw call and its mouseClicked check. All displayed values are read from menu.data indices, and
 * the only state the screen changes is the client-side page on the menu.
 */
package br.com.pritenix.industrialized.fabric.client.screen;

import br.com.pritenix.industrialized.fabric.menu.EnergyBatteryMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class EnergyBatteryScreen extends AbstractContainerScreen<EnergyBatteryMenu> {
    private static final int MAIN_WIDTH = 248;
    /**
     * Equal to MAIN_WIDTH, so the tabs sit flush against the right edge of the main panel.
     */
    private static final int TAB_X = 248;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;
    private static final int ENERGY_TAB_Y = 30;
    private static final int ITEM_TAB_Y = 68;
    private static final int RADIUS_BUTTON_Y = 78;
    private static final int ABSORPTION_PARTICLES_BUTTON_Y = 134;
    private static final int OVERCLOCK_BUTTON_Y = 160;
    /**
     * With a width of 110, the cooldown box spans 12+110+4 = 126 to 236, ending at the same x as
     * the full-width buttons (12+224 = 236).
     */
    private static final int MACHINE_CONTROL_GAP = 4;
    private static final int MACHINE_CONTROL_WIDTH = 110;
    /**
     * The minus button spans 164..196 and the plus button spans 204..236, so the plus button lines
     * up with the right edge of the wide buttons. Their row, 78..100, sits beside the radius text
     * drawn at y 84.
     */
    private static final int RADIUS_DOWN_X = 164;
    private static final int RADIUS_UP_X = 204;
    private static final int RADIUS_BUTTON_WIDTH = 32;
    private static final int RADIUS_BUTTON_HEIGHT = 22;
    private static final int PANEL = 0xEE171A23;
    private static final int EDGE = 0xFF44495B;
    private static final int INSET = 0xCC242936;
    private static final int ARCANE = 0xFF9A63E8;
    private static final int ENERGY = 0xFF55DCE7;
    private static final int UNAVAILABLE = 0xFF665E5D;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;
    public EnergyBatteryScreen(EnergyBatteryMenu menu, Inventory inventory, Component title) {
        // The base class positions leftPos and topPos from these image sizes, and every offset
        // below is relative to them.
        super(menu, inventory, title, 282, 230);
        // Pushing the default title and inventory labels far below the panel hides them, so only
        // the custom centred title appears.
        inventoryLabelY = 10000;
        titleLabelY = 10000;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is filled first and the base class is called last, so anything the superclass
        // draws lands on top of the custom background.
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 9, TEXT);
        drawTabs(graphics);
        // Page 0 is the status view; any other page value shows the configuration grid.
        if (menu.configurationPage() == 0) {
            drawMachineStatus(graphics);
        } else {
            drawConfiguration(graphics);
        }
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawTabs(GuiGraphicsExtractor graphics) {
        // A tab counts as active when the current page equals its page id (1 for FE, 2 for items).
        // The item tab always uses the UNAVAILABLE accent.
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ENERGY, menu.configurationPage() == 1);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), UNAVAILABLE, menu.configurationPage() == 2);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int y, Component label, int accent, boolean active) {
        int x = leftPos + TAB_X;
        int absoluteY = topPos + y;
        graphics.fill(x, absoluteY, x + TAB_WIDTH, absoluteY + TAB_HEIGHT, active ? INSET : PANEL);
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        // An active tab gets a 4-pixel accent stripe (x+1 to x+5); an inactive one gets 2 pixels.
        graphics.fill(x + 1, absoluteY + 1, x + (active ? 5 : 3), absoluteY + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, absoluteY + 13, active ? TEXT : MUTED);
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        // Menu data: 0 energy, 1 capacity, 2 generation, 3 overclock, 4 cooldown, 5/6 radius and max,
        // 7 absorption, 14 absorption particles
        int energy = menu.data(0);
        // Clamping to at least 1 keeps the division below from being by zero; with a capacity of 0
        // the text shows 1 as well.
        int capacity = Math.max(1, menu.data(1));
        int barX = leftPos + 12;
        int barY = topPos + 31;
        int barWidth = MAIN_WIDTH - 24;
        graphics.fill(barX, barY, barX + barWidth, barY + 14, 0xFF252936);
        // The inner bar width is 224 - 2 = 222. For example, 500 FE of 1000 gives round(222 * 0.5)
        // = 111 pixels. The min(1.0) clamp stops energy above capacity from drawing past the bar.
        int fill = (int) Math.round((barWidth - 2) * Math.min(1.0, energy / (double) capacity));
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 13, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"), leftPos + MAIN_WIDTH / 2,
                barY + 3, TEXT);
        // The efficiency argument is the constant 250, not a menu value.
        graphics.text(font, Component.translatable("screen.arcane_realms_industrialized.energy_battery.efficiency",
                250), leftPos + 12, topPos + 54, MUTED);
        graphics.text(font, Component.translatable("screen.arcane_realms_industrialized.energy_battery.generation",
                menu.data(2)), leftPos + 12, topPos + 68, MUTED);
        graphics.text(font, Component.translatable("screen.arcane_realms_industrialized.energy_battery.radius",
                menu.data(5),
                menu.data(6)), leftPos + 12, topPos + 84, MUTED);
        // Only a value of exactly 1 shows the "on" label; any other value reads as off. The same
        // rule applies to indices 14 and 3 below.
        drawButton(graphics, leftPos + 12, topPos + 108, MAIN_WIDTH - 24, 22,
                Component.translatable(menu.data(7) == 1
                        ? "screen.arcane_realms_industrialized.energy_battery.absorption_on"
                        : "screen.arcane_realms_industrialized.energy_battery.absorption_off"));
        drawButton(graphics, leftPos + 12, topPos + ABSORPTION_PARTICLES_BUTTON_Y, MAIN_WIDTH - 24, 22,
                Component.translatable(menu.data(14) == 1
                        ? "screen.arcane_realms_industrialized.energy_battery.absorption_particles_on"
                        : "screen.arcane_realms_industrialized.energy_battery.absorption_particles_off"));
        int cooldown = menu.data(4);
        Component overclockLabel = Component.translatable(menu.data(3) == 1
                ? "screen.arcane_realms_industrialized.machine.overclock_on"
                : "screen.arcane_realms_industrialized.machine.overclock_off");
        drawButton(graphics, leftPos + 12, topPos + OVERCLOCK_BUTTON_Y,
                MACHINE_CONTROL_WIDTH, 22, overclockLabel);
        // A positive cooldown shows the remaining count; zero or a negative value shows the ready
        // label.
        Component cooldownLabel = cooldown > 0
                ? Component.translatable("screen.arcane_realms_industrialized.machine.cooldown", cooldown)
                : Component.translatable("screen.arcane_realms_industrialized.machine.cooldown_ready");
        drawButton(graphics, leftPos + 12 + MACHINE_CONTROL_WIDTH + MACHINE_CONTROL_GAP,
                topPos + OVERCLOCK_BUTTON_Y, MACHINE_CONTROL_WIDTH, 22, cooldownLabel);
        drawButton(graphics, leftPos + RADIUS_DOWN_X, topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH,
                RADIUS_BUTTON_HEIGHT, Component.literal("-"));
        drawButton(graphics, leftPos + RADIUS_UP_X, topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH,
                RADIUS_BUTTON_HEIGHT, Component.literal("+"));
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        // False for page 2 and for any page other than 1, which draws the grid greyed out.
        boolean energy = menu.configurationPage() == 1;
        graphics.centeredText(font,
                Component.translatable(energy
                        ? "screen.arcane_realms_industrialized.machine_config.energy_title"
                        : "screen.arcane_realms_industrialized.machine_config.items_title"),
                leftPos + 124, topPos + 25, energy ? ENERGY : UNAVAILABLE);
        if (!energy) {
            graphics.centeredText(font,
                    Component.translatable("screen.arcane_realms_industrialized.machine_config.items_unavailable"),
                    leftPos + 124, topPos + 35, MUTED);
        }
        // Side modes are stored in menu data starting at index 8
        MachineSideConfigWidget.draw(graphics, font, leftPos, topPos,
                menu::data, 8,
                energy ? ENERGY : UNAVAILABLE, energy);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here, and only while a game mode exists, because
        // sendButton dereferences minecraft.gameMode without checking it.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            // Tabs are tested before page content, so they respond on every page.
            if (insideTab(event, ENERGY_TAB_Y)) {
                selectPage(1);
                return true;
            }
            if (insideTab(event, ITEM_TAB_Y)) {
                selectPage(2);
                return true;
            }
            if (menu.configurationPage() == 0) {
                // Each hit box repeats the rectangle drawn for that button in drawMachineStatus.
                // The ids are 3 for absorption, 7 for particles, 6 for overclock, and 4 and 5 for
                // radius down and up.
                if (inside(event.x(), event.y(), leftPos + 12, topPos + 108, MAIN_WIDTH - 24, 22)) {
                    sendButton(3);
                    return true;
                }
                if (inside(event.x(), event.y(), leftPos + 12, topPos + ABSORPTION_PARTICLES_BUTTON_Y,
                        MAIN_WIDTH - 24, 22)) {
                    sendButton(7);
                    return true;
                }
                if (inside(event.x(), event.y(), leftPos + 12, topPos + OVERCLOCK_BUTTON_Y,
                        MACHINE_CONTROL_WIDTH, 22)) {
                    sendButton(6);
                    return true;
                }
                if (inside(event.x(), event.y(), leftPos + RADIUS_DOWN_X, topPos + RADIUS_BUTTON_Y,
                        RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                    sendButton(4);
                    return true;
                }
                if (inside(event.x(), event.y(), leftPos + RADIUS_UP_X, topPos + RADIUS_BUTTON_Y,
                        RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                    sendButton(5);
                    return true;
                }
            } else if (menu.configurationPage() == 1) {
                // Tested only on page 1, the one page where the widget draws the disable-all bar.
                if (MachineSideConfigWidget.disableAllAt(event.x(), event.y(), leftPos, topPos)) {
                    sendButton(16);
                    return true;
                }
                // Face buttons use ids 10 to 15, one per relative face
                int face = MachineSideConfigWidget.faceAt(event.x(), event.y(), leftPos, topPos);
                if (face >= 0) {
                    // Face ordinals 0..5 map to ids 10..15.
                    sendButton(10 + face);
                    return true;
                }
            }
            // Clicks outside every custom region fall through to the base class's own handling.
            return super.mouseClicked(event, doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void selectPage(int requestedPage) {
        // Clicking the tab that is already open toggles back to page 0. For example, on page 1
        // clicking FE selects 0, while on page 0 it selects 1. The page number itself is sent as
        // the button id.
        int page = menu.configurationPage() == requestedPage ? 0 : requestedPage;
        // The page is set locally before the click is sent, so the next frame draws the new page
        // without waiting for a server update.
        menu.setClientConfigurationPage(page);
        sendButton(page);
    }

    private boolean insideTab(MouseButtonEvent event, int y) {
        return inside(event.x(), event.y(), leftPos + TAB_X, topPos + y, TAB_WIDTH, TAB_HEIGHT);
    }

    private void sendButton(int id) {
        // Only reached from mouseClicked after its gameMode null check.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Component label) {
        graphics.fill(x, y, x + width, y + height, INSET);
        graphics.outline(x, y, width, height, EDGE);
        graphics.centeredText(font, label, x + width / 2, y + 7, TEXT);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The ranges are half-open: the right and bottom edges are excluded, so two adjacent boxes
        // never both claim the same pixel.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
