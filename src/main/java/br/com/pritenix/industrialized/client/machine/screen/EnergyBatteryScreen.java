/*
 * Client screen for the energy battery menu, with three pages picked by tabs along the top edge:
 * the battery page (0), the modules page (30) and the side configuration page (1). The menu's
 * current page decides the panel height, which tabs are drawn over the panel, what is drawn, which
 * tooltips apply and which clicks are handled. Every number shown comes from the menu's synced
 * data slots. Each control click is sent to the server as an inventory button id through press,
 * and the server's later data is what the next frame draws.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.menu.EnergyBatteryMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class EnergyBatteryScreen extends AbstractContainerScreen<EnergyBatteryMenu> {
    private static final int W = 176;
    private static final int MAIN_H = 150;
    private static final int MODULES_H = 132;
    private static final int MODULE_LOCAL_H = 172;
    /**
     * Page ids in tab order: tab 0 opens the battery page, tab 1 the modules page (30) and tab 2
     * the side configuration page (1). Tab positions come from the array index, and page ids from
     * its values.
     */
    private static final int[] PAGES = { 0, 30, 1 };
    private static final int BAR_X = 10;
    private static final int BAR_Y = 22;
    private static final int BAR_W = 156;
    private static final int CONTROL_X = 10;
    private static final int CONTROL_Y = 48;
    /**
     * Vertical distance between toggle rows, so rows 0, 1 and 2 sit at 48, 68 and 88 below the
     * panel top.
     */
    private static final int CONTROL_STEP = 20;
    private static final int TEXT_X = 36;
    private static final int COOLDOWN_Y = 112;
    private static final int RADIUS_Y = 128;
    private static final int DECREASE_X = 56;
    private static final int INCREASE_X = 104;
    private static final Identifier ABSORB = VanillaScreenKit.icon("absorb");
    private static final Identifier PARTICLES = VanillaScreenKit.icon("particles");
    private static final Identifier OVERCLOCK = VanillaScreenKit.icon("overclock");

    public EnergyBatteryScreen(EnergyBatteryMenu menu, Inventory inventory, Component title) {
        // The image height is the tallest page height (172), so the screen is laid out for the
        // largest panel whatever page is open.
        super(menu, inventory, title, W, MODULE_LOCAL_H);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // The inventory label position is only used on the modules page, the one page that draws
        // player slots.
        this.inventoryLabelY = 79;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the tallest layout but never lets the panel top go above 28, which leaves room
        // for the tabs above it. Because the height used is fixed, the panel does not move when
        // the page changes.
        topPos = Math.max(28, (height - MODULE_LOCAL_H) / 2);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractBackground(graphics, mouseX, mouseY, partialTicks);
        // inactive tabs sit BEHIND the panel; only the open one is drawn after (raised over its seam)
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] != menu.configurationPage()) {
                drawTab(graphics, i, false);
            }
        }
        // The panel height follows the open page, so its bottom edge moves between pages while its
        // top stays put.
        VanillaScreenKit.panel(graphics, leftPos, topPos, W, pageHeight());
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == menu.configurationPage()) {
                drawTab(graphics, i, true);
            }
        }
        switch (menu.configurationPage()) {
            case 1 -> MachineSideConfigWidget.drawCompact(graphics, font, leftPos, topPos,
                    menu::data, 8, true, mouseX, mouseY);
            case 30 -> {
                MachineModuleScreenWidget.drawCompact(graphics, font, menu, leftPos, topPos, W, mouseX, mouseY);
                VanillaScreenKit.playerSlots(graphics, leftPos + 8, topPos + 90);
            }
            default -> drawBattery(graphics, mouseX, mouseY);
        }
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractContents(graphics, mouseX, mouseY, partialTicks);
        // The compatibility overlay is drawn after the base contents so it appears over the slots
        // and items.
        if (menu.configurationPage() == 30) {
            MachineModuleScreenWidget.drawCompatibilityOverlayCompact(graphics, font, menu, leftPos, topPos, W, mouseX, mouseY);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Component label = switch (menu.configurationPage()) {
            case 1 -> Component.translatable("screen.arcane_realms_industrialized.machine_config.energy_title");
            case 30 -> Component.translatable("screen.arcane_realms_industrialized.machine_modules.title");
            default -> title;
        };
        VanillaScreenKit.label(graphics, font, label, titleLabelX, titleLabelY);
        // The player inventory label only goes with the slots drawn on the modules page.
        if (menu.configurationPage() == 30) {
            VanillaScreenKit.label(graphics, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY);
        }
    }

    private void drawTab(GuiGraphicsExtractor graphics, int index, boolean active) {
        ItemStack icon = switch (PAGES[index]) {
            case 1 -> TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get().getDefaultInstance();
            case 30 -> TechnologyItems.ACCELERATION_MODULE.get().getDefaultInstance();
            default -> TechnologyItems.ENERGY_BATTERY.get().getDefaultInstance();
        };
        // Each tab is shifted right by its index times the tab spacing, and the same offset is
        // used for hit tests in the tooltip, click and outside-click code.
        VanillaScreenKit.topTab(graphics, leftPos + index * VanillaScreenKit.TAB_SPACING, topPos, index, active, icon);
    }

    private void drawBattery(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The capacity is clamped to at least 1 so the fill division cannot divide by zero when no
        // capacity has been synced yet. For example 2500 stored of 10000 gives fill 0.25, a
        // quarter-full bar and "25%".
        int capacity = Math.max(1, this.menu.data(1));
        int stored = this.menu.data(0);
        double fill = (double) stored / capacity;
        VanillaScreenKit.energyBar(graphics, leftPos + BAR_X, topPos + BAR_Y, BAR_W, fill);
        NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale
                .forLanguageTag(this.minecraft.getLanguageManager().getSelected().replace('_', '-')));
        Component amount = Component.literal(
                numberFormat.format(stored) + " / " + numberFormat.format(capacity) + " FE");
        // The x position 88 is half the panel width of 176, so subtracting half the text width
        // centres the amount line.
        graphics.text(this.font, amount, this.leftPos + 88 - this.font.width(amount) / 2,
                this.topPos + 32, 0xFF404040, false);
        Component percentage = Component.literal(Math.round(fill * 100) + "%");
        // The percentage is right-aligned 8 pixels inside the panel's right edge, on the title
        // row.
        graphics.text(this.font, percentage, this.leftPos + W - 8 - this.font.width(percentage),
                this.topPos + 6, 0xFF6F6F6F, false);
        drawToggleRow(graphics, mouseX, mouseY, 0, ABSORB, absorbing(), true,
                Component.translatable("screen.arcane_realms_industrialized.energy_battery.label.absorb"));
        drawToggleRow(graphics, mouseX, mouseY, 1, PARTICLES,
                this.menu.data(14) == 1, true,
                Component.translatable("screen.arcane_realms_industrialized.energy_battery.label.particles"));
        // The overclock toggle is drawn disabled while it cannot be switched on, but it always
        // shows its current state.
        drawToggleRow(graphics, mouseX, mouseY, 2, OVERCLOCK, overclocked(),
                canToggleOverclock(),
                Component.translatable("screen.arcane_realms_industrialized.energy_battery.label.overclock"));
        VanillaScreenKit.label(graphics, font, cooldownLabel(),
                this.leftPos + CONTROL_X, this.topPos + COOLDOWN_Y);
        // In ambient mode the radius controls are replaced by a centred label, and the click
        // handler ignores the arrows in that mode as well.
        if (ambient()) {
            Component ambientLabel = Component.translatableWithFallback(
                    "screen.arcane_realms_industrialized.energy_battery.ambient_short",
                    "Ambient");
            VanillaScreenKit.label(graphics, font, ambientLabel,
                    this.leftPos + 88 - this.font.width(ambientLabel) / 2,
                    this.topPos + RADIUS_Y + 4);
        } else {
            VanillaScreenKit.label(graphics, font,
                    Component.translatable("screen.arcane_realms_industrialized.energy_battery.label.range"),
                    this.leftPos + CONTROL_X, this.topPos + RADIUS_Y + 4);
            VanillaScreenKit.pageArrow(graphics, this.leftPos + DECREASE_X, this.topPos + RADIUS_Y, false,
                    this.menu.data(5) > 1 && insideRadiusArrow(mouseX, mouseY, false));
            VanillaScreenKit.pageArrow(graphics, this.leftPos + INCREASE_X, this.topPos + RADIUS_Y, true,
                    this.menu.data(5) < this.menu.data(6) && insideRadiusArrow(mouseX, mouseY, true));
            Component radius = Component.literal(this.menu.data(5) + "/" + this.menu.data(6));
            VanillaScreenKit.label(graphics, font, radius,
                    this.leftPos + 88 - this.font.width(radius) / 2, this.topPos + RADIUS_Y + 4);
        }
    }

    private void drawToggleRow(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            int row, Identifier texture, boolean active, boolean enabled, Component text) {
        // Rows are spaced 20 pixels apart from y 48, and the label is offset 7 pixels down to line
        // up with the middle of the 22-pixel toggle.
        int y = CONTROL_Y + row * CONTROL_STEP;
        VanillaScreenKit.toggle(graphics, this.leftPos + CONTROL_X, this.topPos + y, texture,
                active, enabled, insideToggle(mouseX, mouseY, row));
        VanillaScreenKit.label(graphics, font, text, this.leftPos + TEXT_X, this.topPos + y + 7);
    }

    /**
     * Picks one status line, and the first matching case wins: ambient resting while a cooldown
     * remains, then ambient active while overclocked, absorbing and not yet full, then a plain
     * cooldown countdown, then ready.
     */
    private Component cooldownLabel() {
        int remaining = this.menu.data(4);
        if (ambient() && remaining > 0) {
            return Component.translatable("screen.arcane_realms_industrialized.energy_battery.ambient_rest",
                    ticksToSeconds(remaining));
        }
        if (ambient() && overclocked() && absorbing()
                && this.menu.data(0) < this.menu.data(1)) {
            // The active phase lasts 1200 ticks, and slot 18 is subtracted from it. With slot 18
            // at 300 there are 900 ticks left, shown as 45 s. The result is clamped at zero so it
            // never shows negative.
            int activeRemaining = Math.max(0, 1200 - this.menu.data(18));
            return Component.translatable("screen.arcane_realms_industrialized.energy_battery.ambient_active",
                    ticksToSeconds(activeRemaining));
        }
        return remaining > 0
                ? Component.translatableWithFallback("screen.arcane_realms_industrialized.energy_battery.cooldown_seconds",
                        "Cooldown: %ss", ticksToSeconds(remaining))
                : Component.translatable("screen.arcane_realms_industrialized.energy_battery.cooldown_ready");
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // Tab tooltips take priority over all others and end the method early, so they work on
        // every page.
        for (int i = 0; i < PAGES.length; i++) {
            if (VanillaScreenKit.insideTopTab(mouseX, mouseY, leftPos + i * VanillaScreenKit.TAB_SPACING, topPos)) {
                Component tab = PAGES[i] == 1
                        ? Component.translatable("screen.arcane_realms_industrialized.machine_config.energy_title")
                        : PAGES[i] == 30
                            ? Component.translatable("screen.arcane_realms_industrialized.machine_modules.tab_tooltip")
                            : title;
                graphics.setTooltipForNextFrame(tab, mouseX, mouseY);
                return;
            }
        }
        // Every tooltip below belongs to the battery page's controls and is skipped on the other
        // pages.
        if (menu.configurationPage() != 0) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        // The bar hit box starts one pixel above the bar and is 7 pixels tall.
        if (VanillaScreenKit.inside(mouseX, mouseY, leftPos + BAR_X, topPos + BAR_Y - 1, BAR_W, 7)) {
            NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale
                    .forLanguageTag(this.minecraft.getLanguageManager().getSelected().replace('_', '-')));
            lines.add(Component.translatableWithFallback("screen.arcane_realms_industrialized.energy_battery.energy",
                    "%s / %s FE", numberFormat.format(this.menu.data(0)), numberFormat.format(this.menu.data(1))));
            lines.add(Component.translatable("screen.arcane_realms_industrialized.energy_battery.efficiency",
                    this.menu.data(16)));
            lines.add(Component.translatable("screen.arcane_realms_industrialized.energy_battery.generation",
                    this.menu.data(2)));
        } else if (insideToggle(mouseX, mouseY, 0)) {
            lines.add(Component.translatable(ambient()
                    ? absorbing()
                        ? "screen.arcane_realms_industrialized.energy_battery.ambient_absorption_on"
                        : "screen.arcane_realms_industrialized.energy_battery.ambient_absorption_off"
                    : absorbing()
                        ? "screen.arcane_realms_industrialized.energy_battery.absorption_on"
                        : "screen.arcane_realms_industrialized.energy_battery.absorption_off"));
            lines.add(ambient()
                    ? Component.translatableWithFallback(
                            "screen.arcane_realms_industrialized.energy_battery.ambient_effect",
                            "Converts ambient mana to FE.")
                    : Component.translatableWithFallback(
                            "screen.arcane_realms_industrialized.energy_battery.absorption_effect",
                            "Converts your mana to FE; keeps %s%% in reserve.",
                            25));
        } else if (insideToggle(mouseX, mouseY, 1)) {
            lines.add(Component.translatable(
                    this.menu.data(14) == 1
                            ? "screen.arcane_realms_industrialized.energy_battery.absorption_particles_on"
                            : "screen.arcane_realms_industrialized.energy_battery.absorption_particles_off"));
            lines.add(Component.translatableWithFallback(
                    "screen.arcane_realms_industrialized.energy_battery.particles_effect",
                    "Shows the mana drawn into the battery."));
        } else if (insideToggle(mouseX, mouseY, 2)
                || VanillaScreenKit.inside(mouseX, mouseY, leftPos + CONTROL_X, topPos + COOLDOWN_Y, 126, 10)) {
            lines.add(Component.translatable(overclocked()
                    ? "screen.arcane_realms_industrialized.machine.overclock_on"
                    : "screen.arcane_realms_industrialized.machine.overclock_off"));
            lines.add(Component.translatableWithFallback(
                    "screen.arcane_realms_industrialized.energy_battery.overclock_effect",
                    "Doubles generation; needs a cooldown."));
            lines.add(cooldownLabel());
            int cooldown = this.menu.data(4);
            // The raw tick count is listed only outside ambient mode, where the status line is a
            // plain cooldown.
            if (cooldown > 0 && !ambient()) {
                lines.add(Component.translatable("screen.arcane_realms_industrialized.machine.cooldown",
                        cooldown));
            }
            if (ambient()) {
                lines.add(ambientCycle());
            }
        } else if (VanillaScreenKit.inside(mouseX, mouseY, leftPos + DECREASE_X, topPos + RADIUS_Y, 92, 17)) {
            if (ambient()) {
                lines.add(Component.translatable("screen.arcane_realms_industrialized.energy_battery.ambient_mode"));
                lines.add(ambientCycle());
            } else {
                lines.add(Component.translatable("screen.arcane_realms_industrialized.energy_battery.radius",
                        this.menu.data(5), this.menu.data(6)));
            }
        }
        if (!lines.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(this.font, lines, mouseX, mouseY);
        }
    }

    /**
     * Both phases are 1200 ticks, which ticksToSeconds turns into 60 seconds each.
     */
    private Component ambientCycle() {
        return Component.translatableWithFallback(
                "screen.arcane_realms_industrialized.energy_battery.ambient_cycle",
                "Ambient: %ss active, %ss resting.",
                ticksToSeconds(1200),
                ticksToSeconds(1200));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks are handled here, and only once a game mode exists, since press sends
        // through it. Any other click goes straight to the default handling.
        if (event.button() == 0 && this.minecraft != null
                && this.minecraft.gameMode != null) {
            for (int i = 0; i < PAGES.length; i++) {
                if (VanillaScreenKit.insideTopTab(event.x(), event.y(),
                        leftPos + i * VanillaScreenKit.TAB_SPACING, topPos)) {
                    selectPage(PAGES[i]);
                    return true;
                }
            }
            if (menu.configurationPage() == 0) {
                if (insideToggle(event.x(), event.y(), 0)) {
                    // Button ids: 3 toggles absorption, 7 particles, 6 overclock, 4 and 5 lower
                    // and raise the radius, 16 disables all sides, 10 plus a face index sets one
                    // side, and the page ids themselves select pages.
                    return press(3);
                }
                if (insideToggle(event.x(), event.y(), 1)) {
                    return press(7);
                }
                if (insideToggle(event.x(), event.y(), 2)) {
                    // A click on a disabled overclock toggle, or on a radius arrow already at its
                    // limit, sends nothing. It is still consumed so it does not reach slot
                    // handling.
                    if (canToggleOverclock()) {
                        press(6);
                    }
                    return true;
                }
                if (!ambient() && insideRadiusArrow(event.x(), event.y(), false)) {
                    if (this.menu.data(5) > 1) {
                        press(4);
                    }
                    return true;
                }
                if (!ambient() && insideRadiusArrow(event.x(), event.y(), true)) {
                    if (this.menu.data(5) < this.menu.data(6)) {
                        press(5);
                    }
                    return true;
                }
            } else if (menu.configurationPage() == 1) {
                if (MachineSideConfigWidget.disableAllAtCompact(event.x(), event.y(), leftPos, topPos)) {
                    return press(16);
                }
                int face = MachineSideConfigWidget.faceAtCompact(event.x(), event.y(), leftPos, topPos);
                if (face >= 0) {
                    return press(10 + face);
                }
            } else if (menu.configurationPage() == 30) {
                // On the modules page the click is only noted, not consumed, so it still falls
                // through to normal slot handling below.
                MachineModuleScreenWidget.noteIncompatiblePlacement(menu, event.x(), event.y(), leftPos, topPos);
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        for (int i = 0; i < PAGES.length; i++) {
            // The tabs stick out above the panel, so clicks on them must not count as outside the
            // screen. Without this, clicking a tab while carrying an item would be treated as a
            // click outside the screen, as if dropping it.
            if (VanillaScreenKit.insideTopTab(mouseX, mouseY, left + i * VanillaScreenKit.TAB_SPACING, top)) {
                return false;
            }
        }
        // The bounds use the open page's height, so the area below a shorter page counts as
        // outside.
        return !VanillaScreenKit.inside(mouseX, mouseY, left, top, W, pageHeight());
    }

    private void selectPage(int requested) {
        // Clicking the tab of the page already open returns to the battery page. For example,
        // clicking the modules tab while on page 30 selects page 0.
        int page = menu.configurationPage() == requested ? 0 : requested;
        // The client page is set at once so the next frame draws the new page, and the same id is
        // then sent as the button id so the server switches too.
        menu.setClientConfigurationPage(page);
        press(page);
    }

    /**
     * Always returns true so click branches can return the call directly as handled. The caller
     * must first check that the game mode is not null.
     */
    private boolean press(int button) {
        this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        VanillaScreenKit.click();
        return true;
    }

    private int pageHeight() {
        return switch (menu.configurationPage()) {
            case 1 -> MODULES_H;
            case 30 -> MODULE_LOCAL_H;
            default -> MAIN_H;
        };
    }

    private boolean insideToggle(double mouseX, double mouseY, int row) {
        return VanillaScreenKit.inside(mouseX, mouseY, this.leftPos + CONTROL_X,
                this.topPos + CONTROL_Y + row * CONTROL_STEP, 22, 22);
    }

    private boolean insideRadiusArrow(double mouseX, double mouseY, boolean increase) {
        return VanillaScreenKit.inside(mouseX, mouseY,
                this.leftPos + (increase ? INCREASE_X : DECREASE_X), this.topPos + RADIUS_Y, 12, 17);
    }

    private boolean ambient() {
        return this.menu.data(17) == 1;
    }

    private boolean absorbing() {
        return this.menu.data(7) == 1;
    }

    private boolean overclocked() {
        return this.menu.data(3) == 1;
    }

    private boolean canToggleOverclock() {
        // Overclock can always be switched off, but it can only be switched on once the cooldown
        // in slot 4 has reached zero or below.
        return overclocked() || this.menu.data(4) <= 0;
    }

    private static int ticksToSeconds(int ticks) {
        // Rounds up to whole seconds, so 21 ticks show as 2 s and 20 ticks as 1 s. Zero gives 0,
        // and negative tick counts are clamped to 0.
        return Math.max(0, (ticks + 19) / 20);
    }
}
