/*
 * Client screen for a coordinator block's menu, with two pages. The network page is a board where
 * machine rows meet channel columns, each cell showing a connection mode, and it has side panels
 * for the selected channel and machine. The relay page shows nine relay link states and a shared
 * battery bar. Everything displayed is read from the menu's integer data through menu.data(index).
 * Every action goes out as a numeric button id through handleInventoryButtonClick, and the result
 * comes back as changed data. The screen itself keeps only UI state: pending page targets, drag
 * flags, the creation popup flag and the two limit text fields, which containerTick and each
 * render keep in step with the data.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.client.machine.MachineHighlightManager;
import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.ArcaneItemFilterMode;
import br.com.pritenix.industrialized.machine.arcane.ArcaneItemTransferMode;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** Two main tabs: the network board and range-relay management. */
public final class ArcaneCoordinatorScreen
        extends AbstractContainerScreen<ArcaneCoordinatorMenu> {
    /**
     * Prefix that tr() puts before every key it builds, so tr("filter") names the key TEXT +
     * "filter".
     */
    private static final String TEXT =
            "screen.arcane_realms_industrialized.arcane_coordinator.";
    /**
     * Panel size passed to the super constructor; the layout constants below are offsets inside
     * this panel, relative to leftPos/topPos.
     */
    private static final int WIDTH = 410;
    private static final int HEIGHT = 242;
    private static final int NETWORK_TAB_X = 8;
    private static final int RELAY_TAB_X = 35;
    private static final int SCOPE_TAB_X = 70;
    /**
     * Visible machine rows and channel columns per page. COLUMNS also sets the row stride in
     * gridMode and the cell button id 500 + row * COLUMNS + column.
     */
    private static final int ROWS = 8;
    private static final int COLUMNS = 5;
    private static final int GRID_X = 7;
    private static final int GRID_Y = 17;
    private static final int GRID_WIDTH = 218;
    private static final int HEADER_HEIGHT = 28;
    private static final int ROW_HEIGHT = 17;
    /**
     * 28 + 17 * 8 + 2 = 166 px: the header strip, eight machine rows and the two-pixel divider
     * drawn under the header.
     */
    private static final int GRID_HEIGHT = HEADER_HEIGHT + ROW_HEIGHT * ROWS + 2;
    /**
     * The first machine row starts below the header and its two-pixel divider: 17 + 28 + 2 = 47.
     */
    private static final int ROWS_Y = GRID_Y + HEADER_HEIGHT + 2;
    private static final int NAME_X = GRID_X + 22;
    private static final int NAME_WIDTH = 88;
    /**
     * Channel column 0 starts at 117. With a 20 px pitch, column 4 sits at 197 and its 18 px cell
     * ends at 215, just left of the machine scroller at SCROLLER_X = 216.
     */
    private static final int COLUMN_X = GRID_X + 110;
    private static final int COLUMN_PITCH = 20;
    private static final int CELL_WIDTH = 18;
    private static final int CELL_HEIGHT = 16;
    private static final int SCROLLER_X = GRID_X + GRID_WIDTH - 9;
    private static final int CHANNEL_SCROLLER_X = GRID_X + 109;
    private static final int CHANNEL_SCROLLER_Y = GRID_Y + 20;
    /**
     * The horizontal channel scroller spans all five column pitches, 100 px, above the header
     * cells.
     */
    private static final int CHANNEL_SCROLLER_WIDTH = 20 * COLUMNS;
    private static final int CHANNEL_SCROLLER_HEIGHT = 8;
    private static final int SCAN_X = GRID_X + 2;
    private static final int SCAN_Y = GRID_Y + 1;
    /**
     * BELOW_Y = 17 + 166 + 3 = 186, so the filter rows start at FILTER_Y = 199 and two 18 px rows
     * end at 235, inside the 242 px panel.
     */
    private static final int BELOW_Y = GRID_Y + GRID_HEIGHT + 3;
    private static final int FILTER_X = GRID_X + 3;
    private static final int FILTER_Y = BELOW_Y + 13;
    private static final int FILTER_COLUMNS = 9;
    private static final int FILTER_MODE_X = GRID_X + 199;
    /**
     * The side panels start at 231, six pixels right of the board. ACTIVE_X, DELETE_X and ADD_X
     * work out to 359, 384 and 337.
     */
    private static final int SIDE_X = GRID_X + GRID_WIDTH + 6;
    private static final int SIDE_WIDTH = 172;
    private static final int CHANNEL_BOX_Y = GRID_Y;
    private static final int CHANNEL_BOX_HEIGHT = 46;
    private static final int ACTIVE_X = SIDE_X + 128;
    private static final int DELETE_X = ACTIVE_X + 25;
    private static final int ADD_X = DELETE_X - 47;
    private static final int SETTING_Y = CHANNEL_BOX_Y + 24;
    private static final int LIMIT_X = SIDE_X + 38;
    private static final int LIMIT_WIDTH = 72;
    private static final int TRANSFER_WIDTH = 100;
    private static final int CHANNEL_PREV_X = SIDE_X + 140;
    private static final int CHANNEL_NEXT_X = SIDE_X + 155;
    /**
     * Connection box at 67, directly below the 46 px channel box plus a four-pixel gap. Its mode
     * row is at 89 and its priority row at 112.
     */
    private static final int CONNECTION_BOX_Y = CHANNEL_BOX_Y + 50;
    private static final int CONNECTION_BOX_HEIGHT = 66;
    private static final int MODE_Y = CONNECTION_BOX_Y + 22;
    private static final int MODE_WIDTH = 80;
    private static final int FACE_X = SIDE_X + 88;
    private static final int PRIORITY_Y = CONNECTION_BOX_Y + 45;
    private static final int PRIORITY_DOWN_X = SIDE_X + 124;
    private static final int PRIORITY_UP_X = SIDE_X + 155;
    /**
     * The creation popup sits over the board at (26, 51) relative to the panel.
     */
    private static final int POPUP_X = GRID_X + 19;
    private static final int POPUP_Y = GRID_Y + 34;
    private static final int POPUP_WIDTH = 150;
    private static final int POPUP_HEIGHT = 66;
    private static final int RELAY_BAR_X = 12;
    private static final int RELAY_BAR_Y = BELOW_Y + 4;
    private static final int RELAY_BAR_WIDTH = 210;
    private static final Identifier CROSS =
            Identifier.withDefaultNamespace("widget/cross_button");
    private static final Identifier CROSS_HIGHLIGHTED =
            Identifier.withDefaultNamespace("widget/cross_button_highlighted");

    /**
     * While true on the network page, free() is false. Board hover highlights and tooltips are
     * then suppressed, left clicks go to creationClick, and the limit fields are hidden.
     */
    private boolean channelCreationOpen;
    private boolean draggingMachines;
    private boolean draggingChannels;
    /**
     * Channel page shown ahead of the server, or -1. channelPage() drops it once data(2) matches
     * or one second after channelPageSentAt.
     */
    private int channelPageTarget = -1;
    private long channelPageSentAt;
    /**
     * Set by mouseClicked when it handles a press itself, so that mouseReleased swallows the
     * matching release.
     */
    private boolean consumeMouseRelease;
    /**
     * Distance from the knob's leading edge to where it was grabbed. Set to 13.5, half of the 27
     * px knob, when the press lands on the track outside the knob, which centres the knob on the
     * pointer.
     */
    private double scrollerGrab;
    /**
     * Final machine page wanted, or -1. machinePageAwaiting is the single next page a step request
     * is waiting for. scopeAwaiting is a scope tab whose switch has not yet shown up in
     * menu.selectedScope().
     */
    private int machinePageTarget = -1;
    private int machinePageAwaiting = -1;
    private int scopeAwaiting = -1;
    /**
     * Shared send time for scope switches and machine page steps; advanceMachineScroll gives each
     * one three seconds.
     */
    private long navigationSentAt;
    private EditBox energyLimitField;
    /**
     * Raised around programmatic setValue calls so that energyLimitChanged ignores text the screen
     * wrote itself.
     */
    private boolean syncingEnergyLimitField;
    /**
     * Starts at Integer.MIN_VALUE so the first sync counts as a channel change and loads the field
     * from the data.
     */
    private int energyLimitChannelId = Integer.MIN_VALUE;
    private EditBox fluidLimitField;
    private boolean syncingFluidLimitField;
    private int fluidLimitChannelId = Integer.MIN_VALUE;

    public ArcaneCoordinatorScreen(ArcaneCoordinatorMenu menu,
                                   Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Title and inventory label positions used by extractLabels; the inventory label sits
        // above the player slots drawn at x 236.
        this.titleLabelX = GRID_X + 1;
        this.titleLabelY = 6;
        this.inventoryLabelX = 236;
        this.inventoryLabelY = 139;
    }

    @Override
    protected void init() {
        super.init();
        // Moves the panel 14 px below the centred position, but never nearer than 28 px to the
        // top. This runs before the fields are made because limitField reads topPos.
        this.topPos = Math.max(28, this.topPos + 14);
        // Maximum lengths 6 and 5 match the digit counts of the upper bounds in
        // validEnergyLimitText (100000) and validFluidLimitText (64000).
        this.energyLimitField = limitField("channel_energy_limit", 6);
        this.energyLimitField.setFilter(this::validEnergyLimitText);
        this.energyLimitField.setResponder(this::energyLimitChanged);
        this.fluidLimitField = limitField("channel_fluid_limit", 5);
        this.fluidLimitField.setFilter(this::validFluidLimitText);
        this.fluidLimitField.setResponder(this::fluidLimitChanged);
        // Loads the fields' text and visibility from the current data before the first frame.
        syncEnergyLimitField();
        syncFluidLimitField();
    }

    private EditBox limitField(String key, int length) {
        // Placed four pixels inside the text field frame that drawChannelBox draws at LIMIT_X.
        // Both fields share this spot, and syncLimitField shows at most the one for the selected
        // channel kind.
        EditBox field = new EditBox(this.font, this.leftPos + LIMIT_X + 4,
                this.topPos + SETTING_Y + 6, 64, 9, tr(key));
        field.setBordered(false);
        field.setTextColor(0xFFFFFFFF);
        field.setTextColorUneditable(0xFFFFFFFF);
        field.setMaxLength(length);
        // Starts hidden; syncLimitField alone decides visibility and editability.
        field.setVisible(false);
        return addRenderableWidget(field);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Each tick may send one more machine page step, and it refreshes the limit fields from
        // the latest data.
        advanceMachineScroll();
        syncEnergyLimitField();
        syncFluidLimitField();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics,
                                  int mouseX, int mouseY,
                                  float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Tabs are drawn in two passes: unselected tabs before the panel so the panel covers their
        // lower edge, selected tabs after it so they sit on top.
        drawTabs(graphics, false);
        VanillaScreenKit.panel(graphics, leftPos, topPos, WIDTH, HEIGHT);
        drawTabs(graphics, true);
        // Player inventory slot backgrounds, two pixels above 152 to line up with the menu's
        // slots.
        VanillaScreenKit.playerSlots(graphics, leftPos + 236, topPos + 152 - 2);
        // The network page draws the board and both side boxes; any other page shows the relay
        // view.
        if (networkPage()) {
            drawBoard(graphics, mouseX, mouseY);
            drawBelowBoard(graphics, mouseX, mouseY);
            drawChannelBox(graphics, mouseX, mouseY);
            drawConnectionBox(graphics, mouseX, mouseY);
        } else {
            drawRelays(graphics);
        }
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics,
                                int mouseX, int mouseY,
                                float partialTick) {
        // Resyncs before super draws the widgets, so a field hidden by this frame's state (popup
        // opened, channel kind changed) is not drawn.
        syncEnergyLimitField();
        syncFluidLimitField();
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        // The popup is drawn after the widgets and slots so it covers them.
        if (networkPage() && channelCreationOpen) {
            drawCreationPopup(graphics, mouseX, mouseY);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics,
                                 int mouseX, int mouseY) {
        VanillaScreenKit.label(graphics, this.font, this.title, this.titleLabelX, this.titleLabelY);
        VanillaScreenKit.label(graphics, this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY);
        // Editable networks show three data values as a summary; otherwise a read-only notice is
        // shown in red.
        Component summary = canEdit()
                ? tr("network_summary", menu.data(18), menu.data(17), menu.data(4))
                : tr("read_only");
        // Right-aligned: it ends eight pixels from the panel's right edge.
        graphics.text(this.font, summary, WIDTH - 8 - this.font.width(summary), this.titleLabelY,
                canEdit() ? 0xFF6F6F6F : 0xFFFF6060, false);
    }

    /**
     * Called once with selectedPass false and once with true; each tab is drawn only in the pass
     * that matches its own selected state.
     */
    private void drawTabs(GuiGraphicsExtractor graphics, boolean selectedPass) {
        boolean network = networkPage();
        if (network == selectedPass) {
            VanillaScreenKit.topTab(graphics, leftPos + NETWORK_TAB_X, topPos, 0,
                    network, TechnologyItems.ARCANE_COORDINATOR.get().getDefaultInstance());
        }
        if (!network == selectedPass) {
            VanillaScreenKit.topTab(graphics, leftPos + RELAY_TAB_X, topPos, 1,
                    !network, TechnologyItems.ARCANE_RANGE_RELAY.get().getDefaultInstance());
        }
        // Bits 0 to 9 of data(161) mark which scopes exist. Scope tabs appear only when at least
        // two are set, so a network with one scope shows none.
        int mask = menu.data(161);
        if (Integer.bitCount(mask) < 2) {
            return;
        }
        for (int scope = 0; scope <= 9; scope++) {
            if ((mask & 1 << scope) == 0) {
                continue;
            }
            // A scope tab counts as selected only while the network page is open.
            boolean selected = network && scope == menu.selectedScope();
            if (selected == selectedPass) {
                // Tab style index: scope 9 uses 6, others cycle 2 + scope % 4, so scope 5 uses 3.
                // Scope 0 shows a compass, the rest show scopeIcon.
                VanillaScreenKit.topTab(graphics, leftPos + scopeTabX(scope), topPos,
                        scope == 9 ? 6 : 2 + scope % 4,
                        selected,
                        scope == 0 ? new ItemStack(Items.COMPASS) : scopeIcon(scope));
            }
        }
    }

    private void drawBoard(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x0 = leftPos + GRID_X;
        int y0 = topPos + GRID_Y;
        VanillaScreenKit.groove(graphics, x0, y0, GRID_WIDTH, GRID_HEIGHT);
        graphics.fill(x0 + 1, y0 + HEADER_HEIGHT,
                x0 + GRID_WIDTH - 1, y0 + HEADER_HEIGHT + 1, 0xFF8B8B8B);
        graphics.fill(x0 + 1, y0 + HEADER_HEIGHT + 1,
                x0 + GRID_WIDTH - 1, y0 + HEADER_HEIGHT + 2, 0xFFFFFFFF);

        VanillaScreenKit.spriteButton(graphics, leftPos + SCAN_X, topPos + SCAN_Y,
                CELL_WIDTH, CELL_WIDTH, VanillaScreenKit.icon("search"), 16, 16,
                true, free() && hover(mouseX, mouseY, SCAN_X, SCAN_Y, CELL_WIDTH, CELL_WIDTH));
        VanillaScreenKit.label(graphics, this.font, tr("machines"), leftPos + SCAN_X + 10 + 12,
                topPos + SCAN_Y + 5);

        // Both values are computed once per frame and reused by the header loop and the column
        // outline below.
        int selectedColumn = selectedColumn();
        int firstEmpty = firstEmptyColumn();
        for (int column = 0; column < COLUMNS; column++) {
            int x = leftPos + columnX(column);
            int y = topPos + CHANNEL_BOX_Y + 1;
            int base = channelBase(column);
            // Data at channelBase is zero for an unused column. Only the first such column gets a
            // "+" button, and only if editable; later empty columns stay blank.
            if (menu.data(base) == 0) {
                if (column == firstEmpty && canEdit()) {
                    VanillaScreenKit.button(graphics, this.font, x, y, CELL_WIDTH, CELL_WIDTH,
                            Component.literal("+"), true,
                            free() && hover(mouseX, mouseY, columnX(column),
                                    CHANNEL_BOX_Y + 1, CELL_WIDTH, CELL_WIDTH));
                }
                continue;
            }
            // Channel fields read here: base + 3 is the active flag and base + 2 the kind ordinal.
            boolean active = menu.data(base + 3) == 1;
            boolean hovered = free() && hover(mouseX, mouseY, columnX(column),
                    CHANNEL_BOX_Y + 1, CELL_WIDTH, CELL_WIDTH);
            VanillaScreenKit.button(graphics, this.font, x, y, CELL_WIDTH, CELL_WIDTH, null,
                    active, hovered || column == selectedColumn);
            graphics.item(channelIcon(channelKind(menu.data(base + 2))), x + 1, y + 1);
        }

        // While a page or scope change is pending, rows show icon and name only. Cells are skipped
        // and no row is marked selected until the server's data arrives.
        boolean pending = machineNavigationPending();
        for (int row = 0; row < ROWS; row++) {
            int base = machineBase(row);
            if (menu.data(base) == 0) {
                continue;
            }
            int y = topPos + ROWS_Y + row * ROW_HEIGHT;
            ArcaneEndpointType type = endpointType(menu.data(base + 4));
            // selectedMachineRow compares this row's coordinates with those of the selected
            // machine.
            boolean selectedRow = !pending && selectedMachineRow(base);
            graphics.item(endpointIcon(type), x0 + 3, y + 1);
            graphics.text(this.font, fit(Component.translatable(type.translationKey()), NAME_WIDTH),
                    leftPos + NAME_X, y + 5, selectedRow ? 0xFF000000 : 0xFF404040, false);
            if (pending) {
                continue;
            }
            for (int column = 0; column < COLUMNS; column++) {
                int channel = channelBase(column);
                // A cell exists only where the column holds a channel whose kind supports the
                // row's endpoint type. cellAt uses the same test, so clickable cells match drawn
                // ones.
                if (menu.data(channel) == 0
                        || !channelKind(menu.data(channel + 2)).supports(type)) {
                    continue;
                }
                int cx = leftPos + columnX(column);
                int cy = y + 1;
                boolean selected = selectedRow && column == selectedColumn;
                boolean hovered = free() && hover(mouseX, mouseY, columnX(column),
                        ROWS_Y + row * ROW_HEIGHT + 1, CELL_WIDTH, CELL_HEIGHT);
                VanillaScreenKit.button(graphics, this.font, cx, cy, CELL_WIDTH, CELL_HEIGHT,
                        null, canEdit(), selected || hovered);
                // A negative grid value decodes to DISABLED in gridMode, so cells without a stored
                // mode still draw a badge.
                MachineConnectionMode mode = gridMode(row, column);
                VanillaScreenKit.connectionBadge(graphics,
                        mode.allowsOutput(), mode.allowsInput(),
                        cx + CELL_WIDTH / 2, cy + CELL_HEIGHT / 2);
            }
        }
        // Outlines the selected channel column with a one-pixel white frame from the header button
        // down to the grid bottom, two pixels wider than the cell.
        if (selectedColumn >= 0) {
            int x = leftPos + columnX(selectedColumn) - 1;
            int top = topPos + CHANNEL_BOX_Y + 1;
            int bottom = topPos + GRID_Y + GRID_HEIGHT - 1;
            graphics.fill(x, top - 1, x + CELL_WIDTH + 2, top, 0xFFFFFFFF);
            graphics.fill(x, bottom, x + CELL_WIDTH + 2, bottom + 1, 0xFFFFFFFF);
            graphics.fill(x, top - 1, x + 1, bottom + 1, 0xFFFFFFFF);
            graphics.fill(x + CELL_WIDTH + 1, top - 1, x + CELL_WIDTH + 2, bottom + 1, 0xFFFFFFFF);
        }

        int channelPages = channelPages();
        VanillaScreenKit.sidewaysScroller(graphics, leftPos + CHANNEL_SCROLLER_X,
                topPos + CHANNEL_SCROLLER_Y, CHANNEL_SCROLLER_WIDTH,
                channelPages <= 1 ? 0.0F
                        : (float) channelPage() / (channelPages - 1), channelPages > 1);
        int pages = machinePages();
        // Shows the pending target page if there is one, so the knob moves before the server
        // catches up.
        int page = machinePageTarget < 0 ? menu.data(0) : machinePageTarget;
        VanillaScreenKit.narrowScroller(graphics, leftPos + SCROLLER_X, topPos + ROWS_Y - 1,
                GRID_HEIGHT - HEADER_HEIGHT - 1, pages <= 1 ? 0.0F
                        : (float) page / (pages - 1), pages > 1);
    }

    private void drawBelowBoard(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = leftPos + FILTER_X - 1;
        int y = topPos + BELOW_Y;
        // With no channel, the area below the board shows only a wrapped hint.
        if (!channelPresent()) {
            graphics.textWithWordWrap(this.font, tr("no_channels"), x, y + 2, GRID_WIDTH - 4,
                    0xFF404040, false);
            return;
        }
        ArcaneChannelKind kind = selectedKind();
        // Energy channels have no filter; the line shows two channel values instead.
        if (kind == ArcaneChannelKind.ENERGY) {
            graphics.text(this.font, tr("channel_energy", menu.data(15), menu.data(20)),
                    x, y + 2, 0xFF6F6F6F, false);
            return;
        }
        // The filter is shown only when a machine is selected and supports this channel kind.
        if (!selectedMachineSupports(kind)) {
            return;
        }
        VanillaScreenKit.label(graphics, this.font, tr("filter"), x, y + 2);
        ArcaneItemFilterMode mode = selectedFilterMode();
        VanillaScreenKit.spriteButton(graphics, leftPos + FILTER_MODE_X, y - 2,
                CELL_WIDTH, CELL_WIDTH,
                VanillaScreenKit.icon(mode == ArcaneItemFilterMode.WHITELIST
                        ? "list_allow" : "list_block"), 16, 16, canEdit(),
                free() && hover(mouseX, mouseY, FILTER_MODE_X, BELOW_Y - 2, CELL_WIDTH, CELL_WIDTH));
        int count = kind == ArcaneChannelKind.FLUIDS ? 18 : 18;
        // Hover highlight is skipped while the popup is open.
        int hovered = free() ? filterSlotAt(mouseX, mouseY) : -1;
        for (int index = 0; index < count; index++) {
            // Nine columns of 18 px. Index 10 lands at column 1, row 1, that is FILTER_X + 18,
            // FILTER_Y + 18.
            int sx = leftPos + FILTER_X + (index % FILTER_COLUMNS) * CELL_WIDTH;
            int sy = topPos + FILTER_Y + (index / FILTER_COLUMNS) * CELL_WIDTH;
            VanillaScreenKit.slot(graphics, sx, sy);
            // Fluid filters reuse the same slots and show each fluid as its bucket item.
            ItemStack item = kind == ArcaneChannelKind.FLUIDS
                    ? fluidBucketStack(filterFluid(index)) : filterItemStack(index);
            if (!item.isEmpty()) {
                graphics.item(item, sx, sy);
            }
            if (hovered == index) {
                graphics.fill(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
            }
        }
    }

    private void drawChannelBox(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = leftPos + SIDE_X;
        int y = topPos + CHANNEL_BOX_Y;
        VanillaScreenKit.groove(graphics, x, y, SIDE_WIDTH, CHANNEL_BOX_HEIGHT);
        boolean present = channelPresent();

        // The side "+" appears only when all five visible columns hold channels, because otherwise
        // the header's "+" on the first empty column is used.
        if (firstEmptyColumn() < 0 && canEdit()) {
            VanillaScreenKit.button(graphics, this.font, leftPos + ADD_X, y + 3,
                    CELL_WIDTH, CELL_WIDTH, Component.literal("+"), true,
                    free() && hover(mouseX, mouseY, ADD_X, CHANNEL_BOX_Y + 3,
                            CELL_WIDTH, CELL_WIDTH));
        }
        if (!present) {
            VanillaScreenKit.label(graphics, this.font, tr("no_channel"), x + 6, y + 8);
            return;
        }

        ArcaneChannelKind kind = selectedKind();
        // data(9) is the selected channel's active flag and data(12) its online flag.
        boolean active = menu.data(9) == 1;
        boolean online = menu.data(12) == 1;
        graphics.item(channelIcon(kind), x + 4, y + 4);
        VanillaScreenKit.label(graphics, this.font, tr("channel_number", menu.data(7)),
                x + CELL_WIDTH + 6, y + 4);
        // Status reads "paused" for an inactive channel; otherwise online or offline.
        Component state = Component.translatable(kind.translationKey())
                .copy().append(" · ").append(tr(!active ? "paused"
                        : online ? "channel_online" : "channel_offline"));
        graphics.text(this.font, fit(state, 100),
                x + CELL_WIDTH + 6, y + 13, 0xFF6F6F6F, false);
        VanillaScreenKit.checkbox(graphics, leftPos + ACTIVE_X, y + 2,
                active, free() && canEdit() && hover(mouseX, mouseY,
                        ACTIVE_X, CHANNEL_BOX_Y + 2, CELL_WIDTH + 2, CELL_WIDTH + 2));

        boolean deleteHovered = free() && canEdit()
                && hover(mouseX, mouseY, DELETE_X, CHANNEL_BOX_Y + 5, 14, 14);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, deleteHovered
                ? CROSS_HIGHLIGHTED : CROSS, leftPos + DELETE_X,
                y + 5, 14, 14);

        int settingY = topPos + SETTING_Y;
        // Item channels get a transfer mode button. Energy and fluid channels get a limit label, a
        // field frame and a unit; the text itself is the EditBox widget placed over the frame.
        if (kind == ArcaneChannelKind.ITEMS) {
            VanillaScreenKit.button(graphics, this.font, x + 4, settingY, TRANSFER_WIDTH,
                    CELL_HEIGHT + 4, tr("item_transfer_mode."
                            + selectedTransferMode().serializedName()),
                    canEdit(), free() && hover(mouseX, mouseY, SIDE_X + 4, SETTING_Y,
                            TRANSFER_WIDTH, CELL_HEIGHT + 4));
        } else {
            VanillaScreenKit.label(graphics, this.font, tr("limit_short"), x + 4, settingY + 6);
            VanillaScreenKit.textField(graphics, leftPos + LIMIT_X, settingY + 2,
                    LIMIT_WIDTH, canEdit());
            graphics.text(this.font, Component.literal(kind == ArcaneChannelKind.ENERGY ? "FE/t" : "mB/t"),
                    leftPos + LIMIT_X + LIMIT_WIDTH + 4, settingY + 6, 0xFF6F6F6F, false);
        }
        // Channel box arrows: previous only when data(2) is above 0, next only while page + 1 is
        // below data(3). channelBoxClick uses the same checks.
        int page = menu.data(2);
        int pages = menu.data(3);
        if (pages > 1) {
            if (page > 0) {
                VanillaScreenKit.pageArrow(graphics, leftPos + CHANNEL_PREV_X, settingY + 2,
                        false, free() && hover(mouseX, mouseY,
                                CHANNEL_PREV_X, SETTING_Y + 2, 12, 17));
            }
            if (page + 1 < pages) {
                VanillaScreenKit.pageArrow(graphics, leftPos + CHANNEL_NEXT_X, settingY + 2,
                        true, free() && hover(mouseX, mouseY,
                                CHANNEL_NEXT_X, SETTING_Y + 2, 12, 17));
            }
        }
    }

    private void drawConnectionBox(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = leftPos + SIDE_X;
        int y = topPos + CONNECTION_BOX_Y;
        VanillaScreenKit.groove(graphics, x, y, SIDE_WIDTH, CONNECTION_BOX_HEIGHT);
        // machinePresent() is false while navigation is pending, so the box falls back to the hint
        // until the page settles.
        if (!machinePresent()) {
            graphics.textWithWordWrap(this.font, tr("pick_cell"), x + 6, y + 8, SIDE_WIDTH - 12,
                    0xFF404040, false);
            return;
        }
        // data(25) holds the selected machine's endpoint type ordinal.
        ArcaneEndpointType type = endpointType(menu.data(25));
        graphics.item(endpointIcon(type), x + 4, y + 3);
        VanillaScreenKit.label(graphics, this.font,
                fit(Component.translatable(type.translationKey()), SIDE_WIDTH - 30), x + 24, y + 7);
        if (!channelPresent()) {
            return;
        }
        ArcaneChannelKind kind = selectedKind();
        // A selected machine that cannot join this channel kind gets a red notice instead of
        // controls.
        if (!selectedMachineSupports(kind)) {
            graphics.textWithWordWrap(this.font, tr("unsupported"), x + 6, y + 26,
                    SIDE_WIDTH - 12, 0xFFFF6060, false);
            return;
        }

        VanillaScreenKit.button(graphics, this.font, x + 4, topPos + MODE_Y, MODE_WIDTH, CELL_WIDTH + 4,
                connectionName(selectedConnection()), canEdit(),
                free() && hover(mouseX, mouseY, SIDE_X + 4, MODE_Y, MODE_WIDTH, CELL_WIDTH + 4));

        // The face button is hidden for the universal connector type.
        if (configurableFace()) {
            VanillaScreenKit.button(graphics, this.font, leftPos + FACE_X, topPos + MODE_Y,
                    MODE_WIDTH, CELL_WIDTH + 4, fit(faceName(), MODE_WIDTH - 8), canEdit(),
                    free() && hover(mouseX, mouseY, FACE_X, MODE_Y, MODE_WIDTH, CELL_WIDTH + 4));
        }
        // Priority appears only for modes that allow input. The arrows keep it within 0 to 9, the
        // same bounds connectionClick checks.
        if (selectedConnection().allowsInput()) {
            int priority = menu.data(10);
            VanillaScreenKit.label(graphics, this.font, tr("priority", priority),
                    x + 6, topPos + PRIORITY_Y + 5);
            if (canEdit() && priority > 0) {
                VanillaScreenKit.pageArrow(graphics, leftPos + PRIORITY_DOWN_X,
                        topPos + PRIORITY_Y, false,
                        free() && hover(mouseX, mouseY, PRIORITY_DOWN_X, PRIORITY_Y, 12, 17));
            }
            if (canEdit() && priority < 9) {
                VanillaScreenKit.pageArrow(graphics, leftPos + PRIORITY_UP_X,
                        topPos + PRIORITY_Y, true,
                        free() && hover(mouseX, mouseY, PRIORITY_UP_X, PRIORITY_Y, 12, 17));
            }
        }
    }

    private void drawCreationPopup(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VanillaScreenKit.panel(graphics, leftPos + POPUP_X, topPos + POPUP_Y,
                POPUP_WIDTH, POPUP_HEIGHT);
        VanillaScreenKit.label(graphics, this.font, tr("add_channel"),
                leftPos + POPUP_X + 8, topPos + POPUP_Y + 8);
        // Hover here is not gated by free(), since free() is false whenever the popup is open.
        boolean closeHovered = hover(mouseX, mouseY, POPUP_X + POPUP_WIDTH
                - 20, POPUP_Y + 6, 14, 14);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                closeHovered ? CROSS_HIGHLIGHTED : CROSS,
                leftPos + POPUP_X + POPUP_WIDTH - 20,
                topPos + POPUP_Y + 6, 14, 14);
        // One button per channel kind at POPUP_X + 18 + ordinal * 40, that is 44, 84 and 124
        // relative to the panel for ordinals 0 to 2.
        for (ArcaneChannelKind kind : ArcaneChannelKind.values()) {
            int x = popupButtonX(kind);
            VanillaScreenKit.iconButton(graphics, leftPos + x, topPos + POPUP_Y + 28,
                    30, 26, channelIcon(kind), canEdit(), hover(mouseX, mouseY, x, POPUP_Y + 28, 30, 26));
        }
    }

    private void drawRelays(GuiGraphicsExtractor graphics) {
        VanillaScreenKit.label(graphics, this.font, tr("relay_slots"), leftPos + RELAY_BAR_X, topPos + 24);
        // 3 by 3 grid of relay slots, 62 px apart horizontally and 36 px vertically. Index 4 sits
        // at (74, 82).
        for (int index = 0; index < 9; index++) {
            int x = 12 + (index % 3) * 62;
            int y = 46 + (index / 3) * 36;
            VanillaScreenKit.slot(graphics, leftPos + x, topPos + y);
            ArcaneRangeLinkState state = menu.linkState(index);
            VanillaScreenKit.label(graphics, this.font, tr("scope_relay", index + 1), leftPos + x + 20, topPos + y + 1);
            graphics.text(this.font, fit(tr("link_state." + state.name().toLowerCase(Locale.ROOT)), 40),
                    leftPos + x + 20, topPos + y + 10, linkStateColor(state), false);
        }
        graphics.text(this.font, tr("no_chunk_loading"), leftPos + 12, topPos + 160, 0xFF6F6F6F, false);
        VanillaScreenKit.label(graphics, this.font, tr("relay_energy"), leftPos + 12, topPos + RELAY_BAR_Y - 11);
        // Fill ratio data(180) / data(181), with the divisor kept at least 1 so a zero capacity
        // draws empty instead of dividing by zero.
        VanillaScreenKit.energyBar(graphics, leftPos + 12, topPos + RELAY_BAR_Y, RELAY_BAR_WIDTH,
                (double) menu.data(180)
                        / Math.max(1, menu.data(181)));
        graphics.text(this.font, tr("relay_recharge", menu.data(182)),
                leftPos + 12, topPos + RELAY_BAR_Y + 10, 0xFF6F6F6F, false);
        graphics.text(this.font, tr("relay_consumption", menu.data(183)),
                leftPos + 12, topPos + RELAY_BAR_Y + 20, 0xFF6F6F6F, false);
        graphics.textWithWordWrap(this.font, tr("relay_page_hint"),
                leftPos + SIDE_X + 4, topPos + 22, SIDE_WIDTH - 8, 0xFF6F6F6F, false);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Slot tooltips from the super class are suppressed while the popup covers the board.
        if (free()) {
            super.extractTooltip(graphics, mouseX, mouseY);
        }
        // With the popup open, only its kind buttons and close cross have tooltips. The method
        // returns so nothing under the popup gets one.
        if (channelCreationOpen && networkPage()) {
            for (ArcaneChannelKind kind : ArcaneChannelKind.values()) {
                if (hover(mouseX, mouseY, popupButtonX(kind), POPUP_Y + 28, 30, 26)) {
                    tooltip(graphics, Component.translatable(kind.translationKey()), mouseX, mouseY);
                    return;
                }
            }
            if (hover(mouseX, mouseY, POPUP_X + POPUP_WIDTH - 20,
                    POPUP_Y + 6, 14, 14)) {
                tooltip(graphics, tr("cancel"), mouseX, mouseY);
            }
            return;
        }
        if (VanillaScreenKit.insideTopTab(mouseX, mouseY, leftPos + NETWORK_TAB_X, topPos)) {
            tooltip(graphics, tr("tab.network"), mouseX, mouseY);
            return;
        }
        if (VanillaScreenKit.insideTopTab(mouseX, mouseY, leftPos + RELAY_TAB_X, topPos)) {
            tooltip(graphics, tr("tab.relays"), mouseX, mouseY);
            return;
        }
        // Scope 0 is the local scope. Scope n is labelled as relay n and shows the link state of
        // relay slot n - 1.
        int scope = scopeAt(mouseX, mouseY);
        if (scope >= 0) {
            tooltip(graphics, scope == 0
                    ? tr("scope_local")
                    : tr("scope_relay", scope).append(" · ").append(linkStateText(menu.linkState(scope - 1))),
                    mouseX, mouseY);
            return;
        }
        if (!networkPage()) {
            relayTooltips(graphics, mouseX, mouseY);
            return;
        }
        if (hover(mouseX, mouseY, SCAN_X, SCAN_Y, CELL_WIDTH, CELL_WIDTH)) {
            tooltip(graphics, tr("refresh"), mouseX, mouseY);
            return;
        }
        int column = headerColumnAt(mouseX, mouseY);
        if (column >= 0) {
            int base = channelBase(column);
            // Empty header columns always show the add tooltip, even where no "+" is drawn.
            tooltip(graphics, menu.data(base) == 0 ? tr("add_channel_tooltip")
                    : tr("channel_label", menu.data(base + 1), Component.translatable(
                            channelKind(menu.data(base + 2)).translationKey())), mouseX, mouseY);
            return;
        }
        int[] cell = cellAt(mouseX, mouseY);
        if (cell != null) {
            int machine = machineBase(cell[0]);
            int channel = channelBase(cell[1]);
            tooltip(graphics, tr("cell_tooltip", Component.translatable(
                            endpointType(menu.data(machine + 4)).translationKey()),
                    tr("channel_number", menu.data(channel + 1)),
                    connectionName(gridMode(cell[0], cell[1]))), mouseX, mouseY);
            return;
        }
        int row = nameRowAt(mouseX, mouseY);
        // Machine row fields: base + 1 to + 3 are coordinates, + 4 the type, + 6 online, + 7 the
        // connection mode, + 8 the flag highlightMachine requires, which adds the locate hint.
        if (row >= 0 && menu.data(machineBase(row)) != 0 && !machineNavigationPending()) {
            int base = machineBase(row);
            MutableComponent text = tr("machine_tooltip",
                    Component.translatable(endpointType(menu.data(base + 4)).translationKey()),
                    tr(menu.data(base + 6) == 1 ? "status.online" : "status.offline"),
                    connectionName(MachineConnectionMode.byOrdinal(menu.data(base + 7))),
                    menu.data(base + 1), menu.data(base + 2), menu.data(base + 3));
            if (menu.data(base + 8) == 1) {
                text.append(" · ").append(tr("locate_hint"));
            }
            tooltip(graphics, text, mouseX, mouseY);
            return;
        }
        if (hover(mouseX, mouseY, CHANNEL_SCROLLER_X, CHANNEL_SCROLLER_Y,
                CHANNEL_SCROLLER_WIDTH, CHANNEL_SCROLLER_HEIGHT)) {
            tooltip(graphics, tr("channel_pages", channelPage() + 1, channelPages()), mouseX, mouseY);
            return;
        }
        if (hover(mouseX, mouseY, SCROLLER_X, ROWS_Y - 1, 8, GRID_HEIGHT - HEADER_HEIGHT - 1)) {
            // Machine page shown 1-based from data(0); it ignores any pending target.
            tooltip(graphics, Component.literal(menu.data(0) + 1 + "/" + machinePages()), mouseX, mouseY);
            return;
        }
        if (firstEmptyColumn() < 0 && canEdit()
                && hover(mouseX, mouseY, ADD_X, CHANNEL_BOX_Y + 3, CELL_WIDTH, CELL_WIDTH)) {
            tooltip(graphics, tr("add_channel_tooltip"), mouseX, mouseY);
            return;
        }

        if (channelPresent()) {
            channelTooltips(graphics, mouseX, mouseY);
        }
    }

    /**
     * The checks run in the order the controls are laid out, and the first control under the
     * pointer wins.
     */
    private void channelTooltips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ArcaneChannelKind kind = selectedKind();
        if (hover(mouseX, mouseY, ACTIVE_X, CHANNEL_BOX_Y + 2, CELL_WIDTH + 2, CELL_WIDTH + 2)) {
            tooltip(graphics, tr(menu.data(9) == 1
                    ? "pause_channel_tooltip" : "resume_channel_tooltip"), mouseX, mouseY);
        } else if (hover(mouseX, mouseY, DELETE_X, CHANNEL_BOX_Y + 5, 14, 14)) {
            tooltip(graphics, tr("delete_channel_tooltip"), mouseX, mouseY);
        } else if (kind == ArcaneChannelKind.ITEMS
                && hover(mouseX, mouseY, SIDE_X + 4, SETTING_Y, TRANSFER_WIDTH, CELL_HEIGHT + 4)) {
            tooltip(graphics, tr("item_transfer_mode_tooltip"), mouseX, mouseY);
        } else if (kind != ArcaneChannelKind.ITEMS
                && hover(mouseX, mouseY, SIDE_X + 4, SETTING_Y, 132, CELL_HEIGHT + 4)) {
            tooltip(graphics, kind == ArcaneChannelKind.ENERGY
                            ? tr("energy_limit_tooltip")
                            : tr("fluid_limit_tooltip", menu.data(159)),
                    mouseX, mouseY);
        } else if (machinePresent() && hover(mouseX, mouseY, SIDE_X + 4,
                CONNECTION_BOX_Y + 3, SIDE_WIDTH - 8, 16)) {
            tooltip(graphics, tr("machine_tooltip", Component.translatable(
                            endpointType(menu.data(25)).translationKey()),
                    tr(menu.data(24) == 1 ? "status.online" : "status.offline"),
                    connectionName(selectedConnection()), menu.data(27), menu.data(28), menu.data(29)),
                    mouseX, mouseY);
        } else if (selectedMachineSupports(kind)) {
            connectionTooltips(graphics, kind, mouseX, mouseY);
        }
    }

    private void connectionTooltips(GuiGraphicsExtractor graphics,
                                    ArcaneChannelKind kind, int mouseX, int mouseY) {
        if (hover(mouseX, mouseY, SIDE_X + 4, MODE_Y, MODE_WIDTH, CELL_WIDTH + 4)) {
            tooltip(graphics, tr("connection_mode_tooltip"), mouseX, mouseY);
        } else if (configurableFace() && hover(mouseX, mouseY, FACE_X, MODE_Y,
                MODE_WIDTH, CELL_WIDTH + 4)) {
            tooltip(graphics, tr("connection_face", faceName()).append(" · ")
                            .append(tr("connection_face_tooltip")),
                    mouseX, mouseY);
        } else if (selectedConnection().allowsInput()
                && hover(mouseX, mouseY, SIDE_X + 4, PRIORITY_Y, SIDE_WIDTH - 8, 17)) {
            tooltip(graphics, tr("priority_tooltip"), mouseX, mouseY);
        } else if (kind != ArcaneChannelKind.ENERGY) {
            if (hover(mouseX, mouseY, FILTER_MODE_X, BELOW_Y - 2, CELL_WIDTH, CELL_WIDTH)) {
                tooltip(graphics, tr("filter_mode_short." + selectedFilterMode().serializedName())
                                .append(" · ").append(tr(kind == ArcaneChannelKind.FLUIDS
                                        ? "fluid_filter_mode_tooltip" : "filter_mode_tooltip")),
                        mouseX, mouseY);
                return;
            }
            int index = filterSlotAt(mouseX, mouseY);
            if (index < 0) {
                return;
            }
            boolean fluid = kind == ArcaneChannelKind.FLUIDS;
            // name stays null for an empty slot, which picks the empty-slot message below.
            Component name = fluid
                    ? (filterFluid(index) == Fluids.EMPTY ? null
                    : FluidResource.of(filterFluid(index)).getHoverName())
                    : (filterItemStack(index).isEmpty() ? null : filterItemStack(index).getHoverName());
            tooltip(graphics, name == null
                            ? tr(fluid ? "fluid_filter_slot_empty_tooltip"
                            : "filter_slot_empty_tooltip")
                            : tr(fluid ? "fluid_filter_slot_filled_tooltip"
                            : "filter_slot_filled_tooltip", name), mouseX, mouseY);
        }
    }

    private void relayTooltips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int link = relayLinkAt(mouseX, mouseY);
        if (link >= 0) {
            ArcaneRangeLinkState state = menu.linkState(link);
            // For NO_ENERGY and LOADED_PAID, the battery tooltip gets the link's stored energy and
            // the constant 32000 as extra arguments; other states show just the state text.
            tooltip(graphics, state == ArcaneRangeLinkState.NO_ENERGY
                            || state == ArcaneRangeLinkState.LOADED_PAID
                            ? Component.translatable(
                            "screen.arcane_realms_industrialized.arcane_range_link.battery_tooltip",
                            linkStateText(state), menu.linkEnergy(link),
                            32000)
                            : linkStateText(state), mouseX, mouseY);
        } else if (hover(mouseX, mouseY, 12, RELAY_BAR_Y - 2,
                RELAY_BAR_WIDTH, 9)) {
            tooltip(graphics, tr("relay_batteries_tooltip", menu.data(180), menu.data(181),
                    menu.data(182), menu.data(183)), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Without a game mode no button id can be sent, so the click goes straight to the default
        // handling.
        if (minecraft == null || minecraft.gameMode == null) {
            return super.mouseClicked(event, doubleClick);
        }
        // Only the left button is handled. Other buttons are swallowed, along with their release,
        // while the popup is open.
        if (event.button() != 0) {
            consumeMouseRelease = networkPage() && channelCreationOpen;
            return consumeMouseRelease || super.mouseClicked(event, doubleClick);
        }
        // Presumes the press is handled here; paths that defer to super reset this flag first.
        consumeMouseRelease = true;
        double x = event.x();
        double y = event.y();
        if (VanillaScreenKit.insideTopTab(x, y, leftPos + NETWORK_TAB_X, topPos)) {
            // 90 and 91 are both the page ids sent and the values configurationPage() reports;
            // networkPage() tests for 90.
            selectPage(90);
            return true;
        }
        if (VanillaScreenKit.insideTopTab(x, y, leftPos + RELAY_TAB_X, topPos)) {
            selectPage(91);
            return true;
        }
        int scope = scopeAt(x, y);
        // A scope click first switches to the network page. Clicking the current scope with
        // nothing pending stops there. Otherwise machine paging is reset, the new scope is
        // awaited, and 300 + scope is sent, so scope 3 sends 303.
        if (scope >= 0) {
            selectPage(90);
            if (scope == menu.selectedScope() && !machineNavigationPending()) {
                return true;
            }
            resetMachineScroll();
            scopeAwaiting = scope == menu.selectedScope() ? -1 : scope;
            navigationSentAt = System.currentTimeMillis();
            send(300 + scope);
            return true;
        }
        // On the relay page, only the tabs above are handled here; relay slots use the default
        // slot handling.
        if (!networkPage()) {
            consumeMouseRelease = false;
            return super.mouseClicked(event, doubleClick);
        }
        // The open popup takes every left click.
        if (channelCreationOpen) {
            return creationClick(x, y);
        }
        // The limit field is handed the click through super so the EditBox can handle it. Focus
        // follows only when editing is allowed.
        if (channelPresent() && selectedKind() != ArcaneChannelKind.ITEMS
                && hover(x, y, LIMIT_X, SETTING_Y + 2, LIMIT_WIDTH, CELL_HEIGHT)) {
            EditBox field = selectedKind() == ArcaneChannelKind.ENERGY
                    ? energyLimitField : fluidLimitField;
            super.mouseClicked(event, doubleClick);
            if (canEdit()) {
                setFocused(field);
                field.setFocused(true);
            }
            return true;
        }
        // Any other left click drops focus from both limit fields.
        defocusLimits();
        // The scan button resets machine paging and sends id 1.
        if (hover(x, y, SCAN_X, SCAN_Y, CELL_WIDTH, CELL_WIDTH)) {
            resetMachineScroll();
            send(1);
            return true;
        }
        // Short-circuit order: board, then channel box, then connection box; the first that claims
        // the click ends it.
        if (boardClick(x, y, doubleClick) || channelBoxClick(x, y) || connectionClick(x, y)) {
            return true;
        }
        consumeMouseRelease = false;
        return super.mouseClicked(event, doubleClick);
    }

    private boolean boardClick(double x, double y, boolean doubleClick) {
        int column = headerColumnAt(x, y);
        if (column >= 0) {
            // A filled column sends 40 + column, so column 2 sends 42. The first empty column
            // opens the popup. Any header hit returns true even if nothing happens.
            if (menu.data(channelBase(column)) != 0) {
                send(40 + column);
            } else if (column == firstEmptyColumn() && canEdit()) {
                channelCreationOpen = true;
                VanillaScreenKit.click();
            }
            return true;
        }

        int[] cell = cellAt(x, y);
        if (cell != null) {
            // Cell ids run 500 to 539; row 3, column 4 sends 500 + 15 + 4 = 519.
            send(500 + cell[0] * COLUMNS + cell[1]);
            return true;
        }

        int row = nameRowAt(x, y);
        if (row >= 0) {
            // Single clicks send 10 + row. A double click on a locatable machine highlights it and
            // closes the screen; the first click of that pair has already sent 10 + row.
            if (!machineNavigationPending() && menu.data(machineBase(row)) != 0) {
                if (doubleClick && highlightMachine(row)) {
                    onClose();
                } else {
                    send(10 + row);
                }
            }
            return true;
        }
        if (hover(x, y, CHANNEL_SCROLLER_X, CHANNEL_SCROLLER_Y,
                CHANNEL_SCROLLER_WIDTH, CHANNEL_SCROLLER_HEIGHT)) {
            if (channelPages() > 1) {
                // The 27 px knob travels 100 - 2 - 27 = 71 px. With 3 pages on page 1 it starts 1
                // + 35.5 px into the track.
                double knobX = leftPos + CHANNEL_SCROLLER_X + 1
                        + (double) (CHANNEL_SCROLLER_WIDTH - 2 - 27) * channelPage()
                        / (channelPages() - 1);
                scrollerGrab = x >= knobX && x < knobX + 27 ? x - knobX : 13.5D;
                draggingChannels = true;
                dragChannelScroll(x);
            }
            return true;
        }
        if (hover(x, y, SCROLLER_X, ROWS_Y - 1, 8, GRID_HEIGHT - HEADER_HEIGHT - 1)
                && machinePages() > 1) {
            draggingMachines = true;
            int page = machinePageTarget < 0 ? menu.data(0) : machinePageTarget;
            // Vertical travel is 166 - 28 - 1 - 2 - 27 = 108 px. The knob position uses the
            // pending target page so a drag continues from where it is drawn.
            double knobY = topPos + ROWS_Y + (double) (
                    GRID_HEIGHT - HEADER_HEIGHT - 1 - 2 - 27) * page / (machinePages() - 1);
            scrollerGrab = y >= knobY && y < knobY + 27 ? y - knobY : 13.5D;
            dragMachineScroll(y);
            return true;
        }
        return false;
    }

    private boolean channelBoxClick(double x, double y) {
        // The side "+" shares the header's rule: only when every visible column is filled and
        // editing is allowed.
        if (firstEmptyColumn() < 0 && canEdit()
                && hover(x, y, ADD_X, CHANNEL_BOX_Y + 3, CELL_WIDTH, CELL_WIDTH)) {
            channelCreationOpen = true;
            VanillaScreenKit.click();
            return true;
        }
        if (!channelPresent()) {
            return false;
        }
        int page = menu.data(2);
        int pages = menu.data(3);
        // Channel page arrows send 30 and 31 and work on read-only networks too; everything after
        // the canEdit check does not.
        if (page > 0 && hover(x, y, CHANNEL_PREV_X, SETTING_Y + 2, 12, 17)) {
            send(30);
            return true;
        }
        if (page + 1 < pages
                && hover(x, y, CHANNEL_NEXT_X, SETTING_Y + 2, 12, 17)) {
            send(31);
            return true;
        }
        if (!canEdit()) {
            return false;
        }
        // Editable channel controls: 53 toggles active, 52 deletes, 59 cycles the item transfer
        // mode.
        if (hover(x, y, ACTIVE_X, CHANNEL_BOX_Y + 2, CELL_WIDTH + 2, CELL_WIDTH + 2)) {
            send(53);
            return true;
        }
        if (hover(x, y, DELETE_X, CHANNEL_BOX_Y + 5, 14, 14)) {
            send(52);
            return true;
        }
        if (selectedKind() == ArcaneChannelKind.ITEMS
                && hover(x, y, SIDE_X + 4, SETTING_Y, TRANSFER_WIDTH, CELL_HEIGHT + 4)) {
            send(59);
            return true;
        }
        return false;
    }

    private boolean connectionClick(double x, double y) {
        if (!channelPresent() || !canEdit()) {
            return false;
        }
        ArcaneChannelKind kind = selectedKind();
        if (!selectedMachineSupports(kind)) {
            return false;
        }
        // Connection controls: 21 cycles the mode and 22 the face. 55 and 56 step the priority
        // within the same 0 to 9 bounds the arrows are drawn for.
        if (hover(x, y, SIDE_X + 4, MODE_Y, MODE_WIDTH, CELL_WIDTH + 4)) {
            send(21);
            return true;
        }
        if (configurableFace() && hover(x, y, FACE_X, MODE_Y,
                MODE_WIDTH, CELL_WIDTH + 4)) {
            send(22);
            return true;
        }
        if (selectedConnection().allowsInput()) {
            int priority = menu.data(10);
            if (priority > 0 && hover(x, y, PRIORITY_DOWN_X, PRIORITY_Y, 12, 17)) {
                send(55);
                return true;
            }
            if (priority < 9
                    && hover(x, y, PRIORITY_UP_X, PRIORITY_Y, 12, 17)) {
                send(56);
                return true;
            }
        }
        // Energy channels have no filter controls, so nothing below applies.
        if (kind == ArcaneChannelKind.ENERGY) return false;
        if (hover(x, y, FILTER_MODE_X, BELOW_Y - 2, CELL_WIDTH, CELL_WIDTH)) {
            send(54);
            return true;
        }
        // Filter slots 0 to 17 send 60 to 77; the filter mode button sends 54.
        int slot = filterSlotAt(x, y);
        if (slot >= 0) {
            send(60 + slot);
            return true;
        }
        return false;
    }

    private boolean creationClick(double x, double y) {
        for (ArcaneChannelKind kind : ArcaneChannelKind.values()) {
            if (canEdit() && hover(x, y, popupButtonX(kind), POPUP_Y + 28, 30, 26)) {
                // Creation ids per kind: 50 energy, 51 items, 78 fluids. The popup closes right
                // after sending.
                send(switch (kind) {
                    case ENERGY -> 50;
                    case ITEMS -> 51;
                    case FLUIDS -> 78;
                });
                channelCreationOpen = false;
                return true;
            }
        }
        // The popup closes on its cross or on any click outside it. The method always returns
        // true, so nothing behind the popup receives the click.
        if (hover(x, y, POPUP_X + POPUP_WIDTH - 20,
                POPUP_Y + 6, 14, 14)
                || !hover(x, y, POPUP_X, POPUP_Y, POPUP_WIDTH, POPUP_HEIGHT)) {
            channelCreationOpen = false;
            VanillaScreenKit.click();
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (networkPage() && free() && scrollY != 0.0D) {
            // The wheel over the header strip pages channels; a positive scrollY (wheel up) moves
            // to the previous page.
            if (hover(x, y, GRID_X, GRID_Y, GRID_WIDTH, HEADER_HEIGHT)) {
                requestChannelPage(channelPage() - (int) Math.signum(scrollY));
                return true;
            }
            if (hover(x, y, GRID_X, ROWS_Y, GRID_WIDTH, GRID_HEIGHT - HEADER_HEIGHT - 2)) {
                // Machine scrolling is ignored while a scope switch is awaited, though the event
                // is still consumed. Each notch counts from the pending target, so fast notches
                // add up.
                if (scopeAwaiting < 0) {
                    requestMachinePage((machinePageTarget < 0 ? menu.data(0) : machinePageTarget)
                            - (int) Math.signum(scrollY));
                }
                return true;
            }
        }
        // The open popup also swallows wheel events.
        return networkPage() && channelCreationOpen
                || super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags move the knob only for the left button and only after boardClick started a drag.
        if (this.draggingMachines && event.button() == 0) {
            dragMachineScroll(event.y());
            return true;
        }
        if (this.draggingChannels && event.button() == 0) {
            dragChannelScroll(event.x());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The release is swallowed if the press was handled here or a scroller drag ends. All drag
        // and consume flags are cleared in one place.
        if (this.consumeMouseRelease
                || ((this.draggingMachines || this.draggingChannels) && event.button() == 0)) {
            this.consumeMouseRelease = false;
            this.draggingMachines = false;
            this.draggingChannels = false;
            setDragging(false);
            return true;
        }
        return super.mouseReleased(event);
    }

    private void dragChannelScroll(double mouseX) {
        // Maps the pointer to 0 to 1 over the 71 px travel. With 5 pages and 36.5 px of travel,
        // 0.514 * 4 rounds to page 2.
        double value = (mouseX - leftPos - CHANNEL_SCROLLER_X - 1 - scrollerGrab)
                / (CHANNEL_SCROLLER_WIDTH - 2 - 27);
        requestChannelPage((int) Math.round(Mth.clamp(value, 0.0D, 1.0D) * (channelPages() - 1)));
    }

    private void requestChannelPage(int page) {
        // Capped at 100 pages so the id 400 + target stays within 400 to 499, below the 500 cell
        // ids.
        int target = Mth.clamp(page, 0, Math.min(channelPages(), 100) - 1);
        // Repeated requests for the page already shown, pending ones included, send nothing; a
        // drag sends only when the page changes.
        if (target == channelPage()) {
            return;
        }
        channelPageTarget = target;
        channelPageSentAt = System.currentTimeMillis();
        // Sent directly instead of through send() so dragging makes no click sounds.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 400 + target);
    }

    private int channelPage() {
        int current = menu.data(2);
        // The optimistic target is dropped once data(2) confirms it or after one second without
        // confirmation, and the server's page then shows again.
        if (channelPageTarget >= 0
                && (current == channelPageTarget
                || System.currentTimeMillis() - channelPageSentAt > 1_000L)) {
            channelPageTarget = -1;
        }
        return channelPageTarget >= 0 ? channelPageTarget : current;
    }

    private int channelPages() {
        return Math.max(1, menu.data(3));
    }

    private void dragMachineScroll(double mouseY) {
        // Same mapping as the channel scroller, over the 108 px vertical travel.
        double value = (mouseY - topPos - ROWS_Y - scrollerGrab) / (GRID_HEIGHT - HEADER_HEIGHT - 1 - 2 - 27);
        requestMachinePage((int) Math.round(Mth.clamp(value, 0.0D, 1.0D) * (machinePages() - 1)));
    }

    private void requestMachinePage(int page) {
        // Only the goal is recorded here; advanceMachineScroll sends at most one step at a time.
        machinePageTarget = Mth.clamp(page, 0, machinePages() - 1);
        advanceMachineScroll();
    }

    /** Steps one machine page at a time towards the target, waiting for each server update. */
    private void advanceMachineScroll() {
        long now = System.currentTimeMillis();
        // A pending scope switch blocks paging until menu.selectedScope() matches it or three
        // seconds pass.
        if (scopeAwaiting >= 0) {
            if (menu.selectedScope() != scopeAwaiting && now - navigationSentAt <= 3_000L) {
                return;
            }
            scopeAwaiting = -1;
        }
        int current = menu.data(0);
        // While a step is unconfirmed nothing more is sent. After three seconds without the
        // awaited page, all paging state is reset.
        if (machinePageAwaiting >= 0) {
            if (current != machinePageAwaiting) {
                if (now - navigationSentAt > 3_000L) {
                    resetMachineScroll();
                }
                return;
            }
            machinePageAwaiting = -1;
        }
        if (machinePageTarget < 0) {
            return;
        }
        // Clamped again because the page count may have shrunk since the target was set.
        machinePageTarget = Mth.clamp(machinePageTarget, 0, machinePages() - 1);
        if (current == machinePageTarget) {
            machinePageTarget = -1;
            return;
        }
        // Sends 3 for the next page or 2 for the previous. From page 1 toward target 4 it sends 3
        // and awaits 2, then 3, then 4, after which the target clears.
        int direction = Integer.signum(machinePageTarget - current);
        machinePageAwaiting = current + direction;
        navigationSentAt = now;
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                direction > 0 ? 3 : 2);
    }

    private boolean machineNavigationPending() {
        // True from a scope or page request until it settles; rows, cells and machine selection
        // stay hidden until then.
        return scopeAwaiting >= 0 || machinePageAwaiting >= 0 || machinePageTarget >= 0;
    }

    private void resetMachineScroll() {
        machinePageTarget = -1;
        machinePageAwaiting = -1;
        scopeAwaiting = -1;
        draggingMachines = false;
    }

    private void syncEnergyLimitField() {
        syncLimitField(energyLimitField, ArcaneChannelKind.ENERGY, 30, true);
    }

    private void syncFluidLimitField() {
        syncLimitField(fluidLimitField, ArcaneChannelKind.FLUIDS, 158, false);
    }

    private void syncLimitField(EditBox field, ArcaneChannelKind kind,
                                int dataIndex, boolean energy) {
        // A field is shown only for a selected channel of its kind on the network page with no
        // popup; a hidden field also loses focus.
        boolean visible = channelPresent()
                && selectedKind() == kind && networkPage() && !channelCreationOpen;
        field.setVisible(visible);
        if (!visible) {
            field.setFocused(false);
            return;
        }
        field.setEditable(canEdit());
        int channelId = menu.data(7);
        int lastId = energy ? energyLimitChannelId : fluidLimitChannelId;
        // The text is reloaded only when the selected channel changes or the field is unfocused,
        // so incoming data never overwrites what the user is typing.
        if (channelId != lastId || !field.isFocused()) {
            if (channelId != lastId) {
                field.setFocused(false);
            }
            String expected = Integer.toString(menu.data(dataIndex));
            // setValue fires the responder, so the matching guard flag is raised to stop the
            // written value being sent back as an edit.
            if (!expected.equals(field.getValue())) {
                if (energy) {
                    syncingEnergyLimitField = true;
                } else {
                    syncingFluidLimitField = true;
                }
                try {
                    field.setValue(expected);
                } finally {
                    // Both flags are cleared in finally, so a failing setValue cannot leave edits
                    // silenced.
                    syncingEnergyLimitField = false;
                    syncingFluidLimitField = false;
                }
            }
        }
        // Remembers the channel shown so the next sync can tell whether the selection changed.
        if (energy) {
            energyLimitChannelId = channelId;
        } else {
            fluidLimitChannelId = channelId;
        }
    }

    private boolean validEnergyLimitText(String value) {
        return validLimit(value, 6, 1, 100000);
    }

    private boolean validFluidLimitText(String value) {
        return validLimit(value, 5, 1, 64000);
    }

    private static boolean validLimit(String value, int length, int min, int max) {
        // Empty text is allowed so the field can be cleared before typing; limitChanged ignores
        // it.
        if (value.isEmpty()) {
            return true;
        }
        // The digit and length checks keep parseInt from failing or overflowing. The range check
        // then rejects, for example, "0" (below min 1) or "100001" for energy.
        if (value.length() > length
                || value.chars().anyMatch(character -> character < '0' || character > '9')) {
            return false;
        }
        try {
            int limit = Integer.parseInt(value);
            return limit >= min && limit <= max;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private void energyLimitChanged(String value) {
        if (syncingEnergyLimitField) {
            return;
        }
        // Energy limits go out as 1000 + limit, that is 1001 to 101000. Fluid limits use 200000 +
        // limit, 200001 to 264000, so the two ranges never overlap.
        limitChanged(value, ArcaneChannelKind.ENERGY, 30, 1000);
    }

    private void fluidLimitChanged(String value) {
        if (syncingFluidLimitField) {
            return;
        }
        limitChanged(value, ArcaneChannelKind.FLUIDS, 158, 200000);
    }

    private void limitChanged(String value, ArcaneChannelKind kind,
                              int dataIndex, int setBase) {
        if (value.isEmpty() || !canEdit()
                || !channelPresent() || selectedKind() != kind) {
            return;
        }
        // The field's filter only accepts digits within range, so parsing cannot fail here.
        int limit = Integer.parseInt(value);
        if (limit != menu.data(dataIndex)) {
            // Sent on every accepted keystroke that differs from the data. Typing "250" for energy
            // sends 1002, 1025 and 1250.
            send(setBase + limit);
        }
    }

    private void defocusLimits() {
        energyLimitField.setFocused(false);
        fluidLimitField.setFocused(false);
        setFocused(null);
    }

    private void send(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        // Limit updates (ids from 1000 up) are sent without a click sound.
        if (id < 1000) {
            VanillaScreenKit.click();
        }
    }

    private void selectPage(int page) {
        // Switching pages clears the popup, drags, hovered slot and field focus. The menu's page
        // changes on the client at once, before the id is sent.
        channelCreationOpen = false;
        draggingMachines = false;
        draggingChannels = false;
        this.hoveredSlot = null;
        defocusLimits();
        menu.setClientConfigurationPage(page);
        send(page);
    }

    private boolean highlightMachine(int row) {
        int base = machineBase(row);
        // Highlighting needs a settled page, a filled row and the row's base + 8 flag; it returns
        // false otherwise so the caller falls back to a plain select.
        if (machineNavigationPending() || menu.data(base) == 0 || menu.data(base + 8) == 0 || minecraft == null) {
            return false;
        }
        MachineHighlightManager.highlight(minecraft,
                new BlockPos(menu.data(base + 1), menu.data(base + 2), menu.data(base + 3)));
        return true;
    }

    private boolean selectedMachineRow(int base) {
        // A row is selected when a machine is selected (data(22)) and its coordinates equal the
        // selected ones in data(27) to data(29).
        return menu.data(22) == 1
                && menu.data(base + 1) == menu.data(27)
                && menu.data(base + 2) == menu.data(28)
                && menu.data(base + 3) == menu.data(29);
    }

    private int selectedColumn() {
        if (!channelPresent()) {
            return -1;
        }
        // data(5) is an absolute channel index and data(2) the channel page. Index 7 on page 1
        // gives column 2; a channel on another page gives -1.
        int column = menu.data(5) - menu.data(2) * COLUMNS;
        return column >= 0 && column < COLUMNS ? column : -1;
    }

    private int firstEmptyColumn() {
        for (int column = 0; column < COLUMNS; column++) {
            if (menu.data(channelBase(column)) == 0) {
                return column;
            }
        }
        return -1;
    }

    private MachineConnectionMode gridMode(int row, int column) {
        // Modes occupy data(184) to data(223), one per visible cell; row 2, column 1 reads 184 +
        // 11 = 195.
        int value = menu.data(184 + row * COLUMNS + column);
        return value < 0 ? MachineConnectionMode.DISABLED
                : MachineConnectionMode.byOrdinal(value);
    }

    private int headerColumnAt(double x, double y) {
        for (int column = 0; column < COLUMNS; column++) {
            if (hover(x, y, columnX(column), CHANNEL_BOX_Y + 1, CELL_WIDTH, CELL_WIDTH)) {
                return column;
            }
        }
        return -1;
    }

    private int[] cellAt(double x, double y) {
        // No cell is hit while navigation is pending, matching the board that draws no cells then.
        if (machineNavigationPending()) {
            return null;
        }
        for (int row = 0; row < ROWS; row++) {
            int base = machineBase(row);
            if (menu.data(base) == 0) {
                continue;
            }
            for (int column = 0; column < COLUMNS; column++) {
                int channel = channelBase(column);
                if (menu.data(channel) == 0 || !channelKind(menu.data(channel + 2))
                        .supports(endpointType(menu.data(base + 4)))) {
                    continue;
                }
                if (hover(x, y, columnX(column), ROWS_Y + row * ROW_HEIGHT + 1,
                        CELL_WIDTH, CELL_HEIGHT)) {
                    return new int[]{row, column};
                }
            }
        }
        return null;
    }

    private int nameRowAt(double x, double y) {
        // The name hit area covers icon and name, 108 px wide and 136 px (eight rows) tall. A
        // pointer 40 px below ROWS_Y gives row 40 / 17 = 2.
        if (!hover(x, y, GRID_X + 1, ROWS_Y, NAME_WIDTH + CELL_WIDTH + 2, GRID_HEIGHT - HEADER_HEIGHT - 2)) {
            return -1;
        }
        return (int) (y - topPos - ROWS_Y) / ROW_HEIGHT;
    }

    private int scopeAt(double x, double y) {
        // Uses the same two-scope minimum and bit mask as drawTabs, so hits match the tabs drawn.
        int mask = menu.data(161);
        if (Integer.bitCount(mask) < 2) {
            return -1;
        }
        for (int scope = 0; scope <= 9; scope++) {
            if ((mask & 1 << scope) != 0
                    && VanillaScreenKit.insideTopTab(x, y,
                    leftPos + scopeTabX(scope), topPos)) return scope;
        }
        return -1;
    }

    private int relayLinkAt(double x, double y) {
        for (int index = 0; index < 9; index++) {
            // Each 60 by 20 box starts one pixel before a relay slot and spans its two label
            // lines.
            int lx = 12 + (index % 3) * 62 - 1;
            int ly = 46 + (index / 3) * 36 - 1;
            if (hover(x, y, lx, ly, 60, 20)) return index;
        }
        return -1;
    }

    private int filterSlotAt(double x, double y) {
        // With no channel the kind counts as energy, which has no filter, so no slot is returned.
        ArcaneChannelKind kind = channelPresent() ? selectedKind() : ArcaneChannelKind.ENERGY;
        if (kind == ArcaneChannelKind.ENERGY || !selectedMachineSupports(kind)) {
            return -1;
        }
        // Two rows of nine 18 px slots, starting one pixel before the first slot. A point 40 px
        // right and 20 px down in this area is row 1, column 2, slot 11.
        if (!hover(x, y, FILTER_X - 1, FILTER_Y - 1, FILTER_COLUMNS * CELL_WIDTH,
                36)) {
            return -1;
        }
        return ((int) (y - topPos - FILTER_Y + 1) / CELL_WIDTH) * FILTER_COLUMNS
                + (int) (x - leftPos - FILTER_X + 1) / CELL_WIDTH;
    }

    private ItemStack filterItemStack(int slot) {
        // Item and fluid filters share data(139) to data(156), one raw registry id per slot; a
        // negative id means empty.
        int rawId = menu.data(139 + slot);
        if (rawId < 0) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.byId(rawId);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private Fluid filterFluid(int slot) {
        int rawId = menu.data(139 + slot);
        if (rawId < 0) return Fluids.EMPTY;
        Fluid fluid = BuiltInRegistries.FLUID.byId(rawId);
        return fluid == null ? Fluids.EMPTY : fluid;
    }

    private static ItemStack fluidBucketStack(Fluid fluid) {
        return fluid == Fluids.EMPTY ? ItemStack.EMPTY : new ItemStack(
                fluid.getBucket() == Items.AIR
                        ? Items.BUCKET : fluid.getBucket());
    }

    private ItemStack scopeIcon(int scope) {
        // Scope n shows a one-item copy of menu slot n - 1, or the relay item when that slot is
        // empty.
        ItemStack crystal = menu.slots.get(scope - 1).getItem();
        return crystal.isEmpty()
                ? TechnologyItems.ARCANE_RANGE_RELAY.get().getDefaultInstance()
                : crystal.copyWithCount(1);
    }

    private static int scopeTabX(int scope) {
        return SCOPE_TAB_X + scope * VanillaScreenKit.TAB_SPACING;
    }

    private static int columnX(int column) {
        return COLUMN_X + column * COLUMN_PITCH;
    }

    private static int popupButtonX(ArcaneChannelKind kind) {
        return POPUP_X + 18 + kind.ordinal() * 40;
    }

    private static int machineBase(int row) {
        // Machine rows take nine values each from 32, filling 32 to 103. Channel columns then take
        // seven each from 104 to 138, just before the filter ids at 139.
        return 32 + row * 9;
    }

    private static int channelBase(int column) {
        return 104 + column * 7;
    }

    private int machinePages() {
        return Math.max(1, menu.data(1));
    }

    private boolean networkPage() {
        return menu.configurationPage() == 90;
    }

    private boolean free() {
        // False only while the popup is open on the network page; hover effects and board tooltips
        // check this.
        return !networkPage() || !channelCreationOpen;
    }

    private boolean canEdit() {
        return menu.data(13) == 1;
    }

    private boolean channelPresent() {
        return menu.data(6) == 1;
    }

    private boolean machinePresent() {
        // Reports no machine while navigation is pending, so the connection box and filters wait
        // for settled data.
        return menu.data(22) == 1
                && !machineNavigationPending();
    }

    private ArcaneChannelKind selectedKind() {
        return channelKind(menu.data(8));
    }

    private MachineConnectionMode selectedConnection() {
        return MachineConnectionMode.byOrdinal(menu.data(26));
    }

    private ArcaneItemFilterMode selectedFilterMode() {
        return filterMode(menu.data(11));
    }

    private ArcaneItemTransferMode selectedTransferMode() {
        return itemTransferMode(menu.data(31));
    }

    private boolean selectedMachineSupports(ArcaneChannelKind kind) {
        // The selected machine's type comes from data(25).
        return machinePresent() && kind.supports(endpointType(menu.data(25)));
    }

    private boolean configurableFace() {
        return endpointType(menu.data(25))
                != ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
    }

    private Component faceName() {
        // The face ordinal is read from data(157), with unknown values shown as FRONT.
        return Component.translatable("machine.arcane_realms_industrialized.face."
                + relativeFace(menu.data(157)).serializedName());
    }

    private Component connectionName(MachineConnectionMode mode) {
        return tr("connection_mode." + mode.name().toLowerCase(Locale.ROOT));
    }

    private static Component linkStateText(ArcaneRangeLinkState state) {
        return Component.translatable(
                "screen.arcane_realms_industrialized.arcane_range_link.state."
                        + state.name().toLowerCase(Locale.ROOT));
    }

    private static int linkStateColor(ArcaneRangeLinkState state) {
        // Green for a paid, loaded link; red for missing energy or invalid; grey for every other
        // state.
        return switch (state) {
            case LOADED_PAID -> 0xFF80FF20;
            case NO_ENERGY, INVALID -> 0xFFFF6060;
            default -> 0xFF404040;
        };
    }

    private static ItemStack channelIcon(ArcaneChannelKind kind) {
        return switch (kind) {
            case ENERGY -> new ItemStack(Items.REDSTONE);
            case ITEMS -> new ItemStack(Items.CHEST);
            case FLUIDS -> new ItemStack(Items.WATER_BUCKET);
        };
    }

    private static MutableComponent tr(String key, Object... values) {
        return Component.translatable(TEXT + key, values);
    }

    private Component fit(Component text, int width) {
        String value = text.getString();
        // Cuts text that is wider than width and appends an ellipsis, keeping room for the
        // ellipsis itself. Math.max stops a very small width from going negative.
        return this.font.width(value) <= width ? text : Component.literal(
                this.font.plainSubstrByWidth(value, Math.max(0, width - this.font.width("…"))) + "…");
    }

    private boolean hover(double x, double y, int rx, int ry, int width, int height) {
        // Takes rectangles relative to the panel and offsets them by leftPos and topPos, so layout
        // constants can be passed directly.
        return VanillaScreenKit.inside(x, y, leftPos + rx, topPos + ry, width, height);
    }

    private void tooltip(GuiGraphicsExtractor graphics, Component text, int x, int y) {
        graphics.setTooltipForNextFrame(this.font, text, x, y);
    }

    private static ArcaneItemFilterMode filterMode(int ordinal) {
        ArcaneItemFilterMode[] values = ArcaneItemFilterMode.values();
        // Out-of-range ordinals fall back to a default instead of throwing; the other decoders
        // below do the same with their own defaults.
        return ordinal < 0 || ordinal >= values.length
                ? ArcaneItemFilterMode.WHITELIST
                : values[ordinal];
    }

    private static ArcaneItemTransferMode itemTransferMode(int ordinal) {
        ArcaneItemTransferMode[] values = ArcaneItemTransferMode.values();
        return ordinal < 0 || ordinal >= values.length
                ? ArcaneItemTransferMode.STACK
                : values[ordinal];
    }

    private static MachineRelativeFace relativeFace(int ordinal) {
        MachineRelativeFace[] values = MachineRelativeFace.values();
        return ordinal < 0 || ordinal >= values.length
                ? MachineRelativeFace.FRONT
                : values[ordinal];
    }

    private static ArcaneEndpointType endpointType(int ordinal) {
        ArcaneEndpointType[] values = ArcaneEndpointType.values();
        return ordinal < 0 || ordinal >= values.length
                ? ArcaneEndpointType.ARCANE_FURNACE : values[ordinal];
    }

    private static ItemStack endpointIcon(ArcaneEndpointType type) {
        // Some endpoint types take their icon from ProductionRegistries by serialized name; the
        // rest use their own TechnologyItems entries.
        return switch (type) {
            case ARCANE_FURNACE -> TechnologyItems.ARCANE_FURNACE.get().getDefaultInstance();
            case ALLOY_FURNACE, MECHANICAL_PRESS, AUTOMATON_ASSEMBLY_BENCH,
                 AUTOMATON_BASE, MAGMATIC_PURIFIER ->
                    ProductionRegistries.item(type.serializedName()).getDefaultInstance();
            case CRUSHER -> TechnologyItems.CRUSHER.get().getDefaultInstance();
            case ENERGIZER -> TechnologyItems.ENERGIZER.get().getDefaultInstance();
            case CRYSTAL_GROWTH_CHAMBER ->
                    TechnologyItems.CRYSTAL_GROWTH_CHAMBER.get().getDefaultInstance();
            case ENERGY_BATTERY -> TechnologyItems.ENERGY_BATTERY.get().getDefaultInstance();
            case ARCANE_STORAGE_TERMINAL ->
                    TechnologyItems.ARCANE_STORAGE_TERMINAL.get().getDefaultInstance();
            case UNIVERSAL_ARCANE_CONNECTOR ->
                    TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get().getDefaultInstance();
        };
    }

    private static ArcaneChannelKind channelKind(int ordinal) {
        ArcaneChannelKind[] values = ArcaneChannelKind.values();
        return ordinal < 0 || ordinal >= values.length
                ? ArcaneChannelKind.ENERGY : values[ordinal];
    }
}
