/*
 * Draws and drives a tabbed container screen for an automaton base. The menu's current page id
 * decides what is drawn, which tooltips apply and which clicks count: 100 is the main page, 101
 * the area page, 102 the filter page and 103 the modules page. Every displayed value is read from
 * the menu through indexed data slots (energy, role ordinal, range, filter mode, side and so on),
 * coordinate values, slots and upgrades. The screen holds only layout constants. Clicks become
 * integer button ids sent through the game mode's inventory-button call, and tab clicks also
 * switch the page on the client. Drawing and click hit tests read the same position constants, so
 * moving a control through its constant moves both together.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.automaton.AutomatonBaseMenu;
import br.com.pritenix.industrialized.automaton.AutomatonContent;
import br.com.pritenix.industrialized.automaton.AutomatonSpecialization;
import br.com.pritenix.industrialized.automaton.AutomatonUpgrades;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

/**
 * Vanilla-native Automaton Base terminal.
 *
 * <p>Uses a role-aware tab model: one main page plus dedicated area, filter, and module pages.</p>
 */
public final class AutomatonBaseScreen extends
    AbstractContainerScreen<AutomatonBaseMenu> {

    private static final int WIDTH = 176;
    private static final int MAIN_HEIGHT = 212;
    private static final int AREA_HEIGHT = 180;
    /**
     * Page ids. Each tab's position in the array is its column, and select sends the same number
     * as a button id, so reordering the array moves tabs without changing what they request.
     */
    private static final int[] PAGES = {100, 101, 102, 103};
    /**
     * Used when the role is NONE. Only the main and modules tabs appear, in columns 0 and 1.
     */
    private static final int[] BASIC_PAGES = {100, 103};
    private static final int BAR_X = 10;
    private static final int BAR_Y = 20;
    private static final int BAR_WIDTH = 156;
    private static final int CONTROL_X = 10;
    private static final int LABEL_X = 36;
    private static final int CONTROL_Y = 28;
    /**
     * Pause and recall are 22-pixel squares on the main page's control row at CONTROL_Y.
     */
    private static final int PAUSE_X = 118;
    private static final int RECALL_X = 144;
    /**
     * The tank gauge sits right of the energy bar. For a laser, energyBarWidth shrinks the bar to
     * 128, so it ends at x 138, short of 144.
     */
    private static final int TANK_X = 144;
    private static final int TANK_Y = 19;
    private static final int TANK_WIDTH = 22;
    private static final int TANK_HEIGHT = 8;
    /**
     * Area-page row offsets from topPos. The range, above and below rows use 17-pixel-high arrows,
     * and the side row uses a 22-pixel button.
     */
    private static final int RANGE_Y = 22;
    private static final int SIDE_Y = 46;
    private static final int LAYER_Y = 74;
    private static final int ABOVE_Y = 100;
    private static final int BELOW_Y = 122;
    /**
     * The down arrow sits at 88 and the up arrow at 146, each 12 wide. The value is centred at
     * 123, in the gap between 100 and 146.
     */
    private static final int DOWN_X = 88;
    private static final int UP_X = 146;
    private static final int VALUE_CENTER_X = 123;
    /**
     * The layer reset button spans x 58 to 80, which is why the layer label is limited to 44
     * pixels (10 + 44 = 54).
     */
    private static final int RESET_X = 58;
    private static final int SOURCE_Y = 46;
    private static final int COPY_Y = 78;
    private static final int LOCAL_Y = 104;
    private static final int BOUNDS_Y = 148;
    private static final int FILTER_MODE_Y = 24;
    private static final int FILTER_WARNING_Y = 84;
    private static final int FILTER_HELP_Y = 98;
    private static final int MODULE_DETAILS_Y = 68;
    /**
     * Indexed by menu.data(6) through floorMod, so side values 0 to 3 map to these sprites in this
     * order.
     */
    private static final String[] SIDE_ICONS = {"side_north", "side_east", "side_south", "side_west"};

    /**
     * The inventory label lands at 212 - 93 = 119, eleven pixels above the player slots drawn at y
     * 130.
     */
    public AutomatonBaseScreen(AutomatonBaseMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, MAIN_HEIGHT);
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = 8;
        inventoryLabelY = MAIN_HEIGHT - 93;
    }

    @Override
    protected void init() {
        super.init();
        // Recentres vertically but never above y 28. For example, a 200-pixel window gives (200 -
        // 212) / 2 = -6, which is raised to 28.
        topPos = Math.max(28, (height - MAIN_HEIGHT) / 2);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Unselected tabs are drawn before the panel and the selected tab after it, so the panel
        // paints over the idle tabs while the active one stays on top.
        int[] pages = pages();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != menu.page()) {
                drawTab(graphics, pages[i], i, false);
            }
        }
        VanillaScreenKit.panel(graphics, leftPos, topPos, WIDTH, pageHeight());
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == menu.page()) {
                drawTab(graphics, pages[i], i, true);
            }
        }
        // Slot backgrounds are drawn only for active slots that don't belong to the player
        // inventory; the player grid comes from playerSlots below.
        for (Slot slot : menu.slots) {
            if (slot.isActive() && !(slot.container instanceof net.minecraft.world.entity.player.Inventory)) {
                VanillaScreenKit.slot(graphics, leftPos + slot.x, topPos + slot.y);
            }
        }
        // The default branch covers page 100 and any unknown page id.
        switch (menu.page()) {
            case 101 -> drawArea(graphics, mouseX, mouseY);
            case 102 -> drawFilter(graphics, mouseX, mouseY);
            case 103 -> drawModules(graphics);
            default -> drawMain(graphics, mouseX, mouseY);
        }
        if (AutomatonBaseMenu.showsInventory(menu.page())) {
            VanillaScreenKit.playerSlots(graphics, leftPos + 8, topPos + 130);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The status text exists only on a configurable main page and is cut to 52 pixels.
        // Otherwise it is null and the title gets the full width.
        Component status = menu.page() == 100 && configurable()
            ? fit(status(), 52) : null;
        // The title width shrinks by the status width plus a 6-pixel gap. A 40-pixel status leaves
        // 176 - 16 - 46 = 114 pixels for the title.
        int titleWidth = WIDTH - 16 - (status == null ? 0 : font.width(status) + 6);
        VanillaScreenKit.label(graphics, font, fit(pageTitle(menu.page()), titleWidth), titleLabelX, titleLabelY);
        if (status != null) {
            // Right-aligned so the status ends 8 pixels inside the panel's right edge, on the
            // title's baseline.
            graphics.text(font, status, WIDTH - 8 - font.width(status), titleLabelY, 0xFF6F6F6F, false);
        }
        if (AutomatonBaseMenu.showsInventory(menu.page())) {
            VanillaScreenKit.label(graphics, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY);
        }
    }

    private void drawTab(GuiGraphicsExtractor graphics, int page, int column, boolean selected) {
        // Tabs 101 and 102 use vanilla items as icons, 103 uses the battery module, and the main
        // tab uses the base block item.
        ItemStack icon = switch (page) {
            case 101 -> new ItemStack(Items.MAP);
            case 102 -> new ItemStack(Items.HOPPER);
            case 103 -> AutomatonContent.BATTERY_MODULE.get().getDefaultInstance();
            default -> baseIcon();
        };
        VanillaScreenKit.topTab(graphics, leftPos + column * VanillaScreenKit.TAB_SPACING, topPos, column, selected, icon);
    }

    private void drawMain(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The fill fraction is energy over a fixed 24000. For example, data(0) = 12000 draws half
        // the bar.
        VanillaScreenKit.energyBar(graphics, leftPos + BAR_X, topPos + BAR_Y,
            energyBarWidth(), menu.data(0) / 24000.0);
        // The short role name is keyed by the role ordinal. A detail width of 76 keeps the text
        // (36 + 76 = 112) clear of the pause button at 118.
        label(graphics, text("role_short." + menu.data(1)), LABEL_X, 31, mainDetailWidth());
        muted(graphics, text("robots", menu.data(5)), LABEL_X, 42, mainDetailWidth());

        if (laser()) {
            drawTank(graphics);
        }

        // Unconfigurable roles get only the help text here, with no pause, recall, direction or
        // bounds lines.
        if (!configurable()) {
            wrapped(graphics, text("module_help"), 64, 5);
            return;
        }

        // The toggle is on and shows the running icon when data(4) is 1, and shows the paused icon
        // otherwise.
        VanillaScreenKit.toggle(graphics, leftPos + PAUSE_X, topPos + CONTROL_Y,
            VanillaScreenKit.icon(enabled() ? "state_running" : "state_paused"), enabled(), true,
            insideControl(mouseX, mouseY, PAUSE_X, CONTROL_Y));
        VanillaScreenKit.spriteButton(graphics, leftPos + RECALL_X, topPos + CONTROL_Y,
            22, 22, VanillaScreenKit.icon("recall"),
            16, 16, true,
            insideControl(mouseX, mouseY, RECALL_X, CONTROL_Y));

        // Storage automatons stop after the storage label. Their filter warning goes on the same
        // row at y 53, which makes warning use its narrower width.
        if (menu.hasStorage()) {
            label(graphics, text("storage"), 8, 53, 48);
            if (blocksEverything()) {
                warning(graphics, 53);
            }
            return;
        }

        // This part is reached only by configurable roles without storage. It shows the side name
        // and the vertical bounds from coordinates 18 and 24.
        label(graphics, text("direction", text("side." + menu.data(6))), CONTROL_X, 58, 156);
        label(graphics, text("bounds_y",
            menu.coordinate(18),
            menu.coordinate(24)), CONTROL_X, 70, 156);
        muted(graphics, text("mining_only"), CONTROL_X, 82, 156);
        muted(graphics, text("protected_margin"), CONTROL_X, 94, 156);
        if (blocksEverything()) {
            warning(graphics, 108);
        }
    }

    private void drawTank(GuiGraphicsExtractor graphics) {
        int x = leftPos + TANK_X;
        int y = topPos + TANK_Y;
        VanillaScreenKit.well(graphics, x, y, TANK_WIDTH, TANK_HEIGHT);
        // The tank amount is in mB against the fixed 16000 capacity that the tooltip also shows.
        int amount = menu.data(33);
        // Fill height in pixels inside the 1px well border, out of a 16000 mB tank
        int fill = Math.clamp(Math.round((TANK_HEIGHT - 2) * amount / 16000.0F), 0, TANK_HEIGHT - 2);
        // Small amounts round to nothing. For example, 1000 mB gives 6 * 1000 / 16000 = 0.375,
        // which rounds to 0 and draws no fluid, while 8000 mB gives 3 pixels.
        if (fill == 0) {
            return;
        }
        // The fluid comes from its registry id in data(34). Only still or flowing lava gets the
        // orange palette; any other id gets the blue one.
        Fluid fluid = BuiltInRegistries.FLUID.byId(menu.data(34));
        boolean lava = fluid == net.minecraft.world.level.material.Fluids.LAVA
            || fluid == net.minecraft.world.level.material.Fluids.FLOWING_LAVA;
        int base = lava ? 0xFFDC641D : 0xFF3B6FBA;
        int light = lava ? 0xFFF49832 : 0xFF638FD0;
        int shadow = lava ? 0xFF9C3A18 : 0xFF294C82;
        int line = lava ? 0xFFFFC65B : 0xFF8BB4E2;
        // The fluid rises from the inner bottom row. With fill 3, top is y + 4 and the fill covers
        // y + 4 up to y + 7, above the bottom border.
        int top = y + TANK_HEIGHT - 1 - fill;
        // Draw order matters: the body is drawn first, then a 2-pixel light strip on the left, a
        // 2-pixel shadow strip on the right, and a 1-pixel surface line over the top.
        graphics.fill(x + 1, top, x + TANK_WIDTH - 1, y + TANK_HEIGHT - 1, base);
        graphics.fill(x + 1, top, x + 3, y + TANK_HEIGHT - 1, light);
        graphics.fill(x + TANK_WIDTH - 3, top, x + TANK_WIDTH - 1, y + TANK_HEIGHT - 1, shadow);
        graphics.fill(x + 1, top, x + TANK_WIDTH - 1, top + 1, line);
    }

    private void drawArea(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Range runs from 1 to 32. Each arrow is shown as usable only while a step in its
        // direction stays within that range. areaButton enforces the same limits on click.
        drawStepper(graphics, mouseX, mouseY, text("label.range"),
            Component.literal(menu.data(2) + "/32"),
            RANGE_Y, menu.data(2) > 1,
            menu.data(2) < 32);
        // Mining and laser roles configure a side, a layer and vertical extents. Other roles pick
        // a source or a local area instead.
        if (blocks()) {
            drawIconRow(graphics, mouseX, mouseY, SIDE_Y,
                VanillaScreenKit.icon(SIDE_ICONS[Math.floorMod(menu.data(6), SIDE_ICONS.length)]),
                text("direction", text("side." + menu.data(6))), true);
            // Both layer arrows are always drawn as enabled, because the client sets no limit on
            // the layer value.
            drawStepper(graphics, mouseX, mouseY, text("label.layer"),
                Component.literal(Integer.toString(menu.coordinate(28))),
                LAYER_Y, true, true);
            VanillaScreenKit.iconButton(graphics, leftPos + RESET_X, topPos + LAYER_Y - 2,
                22, 22, baseIcon(), true,
                insideControl(mouseX, mouseY, RESET_X, LAYER_Y - 2));
            // Above and below each run from 0 to 32 and use the same enable rule as range.
            drawStepper(graphics, mouseX, mouseY, text("label.above"),
                Component.literal(Integer.toString(menu.data(30))),
                ABOVE_Y, menu.data(30) > 0,
                menu.data(30) < 32);
            drawStepper(graphics, mouseX, mouseY, text("label.below"),
                Component.literal(Integer.toString(menu.data(31))),
                BELOW_Y, menu.data(31) > 0,
                menu.data(31) < 32);
        } else {
            // Source selection and area copying are usable only while data(8) is positive. Local
            // mode is always clickable.
            drawIconRow(graphics, mouseX, mouseY, SOURCE_Y, VanillaScreenKit.icon("base_next"), source(),
                menu.data(8) > 0);
            VanillaScreenKit.toggle(graphics, leftPos + CONTROL_X, topPos + COPY_Y,
                VanillaScreenKit.icon("area_copy"), menu.data(7) == 1,
                menu.data(8) > 0, insideControl(mouseX, mouseY, CONTROL_X, COPY_Y));
            // Copy mode is data(7) == 1. The label switches to its "recopy" wording once copy mode
            // is active.
            label(graphics, text(menu.data(7) == 1 ? "recopy_area" : "copy_area"), LABEL_X, COPY_Y + 7, 130);
            VanillaScreenKit.toggle(graphics, leftPos + CONTROL_X, topPos + LOCAL_Y,
                VanillaScreenKit.icon("area_local"), menu.data(7) == 0,
                true, insideControl(mouseX, mouseY, CONTROL_X, LOCAL_Y));
            label(graphics, text("local_area"), LABEL_X, LOCAL_Y + 7, 130);
        }

        // The bounds summary appears on both area variants, below the role-specific rows.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, VanillaScreenKit.icon("area_bounds"),
            leftPos + CONTROL_X + 3, topPos + BOUNDS_Y + 3, 16, 16);
        label(graphics, text("label.bounds"), LABEL_X, BOUNDS_Y + 1, 130);
        muted(graphics, text("bounds_y", menu.coordinate(18), menu.coordinate(24)),
            LABEL_X, BOUNDS_Y + 12, 130);
    }

    private void drawStepper(GuiGraphicsExtractor graphics, int mouseX, int mouseY, Component label,
                             Component value, int y, boolean canDecrement, boolean canIncrement) {
        // The label width is 44 on the layer row to clear the reset button, and 74 elsewhere so it
        // stops before the down arrow at 88.
        label(graphics, label, CONTROL_X, y + 4, y == LAYER_Y ? 44 : 74);
        VanillaScreenKit.pageArrow(graphics, leftPos + DOWN_X, topPos + y, false,
            canDecrement && insideArrow(mouseX, mouseY, y, false));
        // An arrow highlights only when it is both usable and hovered, so disabled arrows never
        // show a hover state.
        VanillaScreenKit.pageArrow(graphics, leftPos + UP_X, topPos + y, true,
            canIncrement && insideArrow(mouseX, mouseY, y, true));
        // The value is cut to 38 pixels and then centred on VALUE_CENTER_X using its cut width.
        Component fitted = fit(value, 38);
        VanillaScreenKit.label(graphics, font, fitted,
            leftPos + VALUE_CENTER_X - font.width(fitted) / 2, topPos + y + 4);
    }

    private void drawIconRow(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int y,
                             net.minecraft.resources.Identifier icon, Component label, boolean active) {
        VanillaScreenKit.spriteButton(graphics, leftPos + CONTROL_X, topPos + y,
            22, 22, icon, 16,
            16, active, insideControl(mouseX, mouseY, CONTROL_X, y));
        // An inactive row keeps its icon button, drawn inactive, but shows its label in the muted
        // grey colour.
        if (active) {
            label(graphics, label, LABEL_X, y + 7, 130);
        } else {
            muted(graphics, label, LABEL_X, y + 7, 130);
        }
    }

    private void drawFilter(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // data(3) == 0 means whitelist mode: the toggle shows the allow icon and is on. Any other
        // value shows the block-list icon.
        VanillaScreenKit.toggle(graphics, leftPos + CONTROL_X, topPos + FILTER_MODE_Y,
            VanillaScreenKit.icon(menu.data(3) == 0 ? "list_allow" : "list_block"),
            menu.data(3) == 0, true,
            insideControl(mouseX, mouseY, CONTROL_X, FILTER_MODE_Y));
        label(graphics, filterMode(), LABEL_X, FILTER_MODE_Y + 7, 130);
        if (blocksEverything()) {
            warning(graphics, FILTER_WARNING_Y);
        }
        // The hint is wrapped at 156 pixels and capped at two lines, so longer translations are
        // cut off rather than overlapping the slots.
        wrapped(graphics, text("filter_hint"), FILTER_HELP_Y, 2);
    }

    private void drawModules(GuiGraphicsExtractor graphics) {
        muted(graphics, text("modules_scope"), 8, 24, 160);
        AutomatonUpgrades upgrades = menu.upgrades();
        int y = MODULE_DETAILS_Y;
        // With no upgrades the placeholder line goes at y 68. Each upgrade line that follows
        // pushes the next one down by 12 pixels.
        if (!upgrades.any()) {
            muted(graphics, text("modules_none"), 8, y, 160);
        }
        if (upgrades.battery() > 0) {
            label(graphics, text("module_battery", numbers().format(upgrades.batteryCapacity())), 8, y, 160);
            y += 12;
        }
        if (upgrades.servo() > 0) {
            // The servo percentage is the speed multiplier above 1. For example, a multiplier of
            // 1.5 shows as (1.5 - 1.0) * 100 = 50.
            label(graphics, text("module_servo", Math.round((upgrades.speedMultiplier() - 1.0) * 100.0)), 8, y, 160);
            y += 12;
        }
        if (upgrades.fortune() > 0) {
            // Fortune and silk touch are greyed out for the COLLECTION role, and fluid handling is
            // greyed out for any role but laser.
            moduleEffect(graphics, text("module_fortune", Component.translatable("enchantment.level." + upgrades.fortune())), y,
                menu.data(1) != AutomatonSpecialization.COLLECTION.ordinal());
            y += 12;
        }
        if (upgrades.silkTouch()) {
            moduleEffect(graphics, text("module_silk_touch"), y,
                menu.data(1) != AutomatonSpecialization.COLLECTION.ordinal());
            y += 12;
        }
        if (upgrades.fluids()) {
            moduleEffect(graphics, text("module_fluids"), y, laser());
        }
    }

    /**
     * Shows a module effect in the normal label colour when it applies to the current role, and
     * greyed out when it doesn't.
     */
    private void moduleEffect(GuiGraphicsExtractor graphics, Component value, int y, boolean applies) {
        if (applies) {
            label(graphics, value, 8, y, 160);
            return;
        }
        muted(graphics, value, 8, y, 160);
    }


    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Tab hover wins over everything else. It shows the tab's page title and skips the page
        // tooltips.
        super.extractTooltip(graphics, mouseX, mouseY);
        int[] pages = pages();
        for (int i = 0; i < pages.length; i++) {
            if (VanillaScreenKit.insideTopTab(mouseX, mouseY, leftPos + i * VanillaScreenKit.TAB_SPACING, topPos)) {
                graphics.setTooltipForNextFrame(pageTitle(pages[i]), mouseX, mouseY);
                return;
            }
        }
        List<Component> lines = new ArrayList<>();
        // This is the title strip. On a configurable main page it also repeats the status line
        // that may be cut short in the header.
        if (inside(mouseX, mouseY, 8, 4, 160, 12)) {
            lines.add(pageTitle(menu.page()));
            if (menu.page() == 100 && configurable()) {
                lines.add(status());
            }
        } else {
            switch (menu.page()) {
                case 101 -> areaTooltip(lines, mouseX, mouseY);
                case 102 -> filterTooltip(lines, mouseX, mouseY);
                case 103 -> modulesTooltip(lines, mouseX, mouseY);
                default -> mainTooltip(lines, mouseX, mouseY);
            }
        }
        // Page handlers add nothing when the mouse is over no known region, and then no tooltip is
        // set this frame.
        if (!lines.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    private void mainTooltip(List<Component> lines, int mouseX, int mouseY) {
        // Regions are tested in order and the first match wins. The bar's hit box starts one pixel
        // above BAR_Y and is 7 pixels tall.
        if (inside(mouseX, mouseY, BAR_X, BAR_Y - 1, energyBarWidth(), 7)) {
            lines.add(Component.literal(numbers().format(menu.data(0)) + " / "
                + numbers().format(24000L) + " FE"));
            lines.add(text("robots", menu.data(5)));
        } else if (laser() && inside(mouseX, mouseY, TANK_X, TANK_Y, TANK_WIDTH, TANK_HEIGHT)) {
            int amount = menu.data(33);
            Fluid fluid = BuiltInRegistries.FLUID.byId(menu.data(34));
            // Tank amount and fluid are checked together. A null or EMPTY fluid, or an amount of
            // zero or less, shows the empty wording with the raw amount.
            if (amount > 0 && fluid != null && fluid != net.minecraft.world.level.material.Fluids.EMPTY) {
                lines.add(text("tank", fluid.getFluidType().getDescription(), numbers().format(amount),
                    numbers().format(16000L)));
            } else {
                lines.add(text("tank_empty"));
                lines.add(Component.literal(numbers().format(amount) + " / "
                    + numbers().format(16000L) + " mB"));
            }
        } else if (inside(mouseX, mouseY, LABEL_X, 31, mainDetailWidth(), 22) ||
            (!menu.slots.get(27).hasItem() && inside(mouseX, mouseY, 9, 30, 18, 18))) {
            lines.add(role());
            lines.add(text("module_help"));
        } else if (configurable() && insideControl(mouseX, mouseY, PAUSE_X, CONTROL_Y)) {
            lines.add(status());
            lines.add(text(enabled() ? "pause" : "resume"));
            if (blocksEverything()) {
                lines.add(text("filter_empty"));
            }
        } else if (configurable() && inside(mouseX, mouseY, RECALL_X, CONTROL_Y, 24, 22)) {
            lines.add(text("recall"));
            lines.add(text("recall_help"));
        } else if (configurable() && menu.hasStorage() && blocksEverything() && inside(mouseX, mouseY, RESET_X, 51, 110, 12)) {
            lines.add(text("filter_empty"));
        } else if (mining() && inside(mouseX, mouseY, 8, 56, 160, 62)) {
            addBounds(lines);
            lines.add(text("mining_only"));
            lines.add(text("protected_margin"));
            if (blocksEverything()) {
                lines.add(text("filter_empty"));
            }
        } else if (!configurable() && inside(mouseX, mouseY, 8, 56, 160, 62)) {
            lines.add(text("module_help"));
        }
    }

    private void areaTooltip(List<Component> lines, int mouseX, int mouseY) {
        // The range row tooltip adds the local-area text for roles that don't mine blocks.
        if (inside(mouseX, mouseY, 8, 22, 160, 17)) {
            lines.add(text("range", menu.data(2)));
            if (!blocks()) {
                lines.add(text("local_area"));
            }
        } else if (blocks()) {
            if (inside(mouseX, mouseY, 8, SIDE_Y, 160, 22)) {
                lines.add(text("direction", text("side." + menu.data(6))));
            } else if (inside(mouseX, mouseY, 8, LAYER_Y - 2, 160, 22)) {
                lines.add(text("layer", menu.coordinate(28)));
                lines.add(text("layer_help"));
                if (insideControl(mouseX, mouseY, RESET_X, LAYER_Y - 2)) {
                    lines.add(text("layer_reset"));
                }
            } else if (inside(mouseX, mouseY, 8, ABOVE_Y, 160, 17)) {
                lines.add(text("above", menu.data(30)));
            } else if (inside(mouseX, mouseY, 8, BELOW_Y, 160, 17)) {
                lines.add(text("below", menu.data(31)));
            }
        } else if (inside(mouseX, mouseY, 8, SOURCE_Y, 160, 22) || inside(mouseX, mouseY, 8, COPY_Y, 160, 22)) {
            lines.add(source());
            if (menu.data(8) > 0) {
                lines.add(text("source_position", menu.coordinate(10),
                    menu.coordinate(12), menu.coordinate(14)));
            }
            lines.add(text("copy_help"));
        } else if (inside(mouseX, mouseY, 8, LOCAL_Y, 160, 22)) {
            lines.add(text("local_area"));
        }
        // Tested outside the chain above. It can't overlap the earlier rows, because the lowest of
        // them (BELOW_Y at 122, 17 tall) ends at 139, before 148.
        if (inside(mouseX, mouseY, 8, BOUNDS_Y, 160, 24)) {
            addBounds(lines);
            if (blocks()) {
                lines.add(text("protected_margin"));
            }
        }
    }

    private void filterTooltip(List<Component> lines, int mouseX, int mouseY) {
        if (inside(mouseX, mouseY, 8, FILTER_MODE_Y, 160, 22)) {
            lines.add(filterMode());
            if (blocksEverything()) {
                lines.add(text("filter_empty"));
            }
        } else if (inside(mouseX, mouseY, 8, FILTER_WARNING_Y - 2, 160, 36)) {
            if (blocksEverything()) {
                lines.add(text("filter_empty"));
            }
            lines.add(filterHelp());
        } else if (inside(mouseX, mouseY, 7, 59, 162, 18)) {
            // Filter slots are menu slots 32 to 40. Help appears only over an empty one, checked
            // against the slot's 18-pixel frame.
            for (int i = 0; i < 9; i++) {
                Slot slot = menu.slots.get(32 + i);
                if (!slot.hasItem() && inside(mouseX, mouseY, slot.x - 1, slot.y - 1, 18, 18)) {
                    lines.add(filterHelp());
                    return;
                }
            }
        }
    }

    private void modulesTooltip(List<Component> lines, int mouseX, int mouseY) {
        if (inside(mouseX, mouseY, 8, 22, 160, 14)) {
            lines.add(text("modules_help"));
        } else if (inside(mouseX, mouseY, 8, MODULE_DETAILS_Y - 2, 160, 50)) {
            AutomatonUpgrades upgrades = menu.upgrades();
            if (!upgrades.any()) {
                lines.add(text("modules_none"));
            }
            if (upgrades.battery() > 0) {
                lines.add(text("module_battery", numbers().format(upgrades.batteryCapacity())));
            }
            if (upgrades.servo() > 0) {
                lines.add(text("module_servo", Math.round((upgrades.speedMultiplier() - 1.0) * 100.0)));
            }
            if (upgrades.fortune() > 0) {
                lines.add(text("module_fortune", Component.translatable("enchantment.level." + upgrades.fortune())));
            }
            if (upgrades.silkTouch()) {
                lines.add(text("module_silk_touch"));
            }
            if (upgrades.fluids()) {
                lines.add(text("module_fluids"));
            }
            lines.add(text("modules_help"));
        } else {
            // Module slots are menu slots 28 to 31. As on the filter page, only empty ones give
            // help.
            for (int i = 0; i < 4; i++) {
                Slot slot = menu.slots.get(28 + i);
                if (!slot.hasItem() && inside(mouseX, mouseY, slot.x - 1, slot.y - 1, 18, 18)) {
                    lines.add(text("modules_help"));
                    return;
                }
            }
        }
    }


    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks with a game mode present are handled here. This also guarantees that
        // press has a non-null gameMode.
        if (event.button() != 0 || minecraft == null || minecraft.gameMode == null) {
            return super.mouseClicked(event, doubleClick);
        }
        int[] pages = pages();
        // Tabs are tested before page controls, the same order used for tooltips.
        for (int i = 0; i < pages.length; i++) {
            if (VanillaScreenKit.insideTopTab(event.x(), event.y(), leftPos + i * VanillaScreenKit.TAB_SPACING, topPos)) {
                select(pages[i]);
                return true;
            }
        }
        if (menu.page() == 100 && configurable()) {
            if (insideControl(event.x(), event.y(), PAUSE_X, CONTROL_Y)) {
                return press(3);
            }
            if (insideControl(event.x(), event.y(), RECALL_X, CONTROL_Y)) {
                return press(8);
            }
        } else if (menu.page() == 102) {
            if (insideControl(event.x(), event.y(), CONTROL_X, FILTER_MODE_Y)) {
                return press(2);
            }
        } else if (menu.page() == 101) {
            // On the area page, a usable control sends its id. A hit on a control that isn't
            // usable still consumes the click instead of passing it to the default container
            // handling.
            int button = areaButton(event);
            if (button >= 0) {
                return press(button);
            }
            if (areaControlAt(event.x(), event.y())) {
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    // Menu button id for the clicked area-page control, or -1 when nothing usable was hit.
    private int areaButton(MouseButtonEvent event) {
        // Button ids: range down and up are 0 and 1. Side is 4. Source, copy and local are 5 to 7.
        // The layer arrows send 9 and 10, or 11 and 12 with shift held. Layer reset is 13. Above
        // is 14 and 15, and below is 16 and 17.
        if (insideArrow(event.x(), event.y(), RANGE_Y, false) && menu.data(2) > 1) {
            return 0;
        }
        if (insideArrow(event.x(), event.y(), RANGE_Y, true) && menu.data(2) < 32) {
            return 1;
        }
        // Non-block roles never reach the side, layer, above and below tests. Source and copy need
        // data(8) to be positive, like their drawn enabled state.
        if (!blocks()) {
            if (insideControl(event.x(), event.y(), CONTROL_X, SOURCE_Y) && menu.data(8) > 0) {
                return 5;
            }
            if (insideControl(event.x(), event.y(), CONTROL_X, COPY_Y) && menu.data(8) > 0) {
                return 6;
            }
            return insideControl(event.x(), event.y(), CONTROL_X, LOCAL_Y) ? 7 : -1;
        }
        if (insideControl(event.x(), event.y(), CONTROL_X, SIDE_Y)) {
            return 4;
        }
        if (insideControl(event.x(), event.y(), RESET_X, LAYER_Y - 2)) {
            return 13;
        }
        if (insideArrow(event.x(), event.y(), LAYER_Y, false)) {
            return event.hasShiftDown() ? 11 : 9;
        }
        if (insideArrow(event.x(), event.y(), LAYER_Y, true)) {
            return event.hasShiftDown() ? 12 : 10;
        }
        if (insideArrow(event.x(), event.y(), ABOVE_Y, false) && menu.data(30) > 0) {
            return 14;
        }
        if (insideArrow(event.x(), event.y(), ABOVE_Y, true) && menu.data(30) < 32) {
            return 15;
        }
        if (insideArrow(event.x(), event.y(), BELOW_Y, false) && menu.data(31) > 0) {
            return 16;
        }
        return insideArrow(event.x(), event.y(), BELOW_Y, true) && menu.data(31) < 32
            ? 17 : -1;
    }

    /**
     * True over any area-page control hit box, usable or not. It follows the same block and
     * non-block split as areaButton.
     */
    private boolean areaControlAt(double mouseX, double mouseY) {
        if (insideArrow(mouseX, mouseY, RANGE_Y, false) || insideArrow(mouseX, mouseY, RANGE_Y, true)) {
            return true;
        }
        if (!blocks()) {
            return insideControl(mouseX, mouseY, CONTROL_X, SOURCE_Y) || insideControl(mouseX, mouseY, CONTROL_X, COPY_Y)
                || insideControl(mouseX, mouseY, CONTROL_X, LOCAL_Y);
        }
        return insideControl(mouseX, mouseY, CONTROL_X, SIDE_Y) || insideControl(mouseX, mouseY, RESET_X, LAYER_Y - 2)
            || insideArrow(mouseX, mouseY, LAYER_Y, false) || insideArrow(mouseX, mouseY, LAYER_Y, true)
            || insideArrow(mouseX, mouseY, ABOVE_Y, false) || insideArrow(mouseX, mouseY, ABOVE_Y, true)
            || insideArrow(mouseX, mouseY, BELOW_Y, false) || insideArrow(mouseX, mouseY, BELOW_Y, true);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        // Tab hit boxes count as inside the screen, so clicking a tab never counts as a click
        // outside.
        for (int i = 0; i < pages().length; i++) {
            if (VanillaScreenKit.insideTopTab(mouseX, mouseY, left + i * VanillaScreenKit.TAB_SPACING, top)) {
                return false;
            }
        }
        // The panel is shorter on the area page (180 rather than 212), so the outside test follows
        // pageHeight.
        return !VanillaScreenKit.inside(mouseX, mouseY, left, top, WIDTH, pageHeight());
    }

    private void select(int requested) {
        // Clicking the already selected tab returns to the main page. The client page is set right
        // away, and the same id is also sent as a button click.
        int page = menu.page() == requested ? 100 : requested;
        menu.setClientPage(page);
        press(page);
    }

    private boolean press(int id) {
        // Sends the id, calls click, and reports the click as handled in every case.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        VanillaScreenKit.click();
        return true;
    }

    private int[] pages() {
        return configurable() ? PAGES : BASIC_PAGES;
    }

    private int pageHeight() {
        return menu.page() == 101 ? AREA_HEIGHT : MAIN_HEIGHT;
    }

    private int energyBarWidth() {
        // The bar narrows for the laser role to make room for the tank gauge.
        return laser() ? 128 : 156;
    }

    /**
     * Configurable roles need the narrower width to keep clear of the pause and recall buttons.
     */
    private int mainDetailWidth() {
        return configurable() ? 76 : 130;
    }

    private boolean mining() {
        return menu.data(1) == AutomatonSpecialization.MINING.ordinal();
    }

    private boolean laser() {
        return menu.data(1) == AutomatonSpecialization.LASER.ordinal();
    }

    private boolean blocks() {
        return mining() || laser();
    }

    private boolean configurable() {
        return menu.data(1) != AutomatonSpecialization.NONE.ordinal();
    }

    private boolean enabled() {
        return menu.data(4) == 1;
    }

    private boolean blocksEverything() {
        // True only for a configurable role in whitelist mode (data(3) == 0) with data(32) at
        // zero, the case the filter_empty texts describe.
        return configurable() && menu.data(3) == 0
            && menu.data(32) == 0;
    }

    private ItemStack baseIcon() {
        return new ItemStack(AutomatonContent.BASE.get());
    }

    private Component role() {
        return text("role." + menu.data(1));
    }

    private Component status() {
        return text(enabled() ? "status.enabled" : "status.paused");
    }

    private Component source() {
        return menu.data(8) == 0
            ? text("no_mining_source")
            : text("source", menu.data(9),
                menu.data(8));
    }

    private Component filterMode() {
        return text(menu.data(3) == 0 ? "whitelist" : "blacklist");
    }

    private Component filterHelp() {
        return text(blocks() ? "block_filter_help" : "item_filter_help");
    }

    private Component pageTitle(int page) {
        return switch (page) {
            case 101 -> text("area_title");
            case 102 -> text(blocks() ? "filter_title_blocks" : "filter_title_items");
            case 103 -> text("modules_title");
            default -> title;
        };
    }

    private void addBounds(List<Component> lines) {
        if (blocks() || menu.data(7) == 1) {
            lines.add(text("area_summary", text("side." + menu.data(6)),
                menu.coordinate(18), menu.coordinate(24)));
        }
        lines.add(text("bounds_xz", menu.coordinate(16),
            menu.coordinate(22), menu.coordinate(20),
            menu.coordinate(26)));
        lines.add(text("bounds_y", menu.coordinate(18),
            menu.coordinate(24)));
    }

    private void warning(GuiGraphicsExtractor graphics, int y) {
        // The warning takes 100 pixels on a storage main page, beside the storage label, and 156
        // otherwise. The narrower width selects the shorter tag text.
        int width = menu.page() == 100 && menu.hasStorage() ? 100 : 156;
        VanillaScreenKit.costLine(graphics, font,
            fit(text(width < 156 ? "filter_empty_tag" : "filter_empty_short"), width),
            leftPos + WIDTH - 8, topPos + y, false);
    }

    private Component text(String name, Object... args) {
        // Every screen string shares this translation key prefix. args fill the placeholders in
        // order.
        return Component.translatable("screen.arcane_realms_industrialized.automaton." + name, args);
    }

    private NumberFormat numbers() {
        // Turns the selected language code into a locale tag by replacing underscores with
        // hyphens, for integer formatting with grouping. A new formatter is made on each call.
        return NumberFormat.getIntegerInstance(
            Locale.forLanguageTag(minecraft.getLanguageManager().getSelected().replace('_', '-')));
    }

    private Component fit(Component value, int width) {
        // Text that is too wide becomes a plain literal cut to the width minus the ellipsis, with
        // "…" added, so its styling is lost. Math.max stops a negative width when width is smaller
        // than the ellipsis.
        return font.width(value) <= width
            ? value : Component.literal(font.plainSubstrByWidth(value.getString(),
            Math.max(0, width - font.width("…"))) + "…");
    }

    private void label(GuiGraphicsExtractor graphics, Component value, int x, int y, int width) {
        VanillaScreenKit.label(graphics, font, fit(value, width), leftPos + x, topPos + y);
    }

    private void muted(GuiGraphicsExtractor graphics, Component value, int x, int y, int width) {
        graphics.text(font, fit(value, width), leftPos + x, topPos + y, 0xFF6F6F6F, false);
    }

    private void wrapped(GuiGraphicsExtractor graphics, Component value, int y, int maxLines) {
        // Lines start at x 10 and are 11 pixels apart, in the same grey as muted text. Extra lines
        // beyond maxLines are dropped.
        List<FormattedCharSequence> lines = font.split(value, 156);
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            graphics.text(font, lines.get(i), leftPos + 10, topPos + y + i * 11, 0xFF6F6F6F, false);
        }
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return VanillaScreenKit.inside(mouseX, mouseY, leftPos + x, topPos + y, width, height);
    }

    private boolean insideControl(double mouseX, double mouseY, int x, int y) {
        // Every square control uses a 22-by-22 hit box at its layout position.
        return inside(mouseX, mouseY, x, y, 22, 22);
    }

    private boolean insideArrow(double mouseX, double mouseY, int y, boolean forward) {
        // Arrow hit boxes are 12 wide and 17 tall, placed at UP_X when forward is true and at
        // DOWN_X otherwise.
        return inside(mouseX, mouseY, forward ? UP_X : DOWN_X, y, 12, 17);
    }
}
