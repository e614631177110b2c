/*
 * Draws and drives the client screen for the laser crafter menu, which switches between a main
 * crafting page and an acceleration module page based on the menu's configuration page. The
 * background pass draws the tabs, the panel, the current page's contents and the player slots. The
 * tooltip pass and the click handler test hit areas in the same fixed order: tabs first, then
 * page-specific areas. All live values (progress, totals, remaining operations, module multiplier,
 * consumption, process target, processing flag) are read from numbered menu data slots. Clicks are
 * sent to the server as inventory button ids: page values for tabs and 40 for the target toggle.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.LaserCrafterTuning;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.menu.LaserCrafterMenu;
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

public final class LaserCrafterScreen
        extends AbstractContainerScreen<LaserCrafterMenu> {

    /**
     * Panel size in pixels; the background, the panel and the outside-click test all share it.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 186;

    // Page 0 is the main crafting page, page 30 the acceleration module page.
    private static final int[] PAGES = {
            0,
            30
    };

    /**
     * Arrow geometry is used both to draw the progress arrow and, through ARROW_Y and
     * ARROW_HEIGHT, to place the terminal icon and the progress tooltip hit area.
     */
    private static final int ARROW_X = 84;
    private static final int ARROW_Y = 32;
    private static final int ARROW_WIDTH = 24;
    private static final int ARROW_HEIGHT = 16;
    private static final int TERMINAL_X = 128;
    /**
     * Horizontal centre of the status text; the draw code subtracts half the text width from it.
     */
    private static final int STATUS_CENTER_X = 124;
    private static final int STATUS_Y = 50;
    /**
     * Top-left of the 22 by 22 process target toggle; the label column starts at TARGET_LABEL_X
     * beside it.
     */
    private static final int TARGET_X = 76;
    private static final int TARGET_Y = 66;
    private static final int TARGET_LABEL_X = 102;

    /**
     * The arrow's empty background is cut from the vanilla furnace texture, so the texture's 256
     * by 256 size is passed along with the blit.
     */
    private static final Identifier FURNACE =
            Identifier.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final Identifier BURN_PROGRESS =
            Identifier.withDefaultNamespace("container/furnace/burn_progress");
    /**
     * Shared icon stacks, built once, for the enabled and disabled states of the target toggle.
     */
    private static final ItemStack TARGET_ICON =
            new ItemStack(Items.TARGET);
    private static final ItemStack DISABLED_TARGET_ICON =
            new ItemStack(Items.BARRIER);

    /**
     * Sets where the superclass draws the title and inventory labels; the inventory label at y 93
     * sits just above the player slots drawn at y 104.
     */
    public LaserCrafterScreen(
            LaserCrafterMenu menu,
            Inventory inventory,
            Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 93;
    }

    @Override
    protected void init() {
        super.init();
        // Recomputes the vertical centre with a floor of 28. For example, a window 200 high gives
        // (200 - 186) / 2 = 7, which is raised to 28.
        this.topPos = Math.max(28, (this.height - HEIGHT) / 2);
    }

    @Override
    public void extractBackground(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);

        // Unselected tabs are drawn before the panel and the selected tab after it, so the
        // selected tab is layered over the panel and the others are not.
        for (int tab = 0; tab < PAGES.length; tab++) {
            if (PAGES[tab] != menu.configurationPage()) {
                drawTab(graphics, tab, false);
            }
        }

        VanillaScreenKit.panel(
                graphics,
                this.leftPos,
                this.topPos,
                WIDTH,
                HEIGHT);

        for (int tab = 0; tab < PAGES.length; tab++) {
            if (PAGES[tab] == menu.configurationPage()) {
                drawTab(graphics, tab, true);
            }
        }

        // Page 30 shows only the module slot; any other page value falls back to the main page.
        if (menu.configurationPage() == 30) {
            drawModules(graphics);
        } else {
            drawMain(graphics, mouseX, mouseY);
        }

        VanillaScreenKit.playerSlots(
                graphics,
                this.leftPos + 8,
                this.topPos + 104);
    }

    /**
     * The title follows the active page, so the module page shows its own title in place of the
     * machine name.
     */
    protected void extractLabels(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY) {

        VanillaScreenKit.label(
                graphics,
                this.font,
                pageTitle(menu.configurationPage()),
                this.titleLabelX,
                this.titleLabelY);
        VanillaScreenKit.label(
                graphics,
                this.font,
                this.playerInventoryTitle,
                this.inventoryLabelX,
                this.inventoryLabelY);
    }

    private void drawTab(
            GuiGraphicsExtractor graphics,
            int tab,
            boolean selected) {
        // Tabs are identified by page value rather than position: page 30 gets the acceleration
        // module icon, and every other page gets the laser crafter icon.
        ItemStack icon = PAGES[tab] == 30
                ? TechnologyItems.ACCELERATION_MODULE.get().getDefaultInstance()
                : TechnologyItems.LASER_CRAFTER.get().getDefaultInstance();
        VanillaScreenKit.topTab(
                graphics,
                this.leftPos + tab * VanillaScreenKit.TAB_SPACING,
                this.topPos,
                tab,
                selected,
                icon);
    }

    /**
     * Draws the main page: the pattern slots, the progress arrow, the terminal icon, the centred
     * status, and the process target toggle with its label.
     */
    private void drawMain(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY) {
        VanillaScreenKit.label(
                graphics,
                this.font,
                Component.translatable("screen.arcane_realms_industrialized."
                        + "laser_crafter.patterns"),
                this.leftPos + 10,
                this.topPos + 20);

        // The first nine menu slots are the pattern slots; their frames are drawn at each slot's
        // own offset.
        for (int index = 0; index < 9; index++) {
            Slot slot = this.menu.slots.get(index);
            VanillaScreenKit.slot(
                    graphics,
                    this.leftPos + slot.x,
                    this.topPos + slot.y);
        }

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                FURNACE,
                this.leftPos + ARROW_X,
                this.topPos + ARROW_Y,
                79F,
                34F,
                ARROW_WIDTH,
                ARROW_HEIGHT,
                256,
                256);
        // The fill width is the ratio scaled to 24 pixels and rounded up, so any progress shows at
        // least one pixel. For example, 30 of 120 ticks gives 0.25 * 24 = 6 pixels. A zero width
        // skips the sprite.
        int progress = (int) Math.ceil(ARROW_WIDTH * progressRatio());
        if (progress > 0) {
            // Uses the partial-sprite overload: the full 24 by 16 sprite size is given, and only
            // the leftmost progress pixels are drawn.
            graphics.blitSprite(
                    RenderPipelines.GUI_TEXTURED,
                    BURN_PROGRESS,
                    ARROW_WIDTH,
                    ARROW_HEIGHT,
                    0,
                    0,
                    this.leftPos + ARROW_X,
                    this.topPos + ARROW_Y,
                    progress,
                    ARROW_HEIGHT);
        }
        graphics.item(
                TechnologyItems.ARCANE_STORAGE_TERMINAL.get()
                        .getDefaultInstance(),
                this.leftPos + TERMINAL_X,
                this.topPos + ARROW_Y);
        Component status = statusLabel();
        graphics.text(
                this.font,
                status,
                this.leftPos + STATUS_CENTER_X
                        - this.font.width(status) / 2,
                this.topPos + STATUS_Y,
                0xFF6F6F6F,
                false);

        // The toggle shows a barrier icon when no valid target is set and is drawn as usable only
        // while the machine is not busy, which matches the click handler's busy check.
        VanillaScreenKit.toggle(
                graphics,
                this.leftPos + TARGET_X,
                this.topPos + TARGET_Y,
                hasProcessTarget() ? TARGET_ICON : DISABLED_TARGET_ICON,
                hasProcessTarget(),
                !menu.busy(),
                insideTarget(mouseX, mouseY));
        VanillaScreenKit.label(
                graphics,
                this.font,
                Component.translatable("screen.arcane_realms_industrialized."
                        + "laser_crafter.target_label"),
                this.leftPos + TARGET_LABEL_X,
                this.topPos + TARGET_Y + 2);
        graphics.text(
                this.font,
                processTargetLabel(),
                this.leftPos + TARGET_LABEL_X,
                this.topPos + TARGET_Y + 12,
                0xFF6F6F6F,
                false);
    }

    /**
     * Draws the module page: a centred title, the module slot (menu slot 9), and the speed
     * multiplier from data slot 4, formatted with the player's locale.
     */
    private void drawModules(GuiGraphicsExtractor graphics) {
        Component title = Component.translatable(
                "item.arcane_realms_industrialized.acceleration_module");
        VanillaScreenKit.label(
                graphics,
                this.font,
                title,
                this.leftPos + 88 - this.font.width(title) / 2,
                this.topPos + 25);

        Slot slot = this.menu.slots.get(9);
        VanillaScreenKit.slot(
                graphics,
                this.leftPos + slot.x,
                this.topPos + slot.y);
        graphics.text(
                this.font,
                Component.literal("×" + numbers().format(menu.data(4))),
                this.leftPos + slot.x + 24,
                this.topPos + slot.y + 4,
                0xFF6F6F6F,
                false);
    }

    @Override
    protected void extractTooltip(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY) {
        // Tooltips are resolved in priority order, and each branch that sets one returns, so at
        // most one custom tooltip is shown per frame.
        super.extractTooltip(graphics, mouseX, mouseY);

        for (int tab = 0; tab < PAGES.length; tab++) {
            if (VanillaScreenKit.insideTopTab(
                    mouseX,
                    mouseY,
                    this.leftPos + tab * VanillaScreenKit.TAB_SPACING,
                    this.topPos)) {
                graphics.setTooltipForNextFrame(
                        PAGES[tab] == 30
                                ? Component.translatable(
                                        "screen.arcane_realms_industrialized."
                                        + "machine_modules.tab_tooltip")
                                : pageTitle(PAGES[tab]),
                        mouseX,
                        mouseY);
                return;
            }
        }

        // On the module page this branch always returns, so main-page tooltips never appear there.
        // The hover areas are the empty module slot, the title strip, and the 32 by 18 region
        // covering the multiplier text. The second line reports whether modules are locked, based
        // on whether the machine is busy.
        if (menu.configurationPage() == 30) {
            Slot moduleSlot = this.menu.slots.get(9);
            if ((insideSlot(moduleSlot, mouseX, mouseY)
                            && !moduleSlot.hasItem())
                    || VanillaScreenKit.inside(
                            mouseX,
                            mouseY,
                            this.leftPos + 8,
                            this.topPos + 23,
                            160,
                            12)
                    || VanillaScreenKit.inside(
                            mouseX,
                            mouseY,
                            this.leftPos + moduleSlot.x + 22,
                            this.topPos + moduleSlot.y,
                            32,
                            18)) {
                graphics.setComponentTooltipForNextFrame(
                        this.font,
                        java.util.List.of(
                                Component.translatable("screen."
                                        + "arcane_realms_industrialized."
                                        + "laser_crafter.acceleration_tooltip"),
                                Component.translatable(menu.busy()
                                        ? "screen.arcane_realms_industrialized."
                                                + "laser_crafter."
                                                + "modules_locked"
                                        : "screen.arcane_realms_industrialized."
                                                + "laser_crafter."
                                                + "modules_ready")),
                        mouseX,
                        mouseY);
            }
            return;
        }

        // Only empty pattern slots get the hint tooltip; filled slots keep the item tooltip from
        // the superclass.
        for (int index = 0; index < 9; index++) {
            Slot slot = this.menu.slots.get(index);
            if (slot.hasItem()
                    || !insideSlot(slot, mouseX, mouseY)) {
                continue;
            }
            graphics.setComponentTooltipForNextFrame(
                    this.font,
                    java.util.List.of(
                            Component.translatable(
                                    "item.arcane_realms_industrialized."
                                            + "arcane_pattern"),
                            Component.translatable(
                                    "screen.arcane_realms_industrialized."
                                            + "laser_crafter."
                                            + "pattern_hint")),
                    mouseX,
                    mouseY);
            return;
        }

        // The target tooltip covers both the toggle and the 66 by 22 label block beside it.
        // Otherwise, a wide strip from x 76 spanning the arrow, terminal and status opens the
        // progress tooltip.
        if (insideTarget(mouseX, mouseY)
                || VanillaScreenKit.inside(
                        mouseX,
                        mouseY,
                        this.leftPos + TARGET_LABEL_X,
                        this.topPos + TARGET_Y,
                        66,
                        22)) {
            graphics.setComponentTooltipForNextFrame(
                    this.font,
                    java.util.List.of(
                            Component.translatable(
                                    "screen.arcane_realms_industrialized."
                                            + "laser_crafter.process_target",
                                    processTargetLabel()),
                            Component.translatable(
                                    "screen.arcane_realms_industrialized."
                                            + "laser_crafter."
                                            + "process_target_tooltip")),
                    mouseX,
                    mouseY);
        } else if (VanillaScreenKit.inside(
                mouseX,
                mouseY,
                this.leftPos + 76,
                this.topPos + ARROW_Y - 2,
                90,
                ARROW_HEIGHT + 14)) {
            drawProgressTooltip(graphics, mouseX, mouseY);
        }
    }

    /**
     * Builds the progress tooltip from menu data. While processing is flagged (data 8), it shows
     * only the operation count from data 2, picking the dispatching text when the count is
     * positive and the waiting text when it is zero. Otherwise it adds remaining operations and
     * percent progress if busy, then the cycle length and consumption from data 5.
     */
    private void drawProgressTooltip(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY) {
        List<Component> lines = new ArrayList<>();
        NumberFormat numbers = numbers();
        lines.add(statusLabel());
        if (processing()) {
            int operations = menu.data(2);
            lines.add(Component.translatable(
                    operations > 0
                            ? "screen.arcane_realms_industrialized."
                                    + "laser_crafter.dispatching"
                            : "screen.arcane_realms_industrialized."
                                    + "laser_crafter.waiting_process",
                    numbers.format(operations)));
        } else {
            if (menu.busy()) {
                lines.add(Component.translatable(
                        "screen.arcane_realms_industrialized."
                                + "laser_crafter.operations_remaining",
                        numbers.format(menu.data(2))));
                lines.add(Component.translatable(
                        "screen.arcane_realms_industrialized.machine.progress",
                        Math.round(progressRatio() * 100D)));
            }
            // A positive tick total from data 1 is shown as is; zero or less falls back to the
            // tuned craft time computed from the module value in data 4.
            int ticks = menu.data(1);
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.laser_crafter.cycle",
                    numbers.format(ticks > 0 ? (long) ticks
                            : LaserCrafterTuning.craftTicks(
                                    menu.data(4)))));
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.consumption",
                    numbers.format(menu.data(5))));
        }
        lines.add(Component.translatable(
                "screen.arcane_realms_industrialized.laser_crafter."
                        + "terminal_hint"));
        graphics.setComponentTooltipForNextFrame(
                this.font,
                lines,
                mouseX,
                mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left mouse button
        if (event.button() == 0
                && this.minecraft != null
                && this.minecraft.gameMode != null) {
            // Clicking the active tab returns to page 0, and clicking another tab opens its page.
            // The page is set locally first so the screen switches at once, then the same page
            // value is sent to the server as the button id.
            for (int tab = 0; tab < PAGES.length; tab++) {
                if (VanillaScreenKit.insideTopTab(
                        event.x(),
                        event.y(),
                        this.leftPos + tab * VanillaScreenKit.TAB_SPACING,
                        this.topPos)) {
                    int page = menu.configurationPage() == PAGES[tab]
                            ? 0
                            : PAGES[tab];
                    menu.setClientConfigurationPage(page);
                    return press(page);
                }
            }
            // The target toggle reacts only on the main page. The click is consumed even while
            // busy so the superclass never treats it as a slot click, but no button is sent in
            // that case.
            if (menu.configurationPage() == 0
                    && insideTarget(event.x(), event.y())) {
                if (!menu.busy()) {
                    // Button 40 cycles the process target face
                    press(40);
                }
                return true;
            }
        }
        // Other buttons, other clicks, or a missing game mode fall through to normal container
        // handling.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Tab hit areas count as inside the screen, so clicking a tab never counts as a click outside
     * the panel. Everything else is outside when it falls beyond the WIDTH by HEIGHT rectangle at
     * the given origin.
     */
    @Override
    protected boolean hasClickedOutside(
            double mouseX,
            double mouseY,
            int left,
            int top) {
        for (int tab = 0; tab < PAGES.length; tab++) {
            if (VanillaScreenKit.insideTopTab(
                    mouseX,
                    mouseY,
                    left + tab * VanillaScreenKit.TAB_SPACING,
                    top)) {
                return false;
            }
        }
        return !VanillaScreenKit.inside(
                mouseX,
                mouseY,
                left,
                top,
                WIDTH,
                HEIGHT);
    }

    /**
     * Gives the module title for page 30 and the screen's own title for any other page; the tab
     * tooltips also use this.
     */
    private Component pageTitle(int page) {
        return page == 30
                ? Component.translatable(
                        "screen.arcane_realms_industrialized."
                        + "machine_modules.title")
                : this.title;
    }

    private Component statusLabel() {
        return Component.translatable(menu.busy()
                ? "screen.arcane_realms_industrialized.machine.status.working"
                : "screen.arcane_realms_industrialized.machine.status.idle");
    }

    /**
     * Data slot 7 holds a one-based face index, so 1 maps to values()[0]. The validity check runs
     * first, which keeps 0 or out-of-range values from indexing the array and makes them show the
     * disabled text.
     */
    private Component processTargetLabel() {
        int target = menu.data(7);
        return hasProcessTarget()
                ? Component.translatable(
                        "machine.arcane_realms_industrialized.face."
                                + MachineRelativeFace.values()[target - 1]
                                        .serializedName())
                : Component.translatable(
                        "screen.arcane_realms_industrialized."
                                + "laser_crafter.process_disabled");
    }

    private boolean hasProcessTarget() {
        int target = menu.data(7);
        // Valid targets run from 1 to the number of faces; 0, negatives and larger values all mean
        // no target.
        return target > 0
                && target <= MachineRelativeFace.values().length;
    }

    private boolean processing() {
        // Any nonzero value in data slot 8 counts as processing.
        return menu.data(8) != 0;
    }

    /**
     * Progress is data 0 divided by data 1, clamped to the range 0 to 1. It is forced to 0 while
     * processing is flagged or when the total is not positive, which also avoids dividing by zero.
     */
    private double progressRatio() {
        int total = menu.data(1);
        return (!processing() && total > 0)
                ? Math.max(0.0D, Math.min(
                        1.0D,
                        menu.data(0) / (double) total))
                : 0.0D;
    }

    /**
     * Hit test for the 22 by 22 target toggle, shared by drawing, tooltips and clicks.
     */
    private boolean insideTarget(double mouseX, double mouseY) {
        return VanillaScreenKit.inside(
                mouseX,
                mouseY,
                this.leftPos + TARGET_X,
                this.topPos + TARGET_Y,
                22,
                22);
    }

    /**
     * Covers the 18 by 18 slot frame, which starts one pixel up and left of the slot's item
     * position.
     */
    private boolean insideSlot(
            Slot slot,
            double mouseX,
            double mouseY) {
        return VanillaScreenKit.inside(
                mouseX,
                mouseY,
                this.leftPos + slot.x - 1,
                this.topPos + slot.y - 1,
                18,
                18);
    }

    /**
     * Builds an integer formatter with digit grouping from the selected game language. Underscores
     * become hyphens so a code like en_us parses as a language tag. A new formatter is made on
     * each call.
     */
    private NumberFormat numbers() {
        return NumberFormat.getIntegerInstance(Locale.forLanguageTag(
                this.minecraft.getLanguageManager()
                        .getSelected().replace('_', '-')));
    }

    /**
     * Sends the button id for this menu's container to the server, plays the kit's click feedback,
     * and always reports the click as handled. Callers check that gameMode is set before calling
     * this.
     */
    private boolean press(int id) {
        this.minecraft.gameMode
                .handleInventoryButtonClick(
                        this.menu.containerId,
                        id);
        VanillaScreenKit.click();
        return true;
    }
}
