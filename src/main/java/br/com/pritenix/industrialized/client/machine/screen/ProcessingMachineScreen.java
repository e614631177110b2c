/*
 * Draws a tabbed container screen for a processing machine. Four top tabs switch between a main
 * page, a modules page and two side-configuration pages, and the current page is read from the
 * menu. Background, labels, tooltips and clicks all branch on menu.configurationPage(), and the
 * panel is drawn shorter on pages that hide the player inventory. Machine state comes from indexed
 * menu data values. Clicks on tabs, the overclock toggle or side faces become inventory button ids
 * sent through the game mode. Subclasses supply the main tab icon, the arrow position, a
 * cycle-time translation key and an idle cycle length.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.menu.MachineModuleSlot;
import br.com.pritenix.industrialized.machine.menu.ProcessingMachineMenu;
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
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shared machine GUI with vanilla-style tabs, a main page and configuration pages. */
public abstract class ProcessingMachineScreen<M extends AbstractContainerMenu & ProcessingMachineMenu>
    extends AbstractContainerScreen<M> {
    /**
     * Full panel width, also used as the width of the outside-click test and passed to the module
     * widget.
     */
    public static final int WIDTH = 176;
    public static final int ARROW_Y = 46;
    public static final int ARROW_WIDTH = 24;
    public static final int ARROW_HEIGHT = 16;
    private static final int MAIN_HEIGHT = 186;
    private static final int FACES_HEIGHT = 132;
    // Main page, modules, energy sides, item sides.
    private static final int[] PAGES = {0, 30, 1, 2};
    private static final int BAR_X = 10;
    private static final int BAR_Y = 22;
    /**
     * Leaves a 10 px margin on each side of the bar, so 176 - 20 = 156 px.
     */
    private static final int BAR_WIDTH = WIDTH - 20;
    private static final int TOGGLE_X = 10;
    private static final int TOGGLE_Y = 68;
    private static final int LABEL_X = 36;
    private static final Identifier FURNACE =
        Identifier.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final Identifier BURN_PROGRESS =
        Identifier.withDefaultNamespace("container/furnace/burn_progress");
    private static final Identifier OVERCLOCK_ICON =
        VanillaScreenKit.icon("overclock");
    private static final ItemStack ITEMS_ICON = new ItemStack(Items.CHEST);
    /**
     * Indexes passed to menu.data(); the two side-start values are handed to the side widget as
     * the first index it reads from.
     */
    private static final int DATA_ENERGY = 0;
    private static final int DATA_CAPACITY = 1;
    private static final int DATA_PROGRESS = 2;
    private static final int DATA_TOTAL = 3;
    private static final int DATA_WORKING = 4;
    private static final int DATA_ENERGY_PER_TICK = 5;
    private static final int DATA_OVERCLOCK = 6;
    private static final int DATA_COOLDOWN = 7;
    private static final int DATA_ENERGY_SIDE_START = 9;
    private static final int DATA_ITEM_SIDE_START = 15;
    /**
     * Horizontal offset of the progress arrow from leftPos. Drawing and the arrow tooltip hit test
     * both use it, so they stay aligned.
     */
    private final int arrowX;
    /**
     * Translation key that receives the cycle length in ticks as its argument in the arrow
     * tooltip.
     */
    private final String cycleKey;

    protected ProcessingMachineScreen(
        M menu,
        Inventory inventory,
        Component title,
        int arrowX,
        String cycleKey
    ) {
        // The image height is always fixed at MAIN_HEIGHT; only the drawn panel and the
        // outside-click area shrink to pageHeight() on pages without the inventory.
        super(menu, inventory, title, WIDTH, MAIN_HEIGHT);
        this.arrowX = arrowX;
        this.cycleKey = cycleKey;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // Places the inventory label just above the player slot grid, which starts at topPos +
        // 104.
        this.inventoryLabelY = 93;
    }

    /**
     * Icon for the main-page tab; drawTab uses it for any page id other than 1, 2 and 30.
     */
    protected abstract ItemStack machineIcon();

    /**
     * Fallback cycle length shown in the arrow tooltip when the menu reports no total (DATA_TOTAL
     * <= 0).
     */
    protected abstract int idleCycleTicks(boolean overclocked);

    @Override
    protected void init() {
        super.init();
        // Re-centres vertically for the taller main height but never puts the panel above y = 28.
        // For example, height 200 gives (200 - 186) / 2 = 7, which is raised to 28.
        topPos = Math.max(28, (height - MAIN_HEIGHT) / 2);
    }

    @Override
    public void extractBackground(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Unselected tabs are drawn before the panel so the panel overlaps them, and the selected
        // tab is drawn after it so it sits on top.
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
        // Page 0 and any other unknown page id fall to the default branch and draw the main page.
        switch (menu.configurationPage()) {
            case 1 ->
                MachineSideConfigWidget.drawCompact(
                    graphics,
                    font,
                    leftPos,
                    topPos,
                    menu::data,
                    DATA_ENERGY_SIDE_START,
                    true,
                    mouseX,
                    mouseY
                );
            case 2 ->
                MachineSideConfigWidget.drawCompact(
                    graphics,
                    font,
                    leftPos,
                    topPos,
                    menu::data,
                    DATA_ITEM_SIDE_START,
                    true,
                    mouseX,
                    mouseY
                );
            case 30 -> MachineModuleScreenWidget.drawCompact(
                graphics,
                font,
                menu,
                leftPos,
                topPos,
                WIDTH,
                mouseX,
                mouseY
            );
            default -> drawMain(graphics, mouseX, mouseY);
        }
        // Slot backgrounds for the player inventory are drawn only on pages where the menu shows
        // it, matching pageHeight().
        if (ProcessingMachineMenu.showsInventory(menu.configurationPage())) {
            VanillaScreenKit.playerSlots(graphics, leftPos + 8, topPos + 104);
        }
    }

    @Override
    public void extractContents(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        // Drawn after super so the compatibility overlay appears above what super draws on the
        // modules page.
        if (menu.configurationPage() == 30) {
            MachineModuleScreenWidget.drawCompatibilityOverlayCompact(
                graphics,
                font,
                menu,
                leftPos,
                topPos,
                WIDTH,
                mouseX,
                mouseY
            );
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VanillaScreenKit.label(
            graphics,
            font,
            pageTitle(menu.configurationPage()),
            titleLabelX,
            titleLabelY
        );
        if (ProcessingMachineMenu.showsInventory(menu.configurationPage())) {
            VanillaScreenKit.label(
                graphics, font, playerInventoryTitle,
                inventoryLabelX, inventoryLabelY
            );
        }
        // Right-aligns the energy percentage with an 8 px margin, on the main page only. For
        // example, 2500 / 10000 FE shows "25%".
        if (menu.configurationPage() == 0) {
            Component percent = Component.literal(Math.round(energyRatio() * 100.0) + "%");
            graphics.text(
                font,
                percent,
                imageWidth - 8 - font.width(percent),
                6,
                0xFF6F6F6F,
                false
            );
        }
    }

    private void drawTab(GuiGraphicsExtractor graphics, int column, boolean selected) {
        // Each tab's icon is chosen by its page id.
        ItemStack icon = switch (PAGES[column]) {
            case 1 ->
                TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get().getDefaultInstance();
            case 2 -> ITEMS_ICON;
            case 30 ->
                TechnologyItems.ACCELERATION_MODULE.get().getDefaultInstance();
            default -> machineIcon();
        };
        // Tabs are laid out left to right from leftPos, one TAB_SPACING per column.
        VanillaScreenKit.topTab(
            graphics,
            leftPos + column * VanillaScreenKit.TAB_SPACING,
            topPos,
            column,
            selected,
            icon
        );
    }

    private void drawMain(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VanillaScreenKit.energyBar(
            graphics, leftPos + BAR_X, topPos + BAR_Y, BAR_WIDTH, energyRatio()
        );
        NumberFormat numbers = numbers();
        // Numbers are grouped using the client's selected language, so output looks like "1,200 /
        // 10,000 FE".
        Component amount = Component.literal(
            numbers.format(menu.data(DATA_ENERGY)) + " / "
                + numbers.format(menu.data(DATA_CAPACITY)) + " FE"
        );
        graphics.text(
            font,
            amount,
            leftPos + 88 - font.width(amount) / 2,
            topPos + 32,
            0xFF404040,
            false
        );
        // Draws frames only for active machine slots. Player inventory slots are skipped because
        // playerSlots draws them, and module slots are skipped as well.
        for (Slot slot : menu.slots) {
            if (slot.isActive()
                && !(slot.container instanceof Inventory)
                && !(slot instanceof MachineModuleSlot)) {
                VanillaScreenKit.slot(graphics, leftPos + slot.x, topPos + slot.y);
            }
        }
        int x = leftPos + arrowX;
        int y = topPos + ARROW_Y;
        // Copies the empty 24x16 arrow from the furnace texture at u = 79, v = 34 of its 256x256
        // sheet.
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            FURNACE,
            x,
            y,
            79.0F,
            34.0F,
            ARROW_WIDTH,
            ARROW_HEIGHT,
            256,
            256
        );
        // The result is rounded up, so any positive progress shows at least one pixel. A ratio of
        // 0.5 fills 12 px, and a ratio of 0.01 gives 0.24, which rounds up to 1 px.
        int filled = (int) Math.ceil(ARROW_WIDTH * progressRatio());
        if (filled > 0) {
            // Draws the 24x16 progress sprite cropped to the filled width, growing from the left
            // edge.
            graphics.blitSprite(
                RenderPipelines.GUI_TEXTURED,
                BURN_PROGRESS,
                24,
                16,
                0,
                0,
                x,
                y,
                filled,
                ARROW_HEIGHT
            );
        }
        // The toggle is drawn enabled only when canToggleOverclock() allows a change, and
        // highlighted while hovered.
        VanillaScreenKit.toggle(
            graphics,
            leftPos + TOGGLE_X,
            topPos + TOGGLE_Y,
            OVERCLOCK_ICON,
            overclocked(),
            canToggleOverclock(),
            insideToggle(mouseX, mouseY)
        );
        VanillaScreenKit.label(
            graphics,
            font,
            Component.translatable(
                "screen.arcane_realms_industrialized.machine.label.overclock"
            ),
            leftPos + LABEL_X,
            topPos + TOGGLE_Y + 2
        );
        graphics.text(
            font,
            cooldownLabel(),
            leftPos + LABEL_X,
            topPos + TOGGLE_Y + 12,
            0xFF6F6F6F,
            false
        );
    }

    /**
     * Turns cooldown ticks into whole seconds, rounded up. For example, 21 ticks gives (21 + 19) /
     * 20 = 2, and 20 ticks gives 1. Zero or less shows the ready text.
     */
    private Component cooldownLabel() {
        int cooldown = menu.data(DATA_COOLDOWN);
        return cooldown > 0
            ? Component.translatable(
                "screen.arcane_realms_industrialized.machine.recharge_seconds",
                (cooldown + 19) / 20
            )
            : Component.translatable(
                "screen.arcane_realms_industrialized.machine.recharge_ready"
            );
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Tab tooltips take priority and end the method early. The other tooltips are built only
        // on the main page.
        super.extractTooltip(graphics, mouseX, mouseY);
        for (int column = 0; column < PAGES.length; column++) {
            if (VanillaScreenKit.insideTopTab(
                mouseX, mouseY, leftPos + column * VanillaScreenKit.TAB_SPACING, topPos
            )) {
                graphics.setTooltipForNextFrame(
                    PAGES[column] == 30
                        ? Component.translatable(
                            "screen.arcane_realms_industrialized.machine_modules.tab_tooltip"
                        )
                        : pageTitle(PAGES[column]),
                    mouseX,
                    mouseY
                );
                return;
            }
        }
        if (menu.configurationPage() != 0) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        NumberFormat numbers = numbers();
        // The bar's hover area starts one pixel above the bar and is 19 px tall.
        if (VanillaScreenKit.inside(
            mouseX, mouseY, leftPos + BAR_X, topPos + BAR_Y - 1, BAR_WIDTH, 19
        )) {
            lines.add(Component.literal(
                numbers.format(menu.data(DATA_ENERGY)) + " / "
                    + numbers.format(menu.data(DATA_CAPACITY)) + " FE"
            ));
            lines.add(Component.translatable(
                "screen.arcane_realms_industrialized.machine.consumption",
                numbers.format(menu.data(DATA_ENERGY_PER_TICK))
            ));
        } else if (VanillaScreenKit.inside(
            mouseX, mouseY, leftPos + arrowX, topPos + ARROW_Y,
            ARROW_WIDTH, ARROW_HEIGHT
        )) {
            boolean working = menu.data(DATA_WORKING) == 1;
            lines.add(Component.translatable(working
                ? "screen.arcane_realms_industrialized.machine.status.working"
                : "screen.arcane_realms_industrialized.machine.status.idle"));
            if (working) {
                lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.progress",
                    Math.round(progressRatio() * 100.0)
                ));
            }
            // A positive total from the menu wins; otherwise the subclass's idle length for the
            // current overclock state is shown.
            int cycleTicks = menu.data(DATA_TOTAL);
            lines.add(Component.translatable(
                cycleKey,
                cycleTicks > 0 ? cycleTicks : idleCycleTicks(overclocked())
            ));
        } else if (insideToggle(mouseX, mouseY)
            || VanillaScreenKit.inside(mouseX, mouseY, leftPos + LABEL_X, topPos + TOGGLE_Y, 130, 22)) {
            lines.add(Component.translatable(overclocked()
                ? "screen.arcane_realms_industrialized.machine.overclock_on"
                : "screen.arcane_realms_industrialized.machine.overclock_off"));
            lines.add(Component.translatable(
                "screen.arcane_realms_industrialized.machine.overclock_effect"
            ));
            lines.add(cooldownLabel());
            // This condition is the same one that makes canToggleOverclock() false, so it explains
            // why the toggle is disabled.
            if (menu.data(DATA_PROGRESS) > 0) {
                lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.overclock_busy"
                ));
            }
        }
        if (!lines.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks are handled here, and only while a game mode exists, because press()
        // sends through minecraft.gameMode. All other clicks go straight to super.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            for (int column = 0; column < PAGES.length; column++) {
                if (VanillaScreenKit.insideTopTab(
                    event.x(), event.y(),
                    leftPos + column * VanillaScreenKit.TAB_SPACING, topPos
                )) {
                    // The tab click is consumed, so it never reaches slot handling in super.
                    selectPage(PAGES[column]);
                    return true;
                }
            }
            int page = menu.configurationPage();
            // A click on the toggle is consumed even when toggling is not allowed. It is sent as
            // button id 3 only when canToggleOverclock() is true.
            if (page == 0 && insideToggle(event.x(), event.y())) {
                if (canToggleOverclock()) {
                    press(3);
                }
                return true;
            }
            // Energy sides use ids 10 + face and disable-all 16; item sides use 20 + face and 26.
            // For example, energy face 2 sends id 12.
            if (page == 1 || page == 2) {
                boolean energy = page == 1;
                if (MachineSideConfigWidget.disableAllAtCompact(
                    event.x(), event.y(), leftPos, topPos
                )) {
                    return press(energy ? 16 : 26);
                }
                int face = MachineSideConfigWidget.faceAtCompact(
                    event.x(), event.y(), leftPos, topPos
                );
                if (face >= 0) {
                    return press((energy ? 10 : 20) + face);
                }
            }
            // The placement note is only recorded here; the click still falls through to super so
            // normal slot interaction happens.
            if (page == 30) {
                MachineModuleScreenWidget.noteIncompatiblePlacement(
                    menu,
                    event.x(),
                    event.y(),
                    leftPos,
                    topPos
                );
            }
            return super.mouseClicked(event, doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected boolean hasClickedOutside(
        double mouseX,
        double mouseY,
        int left,
        int top
    ) {
        // A click on a tab lies above the panel but must not count as a click outside the
        // container.
        for (int column = 0; column < PAGES.length; column++) {
            if (VanillaScreenKit.insideTopTab(
                mouseX,
                mouseY,
                left + column * VanillaScreenKit.TAB_SPACING,
                top
            )) {
                return false;
            }
        }
        // Uses the current page height, so on short pages the space where the inventory would be
        // counts as outside.
        return !VanillaScreenKit.inside(mouseX, mouseY, left, top, WIDTH, pageHeight());
    }

    /**
     * Any page other than 1, 2 and 30 uses the screen's own title.
     */
    private Component pageTitle(int page) {
        return switch (page) {
            case 1 ->
                Component.translatable(
                    "screen.arcane_realms_industrialized.machine_config.energy_title"
                );
            case 2 ->
                Component.translatable(
                    "screen.arcane_realms_industrialized.machine_config.items_title"
                );
            case 30 ->
                Component.translatable(
                    "screen.arcane_realms_industrialized.machine_modules.title"
                );
            default -> title;
        };
    }

    /**
     * Clicking the tab of the page already open returns to page 0. The page is set on the client
     * at once, then sent to the server with the page number itself as the button id.
     */
    private void selectPage(int requestedPage) {
        int page = menu.configurationPage() == requestedPage
            ? 0
            : requestedPage;
        menu.setClientConfigurationPage(page);
        press(page);
    }

    /**
     * Always returns true so click handlers can return its result directly. It also plays the
     * click feedback. It relies on minecraft.gameMode being present, which mouseClicked checks
     * before any call.
     */
    private boolean press(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        VanillaScreenKit.click();
        return true;
    }

    /**
     * 186 px with the player inventory, 132 px without it.
     */
    private int pageHeight() {
        return ProcessingMachineMenu.showsInventory(menu.configurationPage())
            ? MAIN_HEIGHT
            : FACES_HEIGHT;
    }

    /**
     * Hit box of the 22x22 overclock toggle, measured from the panel origin.
     */
    private boolean insideToggle(double mouseX, double mouseY) {
        return VanillaScreenKit.inside(
            mouseX, mouseY, leftPos + TOGGLE_X, topPos + TOGGLE_Y, 22, 22
        );
    }

    /**
     * A language code such as "en_us" becomes the tag "en-us" for Locale.forLanguageTag. A new
     * formatter is created on every call.
     */
    private NumberFormat numbers() {
        return NumberFormat.getIntegerInstance(Locale.forLanguageTag(
            minecraft.getLanguageManager().getSelected().replace('_', '-')
        ));
    }

    /**
     * Math.max(1, ...) avoids division by zero; a capacity of 0 divides energy by 1 instead.
     */
    private double energyRatio() {
        return (double) menu.data(DATA_ENERGY) / Math.max(1, menu.data(DATA_CAPACITY));
    }

    /**
     * No total gives 0.0, and progress beyond the total is capped at 1.0. For example, 150 / 100
     * gives 1.0.
     */
    private double progressRatio() {
        int total = menu.data(DATA_TOTAL);
        return total <= 0
            ? 0.0
            : Math.min(1.0, (double) menu.data(DATA_PROGRESS) / total);
    }

    private boolean overclocked() {
        return menu.data(DATA_OVERCLOCK) == 1;
    }

    /**
     * Toggling needs the machine to be idle (no progress). Turning overclock off is allowed at any
     * time; turning it on also requires the cooldown to have run out.
     */
    private boolean canToggleOverclock() {
        return menu.data(DATA_PROGRESS) <= 0
            && (overclocked() || menu.data(DATA_COOLDOWN) <= 0);
    }
}
