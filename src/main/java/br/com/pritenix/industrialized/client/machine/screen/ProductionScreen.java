/*
 * Draws a production station's container screen with a row of top tabs: a main page (energy bar,
 * process arrow, optional lava gauge, overclock toggle), two side-configuration pages and a module
 * page. The active page lives in the menu's configurationPage. Tab clicks set it on the client and
 * send the same number to the server as an inventory button id; overclock and face clicks send
 * their own ids the same way. Every readout comes from menu.data slots: 0 stored energy, 4
 * capacity, 3 consumption, 1 progress, 2 cycle total, 5 working flag, 6 overclock, 7 cooldown
 * ticks, and 21 and 22 for lava. Panel height depends on the station and on whether the page shows
 * the player inventory, and drawing and click-outside checks use the same height.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.menu.ProductionMenu;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Ecrã das estações de produção com a paleta vanilla. */
public final class ProductionScreen extends AbstractContainerScreen<ProductionMenu> {

    /**
     * Panel width, shared by background drawing, the module widget and the click-outside test.
     */
    public static final int WIDTH = 176;
    /**
     * Process arrow origin relative to the panel; arrowY swaps in ASSEMBLY_ARROW_Y for the
     * assembly bench, and the tooltip hit box uses the same values.
     */
    public static final int ARROW_X = 96;
    public static final int ARROW_Y = 46;
    public static final int ASSEMBLY_ARROW_Y = 64;
    /**
     * Arrow size matches the furnace texture region copied from u 79, v 34 and the burn_progress
     * sprite size.
     */
    public static final int ARROW_WIDTH = 24;
    public static final int ARROW_HEIGHT = 16;

    /**
     * Heights of pages that show the player inventory; FACES_HEIGHT is used for every other page
     * through pageHeight.
     */
    private static final int MAIN_HEIGHT = 186;
    private static final int ASSEMBLY_HEIGHT = 202;
    private static final int FACES_HEIGHT = 132;
    /**
     * Page id per tab column, left to right: 0 main, 30 modules, 1 energy faces, 2 item faces. The
     * column index sets the tab's x offset, while the value is compared with configurationPage and
     * sent as a button id.
     */
    private static final int[] PAGES = {0, 30, 1, 2};
    /**
     * Energy bar geometry; the tooltip hit box starts 1 px above BAR_Y and is 19 px tall.
     */
    private static final int BAR_X = 10;
    private static final int BAR_Y = 22;
    private static final int BAR_WIDTH = 156;
    /**
     * Default toggle corner; the assembly bench overrides it with 90, 84 in toggleX and toggleY.
     */
    private static final int TOGGLE_X = 10;
    private static final int TOGGLE_Y = 68;
    /**
     * Horizontal gap from the toggle's left edge to its label and cooldown text.
     */
    private static final int LABEL_OFFSET_X = 26;
    /**
     * Lava gauge well; only drawn and hit-tested when the station uses lava.
     */
    private static final int LAVA_X = 28;
    private static final int LAVA_Y = 44;
    private static final int LAVA_WIDTH = 14;
    private static final int LAVA_HEIGHT = 22;

    /**
     * Full vanilla furnace sheet, used only to copy the empty arrow.
     */
    private static final Identifier FURNACE = Identifier.withDefaultNamespace(
            "textures/gui/container/furnace.png"
    );
    /**
     * Vanilla sprite drawn over the empty arrow for the filled part.
     */
    private static final Identifier BURN_PROGRESS = Identifier.withDefaultNamespace(
            "container/furnace/burn_progress"
    );
    private static final Identifier OVERCLOCK_ICON = VanillaScreenKit.icon("overclock");
    /**
     * One shared chest stack used as the item-faces tab icon.
     */
    private static final ItemStack ITEMS_ICON = new ItemStack(Items.CHEST);

    public ProductionScreen(ProductionMenu menu, Inventory inventory, Component title) {
        // imageHeight is fixed to the inventory-page height; shorter config pages only change the
        // drawn panel and hit area through pageHeight.
        super(menu, inventory, title, WIDTH, mainHeight(menu.station()));
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = 8;
        // Inventory label sits 11 px above the player slot rows, whose y differs by station.
        inventoryLabelY = ProductionMenu.inventoryY(menu.station()) - 11;
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the centring from super.init with the same formula but a floor of 28 px from
        // the screen top; e.g. height 240 with a 186 panel gives 27, raised to 28.
        topPos = Math.max(28, (height - mainHeight(menu.station())) / 2);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Unselected tabs are drawn before the panel and the selected one after it, so the panel
        // covers the others while the active tab stays on top.
        for (int column = 0; column < PAGES.length; column++) {
            if (PAGES[column] != menu.configurationPage()) {
                drawTab(graphics, column, false);
            }
        }
        VanillaScreenKit.panel(graphics, leftPos, topPos, WIDTH, pageHeight());
        for (int column = 0; column < PAGES.length; column++) {
            if (PAGES[column] == menu.configurationPage()) {
                drawTab(graphics, column, true);
            }
        }
        // Pages 1 and 2 share the side-config widget with data offsets 9 and 15; page 0 and any
        // unknown page draw the main view.
        switch (menu.configurationPage()) {
            case 1 -> MachineSideConfigWidget.drawCompact(
                    graphics, font, leftPos, topPos, menu::data,
                    9, true, mouseX, mouseY
            );
            case 2 -> MachineSideConfigWidget.drawCompact(
                    graphics, font, leftPos, topPos, menu::data,
                    15, true, mouseX, mouseY
            );
            case 30 -> MachineModuleScreenWidget.drawCompact(
                    graphics, font, menu, leftPos, topPos, WIDTH, mouseX, mouseY
            );
            default -> drawMain(graphics, mouseX, mouseY);
        }
        // Player slot frames appear only on pages that show the inventory, matching pageHeight.
        if (ProductionMenu.showsInventory(menu.configurationPage())) {
            VanillaScreenKit.playerSlots(
                    graphics, leftPos + 8,
                    topPos + ProductionMenu.inventoryY(menu.station())
            );
        }
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        // The module compatibility overlay is drawn in the contents pass, after the superclass has
        // drawn the slots.
        if (menu.configurationPage() == 30) {
            MachineModuleScreenWidget.drawCompatibilityOverlayCompact(
                    graphics, font, menu, leftPos, topPos, WIDTH, mouseX, mouseY
            );
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int width = 160;
        // On the main page the energy percent is right-aligned 8 px from the edge, and the title
        // width shrinks to leave a 4 px gap. Example: percent 20 px wide gives x = 176 - 8 - 20 =
        // 148 and width = 148 - 8 - 4 = 136.
        if (menu.configurationPage() == 0) {
            Component percent = Component.literal(Math.round(energyRatio() * 100.0) + "%");
            int percentX = imageWidth - 8 - font.width(percent);
            graphics.text(font, percent, percentX, titleLabelY, 0xFF6F6F6F, false);
            width = percentX - titleLabelX - 4;
        }
        VanillaScreenKit.label(graphics, font, headerTitle(width), titleLabelX, titleLabelY);
        if (ProductionMenu.showsInventory(menu.configurationPage())) {
            VanillaScreenKit.label(graphics, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY);
        }
    }

    /**
     * Returns the page title unchanged if it fits. Otherwise it cuts the plain string to the width
     * left after an ellipsis and appends one, dropping styling. The width is floored at 0, so a
     * tiny space yields just the ellipsis.
     */
    private Component headerTitle(int availableWidth) {
        Component heading = pageTitle(menu.configurationPage());
        if (font.width(heading) <= availableWidth) {
            return heading;
        }
        return Component.literal(font.plainSubstrByWidth(
                heading.getString(),
                Math.max(0, availableWidth - font.width("\u2026"))
        ) + "\u2026");
    }

    /**
     * Config tabs use fixed icons; page 0 falls to default and shows the station's own item.
     */
    private void drawTab(GuiGraphicsExtractor graphics, int column, boolean selected) {
        ItemStack icon = switch (PAGES[column]) {
            case 1 -> TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get().getDefaultInstance();
            case 2 -> ITEMS_ICON;
            case 30 -> TechnologyItems.ACCELERATION_MODULE.get().getDefaultInstance();
            default -> ProductionRegistries.item(menu.station().id()).getDefaultInstance();
        };
        // Tabs sit side by side, column times TAB_SPACING from the panel's left.
        VanillaScreenKit.topTab(
                graphics, leftPos + column * VanillaScreenKit.TAB_SPACING,
                topPos, column, selected, icon
        );
    }

    private void drawMain(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VanillaScreenKit.energyBar(graphics, leftPos + BAR_X, topPos + BAR_Y, BAR_WIDTH, energyRatio());
        Component amount = energyAmount();
        // Energy text is centred on x 88, half the panel width, 10 px below the bar.
        graphics.text(
                font, amount, leftPos + 88 - font.width(amount) / 2, topPos + 32,
                0xFF404040, false
        );
        // Frames menu slots 0 through outputSlot inclusive, so the station's slots must be the
        // first entries in the menu.
        for (int index = 0; index <= menu.station().outputSlot(); index++) {
            Slot slot = menu.slots.get(index);
            VanillaScreenKit.slot(graphics, leftPos + slot.x, topPos + slot.y);
        }
        drawProcessArrow(graphics);
        if (menu.station().usesLava()) {
            drawLavaGauge(graphics);
        }
        int y = toggleY();
        VanillaScreenKit.toggle(
                graphics, leftPos + toggleX(), topPos + y,
                OVERCLOCK_ICON, overclocked(), canToggleOverclock(), insideToggle(mouseX, mouseY)
        );
        // On the assembly bench the label drops to y + 7 and the cooldown line is omitted; other
        // stations show both lines.
        boolean assembly = menu.station() == ProductionStation.ASSEMBLY_BENCH;
        VanillaScreenKit.label(
                graphics, font, Component.translatable(
                        "screen.arcane_realms_industrialized.machine.label.overclock"
        ),
                leftPos + toggleX() + LABEL_OFFSET_X, topPos + y + (assembly ? 7 : 2)
        );
        if (!assembly) {
            graphics.text(
                    font, cooldownLabel(), leftPos + toggleX() + LABEL_OFFSET_X,
                    topPos + y + 12, 0xFF6F6F6F, false
            );
        }
    }

    private void drawProcessArrow(GuiGraphicsExtractor graphics) {
        int x = leftPos + ARROW_X;
        int y = topPos + arrowY(menu.station());
        // Copies the 24x16 empty arrow from the 256x256 furnace sheet.
        graphics.blit(RenderPipelines.GUI_TEXTURED, FURNACE, x, y, 79, 34,
                ARROW_WIDTH, ARROW_HEIGHT, 256, 256);
        // Rounds up so any progress shows at least 1 px; e.g. ratio 0.01 gives ceil(0.24) = 1.
        int filled = (int) Math.ceil(ARROW_WIDTH * progressRatio());
        if (filled > 0) {
            // Draws only the leftmost filled columns of the 24x16 sprite, starting at its origin.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BURN_PROGRESS,
                    ARROW_WIDTH, ARROW_HEIGHT, 0, 0, x, y, filled, ARROW_HEIGHT);
        }
    }

    /** Medidor do tanque de lava. */
    private void drawLavaGauge(GuiGraphicsExtractor graphics) {
        int x = leftPos + LAVA_X;
        int y = topPos + LAVA_Y;
        VanillaScreenKit.well(graphics, x, y, LAVA_WIDTH, LAVA_HEIGHT);
        // Capacity is floored at 1 so an empty or missing capacity cannot divide by zero, and the
        // ratio is clamped to 0..1.
        int capacity = Math.max(1, menu.data(22));
        double ratio = Math.clamp((double) menu.data(21) / capacity, 0, 1);
        // Only 20 px fill, leaving a 1 px border top and bottom; e.g. 500 of 1000 gives 10 px, and
        // zero skips drawing.
        int filled = (int) Math.round((LAVA_HEIGHT - 2) * ratio);
        if (filled <= 0) {
            return;
        }
        // The fill grows upward from the inner bottom edge.
        int top = y + LAVA_HEIGHT - 1 - filled;
        int bottom = y + LAVA_HEIGHT - 1;
        graphics.fill(x + 1, top, x + LAVA_WIDTH - 1, bottom, 0xFFE66A12);
        // A darker 1 px column on the left edge.
        graphics.fill(x + 1, top, x + 2, bottom, 0xFFB63308);
        // Highlight stripes every 5 px from 4 px above the bottom, stopping below the top. The
        // offset alternates 0 and 2 px per stripe to stagger their start.
        for (int line = bottom - 4; line > top; line -= 5) {
            int offset = ((bottom - line) / 5) % 2;
            graphics.fill(x + 3 + offset * 2, line, x + LAVA_WIDTH - 3, line + 1, 0xFFFFB53A);
        }
        // A bright 1 px cap along the fluid surface.
        graphics.fill(x + 2, top, x + LAVA_WIDTH - 1, top + 1, 0xFFFFE07A);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // Tab tooltips win and end the method; the module tab uses its own tooltip text instead of
        // the page title.
        for (int column = 0; column < PAGES.length; column++) {
            if (VanillaScreenKit.insideTopTab(mouseX, mouseY, leftPos + column * VanillaScreenKit.TAB_SPACING, topPos)) {
                graphics.setTooltipForNextFrame(
                        PAGES[column] == 30
                                ? Component.translatable(
                                "screen.arcane_realms_industrialized.machine_modules.tab_tooltip"
                        )
                                : pageTitle(PAGES[column]),
                        mouseX, mouseY
                );
                return;
            }
        }
        // Hovering the title shows the full page title, which headerTitle may have cut short.
        if (VanillaScreenKit.inside(mouseX, mouseY, leftPos + titleLabelX, topPos + titleLabelY, 160, 10)) {
            graphics.setTooltipForNextFrame(pageTitle(menu.configurationPage()), mouseX, mouseY);
            return;
        }
        // The remaining tooltips exist only on the main page.
        if (menu.configurationPage() != 0) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        NumberFormat numbers = numbers();
        // An else-if chain, so only the first region under the cursor adds lines.
        if (VanillaScreenKit.inside(mouseX, mouseY, leftPos + BAR_X, topPos + BAR_Y - 1, BAR_WIDTH, 19)) {
            lines.add(energyAmount());
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.consumption",
                    numbers.format(menu.data(3))
            ));
        } else if (VanillaScreenKit.inside(mouseX, mouseY, leftPos + ARROW_X, topPos + arrowY(menu.station()), ARROW_WIDTH, ARROW_HEIGHT)) {
            lines.add(Component.translatable(
                    menu.data(5) == 1
                            ? "screen.arcane_realms_industrialized.machine.status.working"
                            : "screen.arcane_realms_industrialized.machine.status.idle"
            ));
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.progress",
                    Math.round(progressRatio() * 100.0)
            ));
            // A zero or negative cycle total is shown as "-".
            int total = menu.data(2);
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.production.cycle",
                    total > 0 ? numbers.format(total) : "-"
            ));
        } else if (menu.station().usesLava()
                && VanillaScreenKit.inside(mouseX, mouseY, leftPos + LAVA_X, topPos + LAVA_Y, LAVA_WIDTH, LAVA_HEIGHT)) {
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.magmatic_purifier.lava",
                    numbers.format(menu.data(21)),
                    numbers.format(menu.data(22))
            ));
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.magmatic_purifier.lava_hint"
            ));
        } else if (insideToggle(mouseX, mouseY)
                || VanillaScreenKit.inside(
                mouseX, mouseY, leftPos + toggleX() + LABEL_OFFSET_X,
                topPos + toggleY(), 168 - toggleX() - LABEL_OFFSET_X, 22
        )) {
            lines.add(Component.translatable(
                    overclocked()
                            ? "screen.arcane_realms_industrialized.machine.overclock_on"
                            : "screen.arcane_realms_industrialized.machine.overclock_off"
            ));
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.overclock_effect"
            ));
            lines.add(cooldownLabel());
            int cooldown = menu.data(7);
            // Remaining ticks are listed only while cooling down.
            if (cooldown > 0) {
                lines.add(Component.translatable(
                        "screen.arcane_realms_industrialized.machine.cooldown",
                        numbers.format(cooldown)
                ));
            }
            // Non-zero progress blocks toggling in canToggleOverclock, hence the busy note.
            if (menu.data(1) > 0) {
                lines.add(Component.translatable(
                        "screen.arcane_realms_industrialized.machine.overclock_busy"
                ));
            }
        } else if (menu.station().hasTool()) {
            // The reusable hint shows only over an empty tool slot, using an 18x18 box around it.
            Slot tool = menu.slots.get(menu.station().toolSlot());
            if (!tool.hasItem()
                    && VanillaScreenKit.inside(mouseX, mouseY, leftPos + tool.x - 1, topPos + tool.y - 1, 18, 18)) {
                lines.add(Component.translatable(
                        "screen.arcane_realms_industrialized.production.reusable"
                ));
            }
        }
        if (!lines.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Custom handling needs a left click and a game mode, because press sends through
        // minecraft.gameMode.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            for (int column = 0; column < PAGES.length; column++) {
                if (VanillaScreenKit.insideTopTab(event.x(), event.y(), leftPos + column * VanillaScreenKit.TAB_SPACING, topPos)) {
                    selectPage(PAGES[column]);
                    return true;
                }
            }
            int page = menu.configurationPage();
            // A toggle click is consumed even when toggling is blocked, so it never reaches slot
            // handling.
            if (page == 0 && insideToggle(event.x(), event.y())) {
                if (canToggleOverclock()) {
                    press(3);
                }
                return true;
            }
            // Side pages send 16 or 26 to disable every face, or 10 + face or 20 + face for one
            // face; e.g. energy face 3 sends 13.
            if (page == 1 || page == 2) {
                boolean energy = page == 1;
                if (MachineSideConfigWidget.disableAllAtCompact(event.x(), event.y(), leftPos, topPos)) {
                    return press(energy ? 16 : 26);
                }
                int face = MachineSideConfigWidget.faceAtCompact(event.x(), event.y(), leftPos, topPos);
                if (face >= 0) {
                    return press((energy ? 10 : 20) + face);
                }
            } else if (page == 30) {
                // The module page only records the placement attempt; the click still goes to
                // super so the slot interaction happens.
                MachineModuleScreenWidget.noteIncompatiblePlacement(menu, event.x(), event.y(), leftPos, topPos);
            }
            return super.mouseClicked(event, doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        // Tab areas count as inside, so clicking a tab while holding a stack is not treated as a
        // click outside the window.
        for (int column = 0; column < PAGES.length; column++) {
            if (VanillaScreenKit.insideTopTab(mouseX, mouseY, left + column * VanillaScreenKit.TAB_SPACING, top)) {
                return false;
            }
        }
        // Uses the current page height, so the area below a shorter config panel counts as
        // outside.
        return !VanillaScreenKit.inside(mouseX, mouseY, left, top, WIDTH, pageHeight());
    }

    private Component pageTitle(int page) {
        return switch (page) {
            case 1 -> Component.translatable(
                    "screen.arcane_realms_industrialized.machine_config.energy_title"
            );
            case 2 -> Component.translatable(
                    "screen.arcane_realms_industrialized.machine_config.items_title"
            );
            case 30 -> Component.translatable(
                    "screen.arcane_realms_industrialized.machine_modules.title"
            );
            default -> title;
        };
    }

    private void selectPage(int requestedPage) {
        // Clicking the active tab returns to page 0; e.g. on page 1, clicking tab 1 selects 0.
        int page = menu.configurationPage() == requestedPage ? 0 : requestedPage;
        // The page is set on the client menu and the same number is sent as a button id, so ids 0,
        // 1, 2 and 30 double as page requests.
        menu.setClientConfigurationPage(page);
        press(page);
    }

    private boolean press(int id) {
        // Requires non-null minecraft and gameMode, which mouseClicked checks first. It always
        // returns true so callers can report the click as handled.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        VanillaScreenKit.click();
        return true;
    }

    public static int arrowY(ProductionStation station) {
        return station == ProductionStation.ASSEMBLY_BENCH ? ASSEMBLY_ARROW_Y : ARROW_Y;
    }

    private static int mainHeight(ProductionStation station) {
        return station == ProductionStation.ASSEMBLY_BENCH ? ASSEMBLY_HEIGHT : MAIN_HEIGHT;
    }

    private int pageHeight() {
        return ProductionMenu.showsInventory(menu.configurationPage())
                ? mainHeight(menu.station()) : FACES_HEIGHT;
    }

    private int toggleY() {
        // The assembly bench places the toggle at 90, 84 instead of the defaults.
        return menu.station() == ProductionStation.ASSEMBLY_BENCH ? 84 : TOGGLE_Y;
    }

    private int toggleX() {
        return menu.station() == ProductionStation.ASSEMBLY_BENCH ? 90 : TOGGLE_X;
    }

    private boolean insideToggle(double mouseX, double mouseY) {
        return VanillaScreenKit.inside(mouseX, mouseY, leftPos + toggleX(), topPos + toggleY(), 22, 22);
    }

    private NumberFormat numbers() {
        // Turns the game's language code into a tag by swapping '_' for '-', so integers get that
        // locale's grouping.
        return NumberFormat.getIntegerInstance(Locale.forLanguageTag(
                minecraft.getLanguageManager().getSelected().replace('_', '-')));
    }

    private Component energyAmount() {
        NumberFormat numbers = numbers();
        // Shows stored energy over capacity, both locale-formatted, with an FE suffix.
        return Component.literal(numbers.format(menu.data(0))
                + " / "
                + numbers.format(menu.data(4))
                + " FE");
    }

    private Component cooldownLabel() {
        int cooldown = menu.data(7);
        // Converts ticks to whole seconds, rounding up: 21 ticks give 40 / 20 = 2, and 20 ticks
        // give 1.
        return cooldown > 0
                ? Component.translatable(
                "screen.arcane_realms_industrialized.machine.recharge_seconds",
                (cooldown + 19) / 20
        )
                : Component.translatable(
                "screen.arcane_realms_industrialized.machine.recharge_ready"
        );
    }

    private double energyRatio() {
        // Capacity is floored at 1 and the result clamped to 0..1, so an overfull buffer reads
        // 100%.
        return Math.clamp((double) menu.data(0)
                / Math.max(1, menu.data(4)), 0, 1);
    }

    private double progressRatio() {
        int total = menu.data(2);
        // A zero or negative total gives 0 rather than dividing.
        return total <= 0 ? 0 : Math.clamp(
                (double) menu.data(1) / total, 0, 1
        );
    }

    private boolean overclocked() {
        return menu.data(6) == 1;
    }

    private boolean canToggleOverclock() {
        // Toggling needs no progress in flight, and either the machine is already overclocked
        // (turning off) or the cooldown has run out.
        return menu.data(1) <= 0
                && (overclocked() || menu.data(7) <= 0);
    }
}
