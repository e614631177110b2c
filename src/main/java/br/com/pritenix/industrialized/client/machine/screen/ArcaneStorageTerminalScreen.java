/*
 * Draws a storage terminal container screen and turns its hand-drawn buttons into click targets;
 * synced menu data picks the page and the popup. Each render call clears the controls list, and
 * the draw helpers for the current page then append one Control per button. mouseClicked and
 * drawControlTooltip hit-test that list, so clicks act on what was last drawn. Most button actions
 * send numeric ids through handleInventoryButtonClick, while the search text and the autocraft
 * amount go to the server as custom payloads. Scrolling keeps an optimistic pending row until the
 * synced row catches up. leftPos is recomputed on init, tick, render and click, so the panel
 * recenters when a popup opens.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftJobSnapshot;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageTerminalPreferences;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;
import br.com.pritenix.industrialized.network.ArcaneStorageTerminalAutocraftAmountPayload;
import br.com.pritenix.industrialized.network.ArcaneStorageTerminalQueryPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ArcaneStorageTerminalScreen
		extends AbstractArcaneStorageScreen<ArcaneStorageTerminalMenu> {
	/**
	 * Prefix for every translation key built by text(); the caller supplies only the suffix.
	 */
	private static final String KEY =
			"screen.arcane_realms_industrialized.arcane_storage_terminal.";
	private static final int WIDTH = 248;
	private static final int HEIGHT = 292;
	private static final int SEARCH_X = 136;
	private static final int SEARCH_Y = 24;
	private static final int SEARCH_WIDTH = 104;
	private static final int TAB_X = 8;
	private static final int TAB_Y = 24;
	private static final int TAB_WIDTH = 60;
	private static final int TAB_HEIGHT = 18;
	private static final int RAIL_BUTTONS = 4;
	private static final int RAIL_BUTTON_SIZE = 22;
	private static final int RAIL_BUTTON_STEP = 24;
	private static final int RAIL_INSET = 4;
	/**
	 * 22 + 2 * 4 = 30 pixels: one button column with an inset on each side.
	 */
	private static final int RAIL_WIDTH = RAIL_BUTTON_SIZE + RAIL_INSET * 2;
	/**
	 * 4 * 22 + 3 * (24 - 22) + 2 * 4 = 102. Four buttons stepped 24 apart from RAIL_BUTTON_Y 48
	 * end at 120 + 22 = 142, which is exactly 44 + 102 - 4.
	 */
	private static final int RAIL_HEIGHT = RAIL_BUTTONS * RAIL_BUTTON_SIZE
			+ (RAIL_BUTTONS - 1) * (RAIL_BUTTON_STEP - RAIL_BUTTON_SIZE)
			+ RAIL_INSET * 2;
	/**
	 * Negative offset: the rail is drawn 34 pixels left of the panel, with a 4-pixel gap.
	 * extraAreas and hasClickedOutside handle it separately because it lies outside the image
	 * bounds.
	 */
	private static final int RAIL_X = -RAIL_WIDTH - 4;
	private static final int RAIL_Y = 44;
	private static final int RAIL_BUTTON_X = RAIL_X + RAIL_INSET;
	private static final int RAIL_BUTTON_Y = RAIL_Y + RAIL_INSET;
	private static final int GRID_X = 8;
	private static final int GRID_Y = 48;
	private static final int GRID_WIDTH = 216;
	private static final int GRID_HEIGHT = 126;
	private static final int SCROLLER_X = 226;
	private static final int SCROLLER_Y = 47;
	private static final int SCROLLER_HEIGHT = 128;
	private static final int ENERGY_X = 8;
	private static final int ENERGY_Y = 188;
	private static final int ENERGY_WIDTH = 216;
	/**
	 * At x 254 the popup begins past the 248-wide panel, so it lies wholly outside the main image
	 * and shiftedLeft must widen the centering width for it.
	 */
	private static final int POPUP_X = 254;
	private static final int POPUP_Y = 16;
	private static final int POPUP_WIDTH = 200;
	private static final int POPUP_HEIGHT = 160;
	private static final int POPUP_GAP = 6;
	private static final int POPUP_TITLE_X = 10;
	private static final int POPUP_TITLE_Y = 8;
	private static final int POPUP_TOOLS_Y = 100;
	/**
	 * 200 - 26 = 174, so the 22-wide close button ends 4 pixels inside the popup's right edge.
	 */
	private static final int POPUP_CLOSE_X = POPUP_WIDTH - 26;
	private static final int POPUP_CLOSE_Y = 6;
	private static final int AMOUNT_X = 60;
	private static final int AMOUNT_Y = 88;
	private static final int AMOUNT_WIDTH = 90;
	private static final int REVIEW_BUTTON_Y = 146;
	private static final int REQUIREMENT_PREVIOUS_X = 150;
	private static final int REQUIREMENT_NEXT_X = 190;
	private static final int REQUIREMENT_ARROW_Y = 70;
	private static final int JOB_CARD_WIDTH = 60;
	private static final int JOB_CARD_HEIGHT = 28;
	private static final int JOB_CARD_X = 34;
	private static final int JOB_CARD_Y = 36;
	private static final Identifier CROSS =
			Identifier.withDefaultNamespace("widget/cross_button");
	private static final Identifier RECIPE =
			Identifier.withDefaultNamespace("container/stonecutter/recipe");
	private static final Identifier RECIPE_HOVERED =
			Identifier.withDefaultNamespace("container/stonecutter/recipe_highlighted");

	/**
	 * Hit boxes in panel-relative coordinates, rebuilt on every render and read by the click and
	 * tooltip handlers until the next render.
	 */
	private final List<Control> controls = new ArrayList<>();
	private EditBox searchField;
	private EditBox autocraftAmountField;
	/**
	 * True while the left button holds the scroller knob; cleared on release, on page or mode
	 * change, and when nothing can scroll.
	 */
	private boolean draggingScrollbar;
	/**
	 * Distance from the knob top to the cursor at grab time, so dragging keeps the knob under the
	 * same point of the cursor.
	 */
	private double scrollbarGrabOffset;
	/**
	 * Row last requested from the server, or -1 when no request is outstanding; scrollRow prefers
	 * it over the synced row so the knob moves at once.
	 */
	private int pendingScrollRow = -1;
	/**
	 * These observed values start at -1 so that the first updateFields call sees a change and
	 * initializes state.
	 */
	private int observedScrollRow = -1;
	private int observedMaxScrollRow = -1;
	private int observedAutomationView = -1;
	private int observedInterfaceMode = -1;

	/**
	 * Places the title at (8, 6) and the inventory label at (43, 196), just above the player slots
	 * that extractContents draws at (43, 207).
	 */
	public ArcaneStorageTerminalScreen(
			ArcaneStorageTerminalMenu menu,
			Inventory inventory,
			Component title) {
		super(menu, inventory, title, WIDTH, HEIGHT);
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		this.inventoryLabelX = 43;
		this.inventoryLabelY = 196;
	}

	@Override
	protected void init() {
		// The old fields are read before being replaced, so a re-init keeps the typed query and
		// amount; with no field yet the amount defaults to "1".
		String query = this.searchField == null ? "" : this.searchField.getValue();
		String amount = this.autocraftAmountField == null
				? "1"
				: this.autocraftAmountField.getValue();
		super.init();
		this.searchField = new EditBox(
				this.font,
				this.leftPos + SEARCH_X + 4,
				this.topPos + SEARCH_Y + 4,
				96,
				12,
				text("search"));
		// Queries are capped at 64 characters; each accepted edit reaches searchChanged through
		// the responder set below.
		this.searchField.setMaxLength(64);
		this.searchField.setBordered(false);
		this.searchField.setTextColor(-1);
		this.searchField.setTextColorUneditable(-9474193);
		this.searchField.setValue(query);
		this.searchField.setResponder(this::searchChanged);
		this.addRenderableWidget(this.searchField);
		this.autocraftAmountField = new EditBox(
				this.font,
				this.leftPos + AMOUNT_X + 4,
				this.topPos + AMOUNT_Y + 4,
				82,
				12,
				text("autocraft.amount"));
		this.autocraftAmountField.setMaxLength(10);
		// The filter accepts only empty text or ASCII-range digit strings, so no sign or separator
		// can be typed. Ten digits can still exceed int range, which requestedAutocraftItems
		// clamps.
		this.autocraftAmountField.setFilter(value -> value.isEmpty()
				|| value.chars().allMatch(Character::isDigit));
		this.autocraftAmountField.setBordered(false);
		this.autocraftAmountField.setTextColor(-1);
		this.autocraftAmountField.setTextColorUneditable(-9474193);
		this.autocraftAmountField.setValue(amount);
		this.addRenderableWidget(this.autocraftAmountField);
		// Both fields must exist before updateFields sets their visibility, and applyPopupShift
		// then moves them to match the recentered leftPos.
		this.resetScrollInput();
		this.updateFields();
		this.applyPopupShift();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Re-reading synced data each tick keeps visibility, scroll state and panel position
		// current even between renders.
		this.updateFields();
		this.applyPopupShift();
	}

	/**
	 * Reconciles local widget and scroll state with menu data; called from init, tick, render and
	 * click so each entry point works on current values.
	 */
	private void updateFields() {
		// data 18 holds the automation view, 117 the server-side scroll row
		int view = this.menu.data(18);
		int mode = this.menu.interfaceMode();
		// On a page or mode change the old hit boxes describe controls no longer drawn, so they
		// are dropped to keep a click before the next render from firing them.
		if (view != this.observedAutomationView || mode != this.observedInterfaceMode) {
			this.resetScrollInput();
			this.observedAutomationView = view;
			this.observedInterfaceMode = mode;
			this.controls.clear();
		}
		boolean searchVisible = this.storagePage();
		if (this.searchField != null) {
			this.searchField.visible = searchVisible;
			this.searchField.active = searchVisible;
			if (!searchVisible) {
				this.searchField.setFocused(false);
			}
		}
		if (this.autocraftAmountField != null) {
			// The amount field exists only on view 1; hiding it also removes focus so typed keys
			// do not go to an invisible box.
			boolean quantity = view == 1;
			this.autocraftAmountField.visible = quantity;
			this.autocraftAmountField.active = quantity;
			if (!quantity) {
				this.autocraftAmountField.setFocused(false);
			}
		}
		int row = this.menu.data(117);
		int maximum = this.maxScrollRow();
		// When the scrollable range changes, a pending row may no longer be valid, so it is
		// dropped and scrollRow falls back to the synced row.
		if (maximum != this.observedMaxScrollRow) {
			this.pendingScrollRow = -1;
			this.observedMaxScrollRow = maximum;
		}
		// The pending row clears only once the server reports that exact row. A different synced
		// row leaves it pending, so the knob stays where the user put it.
		if (row != this.observedScrollRow) {
			this.observedScrollRow = row;
			if (row == this.pendingScrollRow) {
				this.pendingScrollRow = -1;
			}
		}
		// Dragging ends when the grid is hidden or there are no extra rows, so a later mouse drag
		// cannot scroll a page the user can't see.
		if (!searchVisible || maximum == 0) {
			this.draggingScrollbar = false;
		}
	}

	private boolean storagePage() {
		return this.menu.data(18) == 0;
	}

	/**
	 * A side popup appears only on the storage page, and only for interface modes 1, 2 and 3; mode
	 * 0 shows the grid alone.
	 */
	private boolean popupVisible() {
		if (!this.storagePage()) {
			return false;
		}
		int mode = this.menu.interfaceMode();
		return mode == 3
				|| mode == 1
				|| mode == 2;
	}

	private void applyPopupShift() {
		// The edit boxes hold absolute x positions, so they are moved along with leftPos; y needs
		// no change because the popup widens the layout only horizontally.
		this.leftPos = this.shiftedLeft();
		if (this.searchField != null) {
			this.searchField.setX(
					this.leftPos + SEARCH_X + 4);
		}
		if (this.autocraftAmountField != null) {
			this.autocraftAmountField.setX(
					this.leftPos + AMOUNT_X + 4);
		}
	}

	/**
	 * The popup adds 254 + 200 - 248 = 206 pixels. With a 1000-wide screen and imageWidth 248, the
	 * left edge goes from (1000 - 248) / 2 = 376 to (1000 - 454) / 2 = 273.
	 */
	private int shiftedLeft() {
		int extra = this.popupVisible() ? POPUP_X + POPUP_WIDTH - WIDTH : 0;
		return (this.width - (this.imageWidth + extra)) / 2;
	}

	/**
	 * Returns absolute screen rectangles for the rail and, when shown, the popup; these are drawn
	 * outside the image. shiftedLeft is used in place of leftPos, so the result is right even
	 * before the next shift is applied.
	 */
	public List<Rect2i> extraAreas() {
		if (!this.storagePage()) {
			return List.of();
		}
		int left = this.shiftedLeft();
		List<Rect2i> areas = new ArrayList<>(2);
		areas.add(new Rect2i(
				left + RAIL_X,
				this.topPos + RAIL_Y,
				RAIL_WIDTH,
				RAIL_HEIGHT));
		if (this.popupVisible()) {
			areas.add(new Rect2i(
					left + POPUP_X,
					this.topPos + POPUP_Y,
					POPUP_WIDTH,
					POPUP_HEIGHT));
		}
		return areas;
	}

	/**
	 * New query results change the row count, so the local scroll state resets before the query
	 * payload goes out with this container id.
	 */
	private void searchChanged(String query) {
		this.resetScrollInput();
		ClientPacketDistributor.sendToServer(new ArcaneStorageTerminalQueryPayload(
				this.menu.containerId,
				query));
	}

	@Override
	public void extractContents(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			float partialTick) {
		this.updateFields();
		this.applyPopupShift();
		// Controls are cleared before any draw helper runs; each helper below appends its own hit
		// box while drawing.
		this.controls.clear();
		VanillaScreenKit.panel(graphics, this.leftPos, this.topPos, WIDTH, HEIGHT);
		// Views 1 to 3 replace the storage grid entirely; any other value falls through to the
		// storage page, which may add one popup by interface mode.
		int view = this.menu.data(18);
		if (view == 1) {
			this.drawQuantity(graphics, mouseX, mouseY);
		} else if (view == 2) {
			this.drawReview(graphics, mouseX, mouseY);
		} else if (view == 3) {
			this.drawJobs(graphics, mouseX, mouseY);
		} else {
			this.drawStorage(graphics, mouseX, mouseY);
			int mode = this.menu.interfaceMode();
			if (mode == 3) {
				this.drawCraftingWindow(graphics, mouseX, mouseY);
			} else if (mode == 1) {
				this.drawEncodingWindow(graphics, mouseX, mouseY);
			} else if (mode == 2) {
				this.drawLinksWindow(graphics, mouseX, mouseY);
			}
		}
		this.drawStatus(graphics);
		VanillaScreenKit.energyBar(
				graphics,
				this.leftPos + ENERGY_X,
				this.topPos + ENERGY_Y,
				ENERGY_WIDTH,
				this.menu.data(1) <= 0
						? 0.0D
						: (double) this.menu.data(0)
								/ Math.max(1, this.menu.data(1)));
		VanillaScreenKit.playerSlots(
				graphics,
				this.leftPos + 43,
				this.topPos + 207);
		// The superclass draws slots and items over the hand-drawn background. Favorite stars come
		// after it so they sit on top of items, and control tooltips are queued last.
		super.extractContents(graphics, mouseX, mouseY, partialTick);
		// Stars are skipped in mode 2, the links popup.
		if (this.storagePage()
				&& this.menu.interfaceMode() != 2) {
			drawCatalogueMarkers(graphics);
		}
		this.drawControlTooltip(graphics, mouseX, mouseY, view);
	}

	protected void extractLabels(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		VanillaScreenKit.label(
				graphics,
				this.font,
				text("title"),
				this.titleLabelX,
				this.titleLabelY);
		VanillaScreenKit.label(
				graphics,
				this.font,
				this.playerInventoryTitle,
				this.inventoryLabelX,
				this.inventoryLabelY);
	}

	private void drawStatus(GuiGraphicsExtractor graphics) {
		// Picks the status word: unpowered gives no_energy, powered with zero or fewer containers
		// gives no_containers, else online. The status is right-aligned 8 pixels from the panel
		// edge and uses a separate color only when fully online.
		boolean powered = this.menu.data(2) == 1;
		int containers = this.menu.data(3);
		String state = !powered
				? "no_energy"
				: containers <= 0 ? "no_containers" : "online";
		Component status = text(state);
		graphics.text(
				this.font,
				status,
				this.leftPos + WIDTH - 8
						- this.font.width(status),
				this.topPos + 6,
				powered && containers > 0
						? -8323296
						: -40864,
				false);
	}

	private void drawStorage(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		// The two tabs act as a pair. Each sends id 11 only when it is not the selected one, so
		// clicking the active tab does nothing but still consumes the click.
		boolean craftableOnly = this.menu.data(110) == 1;
		tabButton(
				graphics,
				mouseX,
				mouseY,
				TAB_X,
				text("tab.all"),
				List.of(text("tab.all"), text("tooltip.tab.all.desc")),
				!craftableOnly,
				() -> {
					if (craftableOnly) {
						this.resetScrollInput();
						this.send(11);
					}
				});
		tabButton(
				graphics,
				mouseX,
				mouseY,
				72,
				text("tab.recipes"),
				List.of(text("tab.recipes"), text("tooltip.tab.recipes.desc")),
				craftableOnly,
				() -> {
					if (!craftableOnly) {
						this.resetScrollInput();
						this.send(11);
					}
				});
		VanillaScreenKit.textField(
				graphics,
				this.leftPos + SEARCH_X,
				this.topPos + SEARCH_Y,
				SEARCH_WIDTH,
				true);
		// The placeholder hint shows only while the query is empty and the box is unfocused, and
		// it uses the same inset as the edit box so the text lines up.
		if (this.searchField.getValue().isEmpty() && !this.searchField.isFocused()) {
			graphics.text(
					this.font,
					text("search_hint"),
					this.leftPos + SEARCH_X + 4,
					this.topPos + SEARCH_Y + 4,
					-9474193,
					false);
		}

		VanillaScreenKit.panel(
				graphics,
				this.leftPos + RAIL_X,
				this.topPos + RAIL_Y,
				RAIL_WIDTH,
				RAIL_HEIGHT);
		ArcaneStorageTerminalPreferences.SortMode sort =
				ArcaneStorageTerminalPreferences.SortMode.fromOrdinal(
						this.menu.data(9));
		// AMOUNT, MOD and REGISTRY_ID have their own icons; every other sort mode falls to the
		// name icon.
		String sortIcon = switch (sort) {
			case AMOUNT -> "sort_amount";
			case MOD -> "sort_mod";
			case REGISTRY_ID -> "sort_id";
			default -> "sort_name";
		};
		spriteButton(
				graphics,
				mouseX,
				mouseY,
				RAIL_BUTTON_X,
				RAIL_BUTTON_Y,
				VanillaScreenKit.icon(sortIcon),
				true,
				List.of(
						text("tooltip.sort.title"),
						text("tooltip.sort.desc", text("sort." + sort.serializedName()))),
				() -> {
					this.resetScrollInput();
					this.send(3);
				});
		boolean descending = this.menu.data(10) == 1;
		// Amount sorting uses size words for direction and all other sorts use alphabetical words;
		// the same key picks the icon and the tooltip line.
		String order = sort == ArcaneStorageTerminalPreferences.SortMode.AMOUNT
				? descending ? "large_first" : "small_first"
				: descending ? "z_to_a" : "a_to_z";
		spriteButton(
				graphics,
				mouseX,
				mouseY,
				RAIL_BUTTON_X,
				RAIL_BUTTON_Y + RAIL_BUTTON_STEP,
				VanillaScreenKit.icon("order_" + order),
				true,
				List.of(
						text("tooltip.direction.title"),
						text("tooltip.direction." + order)),
				() -> {
					this.resetScrollInput();
					this.send(4);
				});

		int mode = this.menu.interfaceMode();
		// The relay toggle lights in mode 2 and sends 13. The crafting toggle lights in modes 1
		// and 3 and sends 16, the id also used by the crafting popup's close button.
		toggleButton(
				graphics,
				mouseX,
				mouseY,
				RAIL_BUTTON_X,
				RAIL_BUTTON_Y + RAIL_BUTTON_STEP * 2,
				TechnologyItems.ARCANE_LINK_CRYSTAL.get().getDefaultInstance(),
				mode == 2,
				List.of(text("tooltip.relay.title"), text("tooltip.relay.desc")),
				() -> this.send(13));
		toggleButton(
				graphics,
				mouseX,
				mouseY,
				RAIL_BUTTON_X,
				RAIL_BUTTON_Y + RAIL_BUTTON_STEP * 3,
				Items.CRAFTING_TABLE.getDefaultInstance(),
				mode == 3
						|| mode == 1,
				List.of(text("tooltip.craft.title"), text("tooltip.craft.desc")),
				() -> this.send(16));

		VanillaScreenKit.well(
				graphics,
				this.leftPos + GRID_X - 1,
				this.topPos + GRID_Y - 1,
				GRID_WIDTH + 2,
				GRID_HEIGHT + 2);
		// the first 84 menu slots form the storage grid
		for (int index = 0; index < 84; index++) {
			Slot slot = this.menu.slots.get(index);
			VanillaScreenKit.slot(
					graphics,
					this.leftPos + slot.x,
					this.topPos + slot.y);
			// Craftable entries get the recipe frame, highlighted under the cursor. extractSlot
			// then leaves these slots to the superclass so the frame is not covered by the custom
			// item render.
			if (this.menu.isVisibleSlotCraftable(index) && slot.hasItem()) {
				boolean hovered = this.inside(
						mouseX,
						mouseY,
						slot.x - 1,
						slot.y - 1,
						18,
						18);
				graphics.blitSprite(
						RenderPipelines.GUI_TEXTURED,
						hovered ? RECIPE_HOVERED : RECIPE,
						this.leftPos + slot.x - 1,
						this.topPos + slot.y - 1,
						18,
						18);
			}
		}
		// The knob is drawn at scrollProgress and shown as active only when there is at least one
		// row to scroll.
		VanillaScreenKit.scroller(
				graphics,
				this.leftPos + SCROLLER_X,
				this.topPos + SCROLLER_Y,
				SCROLLER_HEIGHT,
				this.scrollProgress(),
				this.maxScrollRow() > 0);
		int types = this.menu.data(4);
		graphics.text(
				this.font,
				text(
						"totals",
						this.menu.data(5),
						types),
				this.leftPos + GRID_X,
				this.topPos + ENERGY_Y - 10,
				-9474193,
				false);
		if (types == 0) {
			// With zero types the grid shows storage_empty for a blank query and no_results
			// otherwise, centered at (116, 107) inside the grid well.
			Component empty = text(this.searchField.getValue().isBlank()
					? "storage_empty"
					: "no_results");
			centeredLabel(graphics, empty, 116, 107, -12566464);
		}
	}

	/**
	 * Draws a tab with three body shades (selected, hovered, idle), a one-pixel top line, a bottom
	 * line and, when selected, a thicker underline. Its Control is always enabled.
	 */
	private void tabButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			Component label,
			List<Component> tooltip,
			boolean selected,
			Runnable action) {
		boolean hovered = this.inside(
				mouseX,
				mouseY,
				x,
				TAB_Y,
				TAB_WIDTH,
				TAB_HEIGHT);
		int body =
				selected
						? -2565928
						: hovered
						? -3487030
						: -4276546;
		graphics.fill(
				this.leftPos + x,
				this.topPos + TAB_Y,
				this.leftPos + x + TAB_WIDTH,
				this.topPos + TAB_Y + TAB_HEIGHT,
				body);
		graphics.fill(
				this.leftPos + x,
				this.topPos + TAB_Y,
				this.leftPos + x + TAB_WIDTH,
				this.topPos + TAB_Y + 1,
				selected
						? -11184811
						: -7631989);
		graphics.fill(
				this.leftPos + x,
				this.topPos + TAB_Y + TAB_HEIGHT - 1,
				this.leftPos + x + TAB_WIDTH,
				this.topPos + TAB_Y + TAB_HEIGHT,
				-1);
		if (selected) {
			graphics.fill(
					this.leftPos + x + 1,
					this.topPos + TAB_Y + TAB_HEIGHT - 3,
					this.leftPos + x + TAB_WIDTH - 1,
					this.topPos + TAB_Y + TAB_HEIGHT - 1,
					-11184811);
		}
		graphics.text(
				this.font,
				label,
				this.leftPos + x + (TAB_WIDTH - this.font.width(label)) / 2,
				this.topPos + TAB_Y + 5,
				selected ? -12566464 : -9474193,
				false);
		this.controls.add(new Control(
				x,
				TAB_Y,
				TAB_WIDTH,
				TAB_HEIGHT,
				true,
				tooltip,
				action));
	}

	/**
	 * Popup coordinates are panel-relative values above 254: for example, x 301 places the 3x3
	 * grid 47 pixels into the popup.
	 */
	private void drawCraftingWindow(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		VanillaScreenKit.panel(
				graphics,
				this.leftPos + POPUP_X,
				this.topPos + POPUP_Y,
				POPUP_WIDTH,
				POPUP_HEIGHT);
		label(graphics, text("page.crafting"), POPUP_X + POPUP_TITLE_X, POPUP_Y + POPUP_TITLE_Y);
		crossButton(
				graphics,
				mouseX,
				mouseY,
				POPUP_X + POPUP_CLOSE_X,
				POPUP_Y + POPUP_CLOSE_Y,
				true,
				List.of(text("autocraft.close"), text("tooltip.close.desc")),
				() -> this.send(16));
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				slot(graphics, 301 + column * 18, 42 + row * 18);
			}
		}
		VanillaScreenKit.craftingArrow(
				graphics,
				this.leftPos + 361,
				this.topPos + 59);
		slot(graphics, 387, 58);
		// One button flips the ingredient source by sending 5; its caption and tooltip are chosen
		// from data(11).
		boolean networkFirst = this.menu.data(11) == 1;
		button(
				graphics,
				mouseX,
				mouseY,
				275,
				POPUP_TOOLS_Y + 16,
				64,
				text(networkFirst ? "source.network" : "source.inventory"),
				true,
				text(networkFirst
						? "craft_source.network_tooltip"
						: "craft_source.inventory_tooltip"),
				() -> this.send(5));
		spriteButton(
				graphics,
				mouseX,
				mouseY,
				343,
				POPUP_TOOLS_Y + 16,
				VanillaScreenKit.icon("grid_return"),
				this.menu.canReturnCraftingGridToStorage(),
				List.of(text("return_crafting_tooltip")),
				() -> this.send(6));
		iconButton(
				graphics,
				mouseX,
				mouseY,
				367,
				POPUP_TOOLS_Y + 16,
				TechnologyItems.ARCANE_PATTERN.get().getDefaultInstance(),
				true,
				text("encoding_tooltip"),
				() -> this.send(12));
		spriteButton(
				graphics,
				mouseX,
				mouseY,
				391,
				POPUP_TOOLS_Y + 16,
				VanillaScreenKit.icon("jobs"),
				true,
				List.of(text(
						"autocraft.jobs_count",
						this.menu.data(41))),
				() -> this.send(1202));
		Component hint = text("craft_hint");
		graphics.text(
				this.font,
				hint,
				this.leftPos + POPUP_X + (POPUP_WIDTH - this.font.width(hint)) / 2,
				this.topPos + POPUP_Y + 132,
				-9474193,
				false);
	}

	/**
	 * The pattern type picks the layout: type 1 shows three stacked output slots at y 58, 76 and
	 * 94, any other type shows one.
	 */
	private void drawEncodingWindow(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		VanillaScreenKit.panel(
				graphics,
				this.leftPos + POPUP_X,
				this.topPos + POPUP_Y,
				POPUP_WIDTH,
				POPUP_HEIGHT);
		label(graphics, text("page.encoding"), POPUP_X + POPUP_TITLE_X, POPUP_Y + POPUP_TITLE_Y);
		boolean process = this.menu.encodingType() == 1;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				slot(graphics, 301 + column * 18, 42 + row * 18);
			}
		}
		VanillaScreenKit.craftingArrow(
				graphics,
				this.leftPos + 361,
				this.topPos + 59);
		int outputs = process ? 3 : 1;
		for (int index = 0; index < outputs; index++) {
			slot(graphics, 387, 58 + index * 18);
		}
		// The two type toggles are mutually lit from the same flag: crafting when not process,
		// furnace when process.
		toggleButton(
				graphics,
				mouseX,
				mouseY,
				377,
				POPUP_TOOLS_Y + 16,
				Items.CRAFTING_TABLE.getDefaultInstance(),
				!process,
				text("encoding.crafting"),
				() -> this.send(14));
		toggleButton(
				graphics,
				mouseX,
				mouseY,
				401,
				POPUP_TOOLS_Y + 16,
				Items.FURNACE.getDefaultInstance(),
				process,
				text("process_encoding_tooltip"),
				() -> this.send(15));
		// Frame for the pattern input slot, beside the encode and clear buttons, whose enabled
		// state comes from the menu.
		slot(graphics, 301, POPUP_TOOLS_Y + 16);
		iconButton(
				graphics,
				mouseX,
				mouseY,
				327,
				POPUP_TOOLS_Y + 14,
				TechnologyItems.ARCANE_PATTERN.get().getDefaultInstance(),
				this.menu.canEncodePattern(),
				text("pattern_encode_tooltip"),
				() -> this.send(9));
		crossButton(
				graphics,
				mouseX,
				mouseY,
				351,
				POPUP_TOOLS_Y + 14,
				this.menu.canClearPattern(),
				text("pattern_clear_tooltip"),
				() -> this.send(10));
		button(
				graphics,
				mouseX,
				mouseY,
				314,
				148,
				80,
				text("autocraft.back"),
				true,
				text("autocraft.back"),
				() -> this.send(12));
	}

	private void drawLinksWindow(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		VanillaScreenKit.panel(
				graphics,
				this.leftPos + POPUP_X,
				this.topPos + POPUP_Y,
				POPUP_WIDTH,
				POPUP_HEIGHT);
		label(graphics, text("page.relay"), POPUP_X + POPUP_TITLE_X, POPUP_Y + POPUP_TITLE_Y);
		// Nine link slot frames in a 3x3 block; index % 3 gives the column and index / 3 gives the
		// row.
		for (int index = 0; index < 9; index++) {
			slot(
					graphics,
					301 + (index % 3) * 18,
					42 + (index / 3) * 18);
		}
		label(graphics, text("range", this.menu.data(8)), 369, 50);
		// Summary and hint lines are cut to 168 pixels with an ellipsis so they stay inside the
		// 200-wide popup.
		clippedLabel(
				graphics,
				text(
						"network_summary",
						this.menu.data(3),
						this.menu.data(14)),
				270,
				100,
				168,
				-12566464);
		clippedLabel(graphics, text("link_hint"), 270, 114, 168, -12566464);
		button(
				graphics,
				mouseX,
				mouseY,
				314,
				148,
				80,
				text("autocraft.close"),
				true,
				text("autocraft.close"),
				() -> this.send(13));
	}

	/**
	 * Quantity page. The -1 arrow is enabled only above 1 and the +1 arrow only below
	 * Integer.MAX_VALUE, matching the clamp in adjustAutocraftAmount.
	 */
	private void drawQuantity(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		label(graphics, text("autocraft.quantity_title"), 10, 22);
		slot(graphics, AMOUNT_X, AMOUNT_Y - 44);
		label(graphics, text("autocraft.selection"), AMOUNT_X + 26,
				AMOUNT_Y - 40);
		label(graphics, text("autocraft.quantity_prompt"), AMOUNT_X, AMOUNT_Y - 10);
		VanillaScreenKit.textField(
				graphics,
				this.leftPos + AMOUNT_X,
				this.topPos + AMOUNT_Y,
				AMOUNT_WIDTH,
				true);
		pageArrow(
				graphics,
				mouseX,
				mouseY,
				AMOUNT_X + AMOUNT_WIDTH + 6,
				AMOUNT_Y - 1,
				false,
				this.requestedAutocraftItems() > 1,
				text("autocraft.adjust", "-1"),
				() -> this.adjustAutocraftAmount(-1));
		pageArrow(
				graphics,
				mouseX,
				mouseY,
				AMOUNT_X + AMOUNT_WIDTH + 30,
				AMOUNT_Y - 1,
				true,
				this.requestedAutocraftItems() < Integer.MAX_VALUE,
				text("autocraft.adjust", "+1"),
				() -> this.adjustAutocraftAmount(1));
		button(
				graphics,
				mouseX,
				mouseY,
				40,
				POPUP_TOOLS_Y + 40,
				84,
				text("autocraft.continue"),
				true,
				text("autocraft.continue"),
				this::reviewAutocraft);
		button(
				graphics,
				mouseX,
				mouseY,
				130,
				POPUP_TOOLS_Y + 40,
				84,
				text("autocraft.cancel"),
				true,
				text("autocraft.cancel"),
				this::closeAutomationView);
		clippedLabel(graphics, text("autocraft.quantity_hint"), 40, 166, 174, -9474193);
	}

	private void drawReview(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		label(graphics, text("autocraft.review_title"), 10, 22);
		slot(graphics, AMOUNT_X, AMOUNT_Y - 44);
		label(
				graphics,
				text(
						"autocraft.review_summary",
						this.menu.data(20),
						this.menu.data(21)),
				AMOUNT_X + 26,
				AMOUNT_Y - 40);
		// At most nine requirement frames are drawn, fewer when data(22) reports fewer; the rest
		// arrive through paging.
		int count = this.menu.data(22);
		for (int index = 0;
				index < 9
						&& index < count;
				index++) {
			slot(
					graphics,
					AMOUNT_X + (index % 3)
							* 18,
					70 + (index / 3)
							* 18);
		}
		int page = this.menu.data(108);
		// The page count is clamped to at least 1 so the "1/1" style label and the next-page test
		// never see 0.
		int pages = Math.max(
				1,
				this.menu.data(109));
		// Arrows and the page label appear only with two or more pages; page is zero-based, so
		// page 0 of 3 shows "1/3".
		if (pages > 1) {
			pageArrow(
					graphics,
					mouseX,
					mouseY,
					REQUIREMENT_PREVIOUS_X,
					REQUIREMENT_ARROW_Y,
					false,
					page > 0,
					Component.translatable("spectatorMenu.previous_page"),
					() -> this.send(1206));
			pageArrow(
					graphics,
					mouseX,
					mouseY,
					REQUIREMENT_NEXT_X,
					REQUIREMENT_ARROW_Y,
					true,
					page + 1 < pages,
					Component.translatable("spectatorMenu.next_page"),
					() -> this.send(1207));
			centeredLabel(
					graphics,
					Component.literal(page + 1 + "/" + pages),
					176,
					74,
					-9474193);
		}
		int status = this.menu.data(19);
		// Only status 1 counts as ready, and it enables the confirm button; otherwise the confirm
		// tooltip explains the current status.
		boolean ready = status == 1;
		VanillaScreenKit.costLine(
				graphics,
				this.font,
				text(previewStatusKey(status)),
				this.leftPos + 240,
				this.topPos + POPUP_TOOLS_Y + 28,
				ready);
		button(
				graphics,
				mouseX,
				mouseY,
				38,
				REVIEW_BUTTON_Y,
				56,
				text("autocraft.back"),
				true,
				text("autocraft.back"),
				() -> this.send(1205));
		button(
				graphics,
				mouseX,
				mouseY,
				100,
				REVIEW_BUTTON_Y,
				56,
				text("autocraft.cancel"),
				true,
				text("autocraft.cancel"),
				this::closeAutomationView);
		button(
				graphics,
				mouseX,
				mouseY,
				162,
				REVIEW_BUTTON_Y,
				48,
				text("autocraft.confirm"),
				ready,
				text(previewStatusKey(status)),
				() -> this.send(1200));
	}

	private void drawJobs(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		int count = this.menu.data(41);
		label(graphics, text("autocraft.jobs_title"), 10, 22);
		Component countText = text("autocraft.jobs_count", count);
		graphics.text(
				this.font,
				countText,
				this.leftPos + WIDTH - 8
						- this.font.width(countText),
				this.topPos + 22,
				-9474193,
				false);
		if (count == 0) {
			centeredLabel(graphics, text("autocraft.jobs_empty"), 124, 82, -9474193);
		}
		// Job cards are laid out three per row with a 1-pixel gap; empty results leave their cell
		// blank instead of closing up the grid.
		for (int index = 0; index < 9; index++) {
			ItemStack result = this.menu.visibleCraftJob(index);
			if (result.isEmpty()) {
				continue;
			}
			// Index 4 is column 1, row 1, giving x = 34 + 61 = 95 and y = 36 + 29 = 65.
			int x = JOB_CARD_X
					+ (index % 3)
							* (JOB_CARD_WIDTH + 1);
			int y = JOB_CARD_Y
					+ (index / 3)
							* (JOB_CARD_HEIGHT + 1);
			VanillaScreenKit.well(
					graphics,
					this.leftPos + x,
					this.topPos + y,
					JOB_CARD_WIDTH,
					JOB_CARD_HEIGHT);
			slot(
					graphics,
					JOB_CARD_X + 3
							+ (index % 3)
									* (JOB_CARD_WIDTH + 1),
					JOB_CARD_Y + 5
							+ (index / 3)
									* (JOB_CARD_HEIGHT + 1));
			int progress = this.menu.data(
					62 + index);
			// The duration is held at least at 1, so a job with no reported duration draws an
			// empty bar instead of dividing by zero.
			int duration = Math.max(
					1,
					this.menu.data(
							71 + index));
			VanillaScreenKit.energyBar(
					graphics,
					this.leftPos + x + 24,
					this.topPos + y + 13,
					32,
					(double) progress / duration);
		}
		int page = this.menu.data(42);
		int pages = Math.max(
				1,
				this.menu.data(43));
		pageArrow(
				graphics,
				mouseX,
				mouseY,
				34,
				POPUP_TOOLS_Y + 50,
				false,
				page > 0,
				Component.translatable("spectatorMenu.previous_page"),
				() -> this.send(1203));
		centeredLabel(
				graphics,
				Component.literal(page + 1 + "/" + pages),
				62,
				POPUP_TOOLS_Y + 54,
				-9474193);
		pageArrow(
				graphics,
				mouseX,
				mouseY,
				78,
				POPUP_TOOLS_Y + 50,
				true,
				page + 1 < pages,
				Component.translatable("spectatorMenu.next_page"),
				() -> this.send(1204));
		button(
				graphics,
				mouseX,
				mouseY,
				160,
				POPUP_TOOLS_Y + 48,
				60,
				text("autocraft.close"),
				true,
				text("autocraft.close"),
				this::closeAutomationView);
	}

	/**
	 * Maps a preview status code to a translation key; 0 and any code outside 1 to 8 read as still
	 * checking.
	 */
	private static String previewStatusKey(int status) {
		String statusKey = switch (status) {
			case 1 -> "preview_ready";
			case 2 -> "preview_missing";
			case 3 -> "preview_busy";
			case 4 -> "preview_invalid";
			case 5 -> "preview_unavailable";
			case 6 -> "preview_invalid_amount";
			case 7 -> "preview_cyclic_dependency";
			case 8 -> "preview_plan_too_complex";
			default -> "preview_checking";
		};
		return "autocraft." + statusKey;
	}

	@Override
	protected boolean isArcaneStorageSlot(Slot slot) {
		// True only for indexes 0 to 83 whose slot object is the one at that index in this menu,
		// so an equal-index slot from elsewhere is rejected.
		return slot.index >= 0
				&& slot.index < 84
				&& this.menu.slots.get(slot.index) == slot;
	}

	@Override
	protected void extractSlot(
			GuiGraphicsExtractor graphics,
			Slot slot,
			int mouseX,
			int mouseY) {
		ItemStack stack = slot.getItem();
		// Custom drawing applies only to filled, non-craftable grid entries while nothing is
		// carried and no quick-craft drag is active; every other case goes to the superclass.
		if (this.isArcaneStorageSlot(slot)
				&& !stack.isEmpty()
				&& this.menu.getCarried().isEmpty()
				&& !this.isQuickCrafting
				&& !this.menu.isVisibleSlotCraftable(slot.index)) {
			// Same seed formula per position, so a given grid cell renders its item consistently.
			int seed = slot.x + slot.y * this.imageWidth;
			if (slot.isFake()) {
				graphics.fakeItem(stack, slot.x, slot.y, seed);
			} else {
				graphics.item(stack, slot.x, slot.y, seed);
			}
			graphics.itemDecorations(this.font, stack, slot.x, slot.y, "");
			// Counts are drawn in compact form, and only above 1, because a single item shows no
			// number.
			if (stack.getCount() > 1) {
				VanillaMachineTextRenderer.itemCount(
						graphics,
						this.font,
						CompactItemCountFormatter.format(stack.getCount()),
						slot.x,
						slot.y);
			}
			return;
		}
		super.extractSlot(graphics, slot, mouseX, mouseY);
	}

	@Override
	protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
		List<Component> tooltip =
				new ArrayList<>(super.getTooltipFromContainerItem(stack));
		// Link slots are checked before the empty-stack test, so their state and battery lines
		// show even though the list starts from an item tooltip.
		int link = this.menu.linkSlotIndex(this.hoveredSlot);
		if (link >= 0) {
			tooltip.add(linkStateTooltip(link));
			ArcaneRangeLinkState state = this.menu.linkState(link);
			// Battery charge appears only for the NO_ENERGY and LOADED_PAID states, as stored
			// energy against 32000.
			if (state == ArcaneRangeLinkState.NO_ENERGY
					|| state == ArcaneRangeLinkState.LOADED_PAID) {
				tooltip.add(Component.translatable(
						"screen.arcane_realms_industrialized.arcane_range_link.battery",
						this.menu.linkEnergy(link),
						32000)
						.withStyle(ChatFormatting.GRAY));
			}
			return tooltip;
		}
		// Past this point each branch needs a hovered, non-empty slot; the first matching slot
		// kind adds its line and returns.
		if (this.hoveredSlot == null || stack.isEmpty()) {
			return tooltip;
		}
		if (this.menu.isPatternEncoderSlot(this.hoveredSlot)) {
			tooltip.add(text("pattern_slot_tooltip")
					.copy()
					.withStyle(ChatFormatting.GRAY));
			return tooltip;
		}
		if (this.menu.encodingOutputIndex(this.hoveredSlot) >= 0) {
			tooltip.add(text("manual_output_tooltip")
					.copy()
					.withStyle(ChatFormatting.GRAY));
			return tooltip;
		}
		int requirement = this.menu.requirementDisplayIndex(this.hoveredSlot);
		if (requirement >= 0) {
			int available = this.menu.data(
					32
							+ requirement);
			tooltip.add(text(
					"autocraft.resource_tooltip",
					available >= 32767
							? "32767+"
							: Integer.toString(available),
					this.menu.data(
							23
									+ requirement))
					.copy()
					.withStyle(ChatFormatting.GRAY));
			return tooltip;
		}
		if (this.isArcaneStorageSlot(this.hoveredSlot)) {
			// Grid entries get one hint: craftable takes precedence, then remove or add favorite
			// depending on the current flag.
			tooltip.add(text(
					this.menu.isVisibleSlotCraftable(this.hoveredSlot.index)
							? "craft_entry_tooltip"
							: this.menu.isVisibleSlotFavorite(this.hoveredSlot.index)
							? "favorite.remove"
							: "favorite.add")
					.copy()
					.withStyle(ChatFormatting.GRAY));
		}
		return tooltip;
	}

	private Component linkStateTooltip(int link) {
		// The key suffix is the lowercased enum name; Locale.ROOT keeps case mapping independent
		// of the user's locale.
		return Component.translatable(
				"screen.arcane_realms_industrialized.arcane_range_link.state."
						+ this.menu.linkState(link).name().toLowerCase(Locale.ROOT))
				.withStyle(ChatFormatting.GRAY);
	}

	private void drawCatalogueMarkers(GuiGraphicsExtractor graphics) {
		for (int index = 0; index < 84; index++) {
			// A star goes only on favorites that are not craftable and hold an item, placed one
			// pixel above the slot's top-left corner.
			if (!this.menu.isVisibleSlotFavorite(index)
					|| this.menu.isVisibleSlotCraftable(index)
					|| !this.menu.slots.get(index).hasItem()) {
				continue;
			}
			Slot slot = this.menu.slots.get(index);
			graphics.text(
					this.font,
					"*",
					this.leftPos + slot.x,
					this.topPos + slot.y - 1,
					-171,
					true);
		}
	}

	/**
	 * Tooltip priority: a control under the cursor, then the energy bar, then the title strip,
	 * then the amount box on view 1, then job cards on view 3. Storage-page hints come last and
	 * only for view 0.
	 */
	private void drawControlTooltip(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int view) {
		for (Control control : this.controls) {
			if (control.contains(
					mouseX - this.leftPos,
					mouseY - this.topPos)) {
				// One-line tooltips use the single-component call and longer lists use the
				// component-list call; the first matching control wins.
				if (control.tooltip().size() == 1) {
					graphics.setTooltipForNextFrame(
							control.tooltip().get(0),
							mouseX,
							mouseY);
				} else {
					graphics.setComponentTooltipForNextFrame(
							this.font,
							control.tooltip(),
							mouseX,
							mouseY);
				}
				return;
			}
		}
		if (inside(mouseX, mouseY, ENERGY_X, ENERGY_Y - 1, ENERGY_WIDTH, 7)) {
			graphics.setTooltipForNextFrame(
					text(
							"energy_tooltip",
							this.menu.data(0),
							this.menu.data(1)),
					mouseX,
					mouseY);
			return;
		}
		// Hovering the top 18 pixels of the panel shows network, storage, range and pattern totals
		// together.
		if (inside(mouseX, mouseY, 0, 0, WIDTH, 18)) {
			graphics.setComponentTooltipForNextFrame(
					this.font,
					List.of(
							text(
									"network_summary",
									this.menu.data(3),
									this.menu.data(14)),
							text(
									"storage_summary",
									this.menu.data(4),
									this.menu.data(5)),
							text("range", this.menu.data(8)),
							text(
									"pattern_count",
									this.menu.data(15))),
					mouseX,
					mouseY);
			return;
		}
		if (view == 1
				&& inside(
						mouseX,
						mouseY,
						AMOUNT_X,
						AMOUNT_Y,
						AMOUNT_WIDTH,
						16)) {
			graphics.setTooltipForNextFrame(
					text("autocraft.quantity_hint"),
					mouseX,
					mouseY);
			return;
		}
		if (view == 3) {
			drawJobTooltip(graphics, mouseX, mouseY);
			return;
		}
		if (view != 0) {
			return;
		}
		if (!this.searchField.isFocused()
				&& inside(mouseX, mouseY, SEARCH_X, SEARCH_Y, SEARCH_WIDTH, 16)) {
			graphics.setTooltipForNextFrame(text("search_tooltip"), mouseX, mouseY);
		} else if (this.menu.interfaceMode() == 1) {
			// The pattern slot hint shows only while that slot is empty, so it does not add to an
			// item's own tooltip.
			if (inside(
					mouseX,
					mouseY,
					300,
					POPUP_TOOLS_Y + 15,
					18,
					18)
					&& (this.hoveredSlot == null || !this.hoveredSlot.hasItem())) {
				graphics.setTooltipForNextFrame(
						text("pattern_slot_tooltip"),
						mouseX,
						mouseY);
			}
		} else if (this.menu.interfaceMode() == 2) {
			int link = this.menu.linkSlotIndex(this.slotAt(mouseX, mouseY));
			// link slots start at menu slot 117
			if (link >= 0
					&& !this.menu.slots.get(117 + link)
							.hasItem()) {
				graphics.setTooltipForNextFrame(
						linkStateTooltip(link),
						mouseX,
						mouseY);
			}
		}
	}

	/**
	 * Reuses the card geometry from drawJobs. The first card under the cursor shows its name,
	 * state (from data 80 + i) and four progress values from the data blocks at 44, 53, 62 and 71.
	 */
	private void drawJobTooltip(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY) {
		for (int index = 0; index < 9; index++) {
			ItemStack result = this.menu.visibleCraftJob(index);
			if (result.isEmpty()) {
				continue;
			}
			int x = JOB_CARD_X
					+ (index % 3)
							* (JOB_CARD_WIDTH + 1);
			int y = JOB_CARD_Y
					+ (index / 3)
							* (JOB_CARD_HEIGHT + 1);
			if (!inside(mouseX, mouseY, x, y, JOB_CARD_WIDTH, JOB_CARD_HEIGHT)) {
				continue;
			}
			ArcaneCraftJobSnapshot.State state = ArcaneCraftJobSnapshot.State.fromOrdinal(
					this.menu.data(
							80 + index));
			graphics.setComponentTooltipForNextFrame(
					this.font,
					List.of(
							result.getHoverName(),
							text("autocraft.job." + state.name().toLowerCase(Locale.ROOT)),
							text(
									"autocraft.job_progress",
									this.menu.data(44 + index),
									this.menu.data(53 + index),
									this.menu.data(62 + index),
									this.menu.data(71 + index))),
					mouseX,
					mouseY);
			return;
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Without a client or game mode no button ids can be sent, so handling falls straight to
		// the superclass.
		if (this.minecraft == null || this.minecraft.gameMode == null) {
			return super.mouseClicked(event, doubleClick);
		}
		// State and leftPos are refreshed before hit-testing, so clicks use the same positions as
		// the frame the user saw.
		this.updateFields();
		this.applyPopupShift();
		double mouseX = event.x();
		double mouseY = event.y();
		int view = this.menu.data(18);
		// Clicks in the amount box go straight to the superclass so the edit box can take focus
		// before any control test.
		if (view == 1
				&& inside(
						mouseX,
						mouseY,
						AMOUNT_X,
						AMOUNT_Y,
						AMOUNT_WIDTH,
						16)) {
			return super.mouseClicked(event, doubleClick);
		}
		// Only the left button triggers controls. A click on a disabled control is still consumed,
		// so it neither acts nor reaches a slot behind it.
		if (event.button() == 0) {
			for (Control control : this.controls) {
				if (control.contains(mouseX - this.leftPos, mouseY - this.topPos)) {
					if (control.enabled()) {
						VanillaScreenKit.click();
						control.action().run();
					}
					return true;
				}
			}
		}
		if (!this.storagePage()) {
			return super.mouseClicked(event, doubleClick);
		}

		Slot clickedSlot = this.slotAt(mouseX, mouseY);
		// Middle click on a filled, non-craftable grid entry sends 100 plus the slot index;
		// craftable entries are excluded.
		if (event.button() == 2
				&& clickedSlot != null
				&& isArcaneStorageSlot(clickedSlot)
				&& clickedSlot.hasItem()
				&& !this.menu.isVisibleSlotCraftable(clickedSlot.index)) {
			this.resetScrollInput();
			// middle click toggles the favorite for the clicked entry
			this.send(100
					+ clickedSlot.index);
			return true;
		}
		if (event.button() != 0) {
			return super.mouseClicked(event, doubleClick);
		}

		// The scroller track is 14 wide. A click there is consumed even with nothing to scroll, so
		// it never falls through to slots.
		if (inside(mouseX, mouseY, SCROLLER_X, SCROLLER_Y, 14, SCROLLER_HEIGHT)) {
			if (this.maxScrollRow() > 0) {
				// Knob top example: 10 extra rows at row 5 gives progress 0.5, so the knob sits at
				// topPos + 48 + round(111 * 0.5) = topPos + 104.
				int knobTop = this.topPos + SCROLLER_Y + 1
						+ Math.round((SCROLLER_HEIGHT - 17) * this.scrollProgress());
				// Grabbing inside the 15-pixel knob keeps that offset; clicking elsewhere on the
				// track centers the knob on the cursor (7.5) and jumps there.
				this.scrollbarGrabOffset = mouseY >= knobTop && mouseY < knobTop + 15
						? mouseY - knobTop
						: 7.5D;
				this.draggingScrollbar = true;
				this.scrollToMouse(mouseY);
			}
			return true;
		}
		int mode = this.menu.interfaceMode();
		// A left click with an empty cursor on a craftable entry opens the quantity page, but only
		// in modes 0 and 3; other modes let the superclass handle the slot.
		if ((mode == 0
						|| mode == 3)
				&& this.menu.getCarried().isEmpty()
				&& clickedSlot != null
				&& isArcaneStorageSlot(clickedSlot)
				&& clickedSlot.hasItem()
				&& this.menu.isVisibleSlotCraftable(clickedSlot.index)) {
			this.openAutocraftQuantity(clickedSlot.index);
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	protected boolean hasClickedOutside(
			double mouseX,
			double mouseY,
			int left,
			int top) {
		// The rail and the visible popup lie outside the image, so they are reported as inside to
		// keep clicks there from counting as outside the container.
		if (this.storagePage()
				&& VanillaScreenKit.inside(
						mouseX,
						mouseY,
						left + RAIL_X,
						top + RAIL_Y,
						RAIL_WIDTH,
						RAIL_HEIGHT)) {
			return false;
		}
		if (this.popupVisible()
				&& VanillaScreenKit.inside(
						mouseX,
						mouseY,
						left + POPUP_X,
						top + POPUP_Y,
						POPUP_WIDTH,
						POPUP_HEIGHT)) {
			return false;
		}
		return super.hasClickedOutside(mouseX, mouseY, left, top);
	}

	@Override
	public boolean mouseDragged(
			MouseButtonEvent event,
			double dragX,
			double dragY) {
		// The drag is consumed while the knob is held, even if the page changed; scrolling applies
		// only on the storage page.
		if (this.draggingScrollbar && event.button() == 0) {
			if (this.storagePage()) {
				this.scrollToMouse(event.y());
			}
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0 && this.draggingScrollbar) {
			this.draggingScrollbar = false;
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(
			double mouseX,
			double mouseY,
			double scrollX,
			double scrollY) {
		// The 233-pixel width runs from GRID_X - 1 = 7 to 240, which is SCROLLER_X + 14, so the
		// wheel works over the grid and the scroller alike.
		if (this.storagePage()
				&& scrollY != 0.0D
				&& inside(
						mouseX,
						mouseY,
						GRID_X - 1,
						GRID_Y - 1,
						233,
						GRID_HEIGHT + 2)) {
			if (this.maxScrollRow() > 0) {
				// At least one row per notch: a smooth-scroll delta of 0.3 rounds to 0 and becomes
				// 1. A positive delta moves up, toward row 0.
				int rows = (int) Math.max(1.0D, Math.round(Math.abs(scrollY)));
				this.requestScrollRow(this.scrollRow() + (scrollY > 0.0D ? -rows : rows));
			}
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	private int maxScrollRow() {
		// Negative synced values are treated as 0, meaning nothing to scroll.
		return Math.max(0, this.menu.data(118));
	}

	private int scrollRow() {
		// The pending row wins over the synced data(117), and the result is clamped to
		// 0..maxScrollRow in case the range shrank.
		return Mth.clamp(
				this.pendingScrollRow >= 0
						? this.pendingScrollRow
						: this.menu.data(117),
				0,
				this.maxScrollRow());
	}

	private float scrollProgress() {
		// Fraction of the range, 0 when nothing scrolls: row 3 of 12 gives 0.25.
		return this.maxScrollRow() == 0
				? 0.0F
				: (float) this.scrollRow() / this.maxScrollRow();
	}

	private void scrollToMouse(double mouseY) {
		// 111 equals SCROLLER_HEIGHT - 17, the knob travel used when drawing. With the grab offset
		// removed, the knob top maps from 0 to 1, and progress 0.5 over 10 rows requests row 5.
		double travel = 111.0D;
		double progress = Mth.clamp(
				(mouseY - this.topPos - SCROLLER_Y - 1.0D
						- this.scrollbarGrabOffset) / travel,
				0.0D,
				1.0D);
		this.requestScrollRow((int) Math.round(progress * this.maxScrollRow()));
	}

	private void requestScrollRow(int row) {
		if (this.minecraft == null
				|| this.minecraft.gameMode == null
				|| !this.storagePage()) {
			return;
		}
		int clamped = Mth.clamp(row, 0, this.maxScrollRow());
		// Skipping a request for the current row avoids sending repeat button clicks during a drag
		// that stays on one row.
		if (clamped == this.scrollRow()) {
			return;
		}
		// The pending row is set before sending, so the knob moves now; updateFields clears it
		// once the server echoes the row.
		this.pendingScrollRow = clamped;
		this.minecraft.gameMode.handleInventoryButtonClick(
				this.menu.containerId,
				ArcaneStorageTerminalMenu.scrollRowButtonId(clamped));
	}

	private void resetScrollInput() {
		this.draggingScrollbar = false;
		// observedScrollRow is reset too, so the next updateFields treats the synced row as new.
		this.pendingScrollRow = -1;
		this.observedScrollRow = -1;
	}

	private Slot slotAt(double mouseX, double mouseY) {
		for (Slot slot : this.menu.slots) {
			// Returns the first active slot, in menu order, whose 18x18 box (one pixel around the
			// 16-pixel item) holds the cursor, or null if none does.
			if (slot.isActive()
					&& inside(
							mouseX,
							mouseY,
							slot.x - 1,
							slot.y - 1,
							18,
							18)) {
				return slot;
			}
		}
		return null;
	}

	private void openAutocraftQuantity(int visibleSlot) {
		// Opening requires data(2) to be 1 (the same flag drawStatus reads as powered) and a
		// non-empty pattern result for the slot; otherwise the click does nothing.
		if (this.menu.data(2) != 1
				|| this.menu.visiblePatternResult(visibleSlot).isEmpty()) {
			return;
		}
		this.searchField.setFocused(false);
		// Each opening starts from an amount of 1 instead of the last value typed.
		this.autocraftAmountField.setValue("1");
		this.resetScrollInput();
		this.send(ArcaneStorageTerminalMenu.openAutocraftButtonId(visibleSlot));
	}

	private void reviewAutocraft() {
		// The normalized amount is written back, so an entry of "0" becomes "1" and the field
		// shows what was sent in the payload.
		int amount = this.requestedAutocraftItems();
		this.autocraftAmountField.setValue(Integer.toString(amount));
		this.autocraftAmountField.setFocused(false);
		ClientPacketDistributor.sendToServer(new ArcaneStorageTerminalAutocraftAmountPayload(
				this.menu.containerId,
				amount));
	}

	private void closeAutomationView() {
		this.autocraftAmountField.setFocused(false);
		this.resetScrollInput();
		this.send(1201);
	}

	/**
	 * Parses as long, then clamps to 1..Integer.MAX_VALUE: "0" gives 1, "9999999999" gives
	 * 2147483647, and empty text throws and gives 1.
	 */
	private int requestedAutocraftItems() {
		if (this.autocraftAmountField == null) {
			return 1;
		}
		try {
			return (int) Math.max(
					1L,
					Math.min(
							Integer.MAX_VALUE,
							Long.parseLong(this.autocraftAmountField.getValue())));
		} catch (NumberFormatException ignored) {
			return 1;
		}
	}

	private void adjustAutocraftAmount(int delta) {
		// Long arithmetic keeps MAX_VALUE + 1 from wrapping to a negative number before the clamp.
		this.autocraftAmountField.setValue(Long.toString(Math.max(
				1L,
				Math.min(
						Integer.MAX_VALUE,
						(long) this.requestedAutocraftItems() + delta))));
	}

	private void send(int id) {
		// Without a client or game mode the button id is dropped silently.
		if (this.minecraft != null && this.minecraft.gameMode != null) {
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
		}
	}

	/**
	 * Single-tooltip overload that wraps the line in a list and delegates.
	 */
	private void iconButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			net.minecraft.world.item.ItemStack icon,
			boolean enabled,
			Component tooltip,
			Runnable action) {
		iconButton(
				graphics,
				mouseX,
				mouseY,
				x,
				y,
				icon,
				enabled,
				List.of(tooltip),
				action);
	}

	private void iconButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			net.minecraft.world.item.ItemStack icon,
			boolean enabled,
			List<Component> tooltip,
			Runnable action) {
		// Icon buttons are 22 square, and the hover flag uses the same box that the Control
		// registers.
		VanillaScreenKit.iconButton(
				graphics,
				this.leftPos + x,
				this.topPos + y,
				22,
				22,
				icon,
				enabled,
				this.inside(
						mouseX,
						mouseY,
						x,
						y,
						22,
						22));
		this.controls.add(new Control(
				x,
				y,
				22,
				22,
				enabled,
				tooltip,
				action));
	}

	private void spriteButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			net.minecraft.resources.Identifier icon,
			boolean enabled,
			List<Component> tooltip,
			Runnable action) {
		// Draws a 16x16 sprite inside a 22-square button; enabled state goes into both the drawing
		// and the Control.
		VanillaScreenKit.spriteButton(
				graphics,
				this.leftPos + x,
				this.topPos + y,
				22,
				22,
				icon,
				16,
				16,
				enabled,
				this.inside(
						mouseX,
						mouseY,
						x,
						y,
						22,
						22));
		this.controls.add(new Control(
				x,
				y,
				22,
				22,
				enabled,
				tooltip,
				action));
	}

	private void toggleButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			net.minecraft.world.item.ItemStack icon,
			boolean on,
			Component tooltip,
			Runnable action) {
		toggleButton(
				graphics,
				mouseX,
				mouseY,
				x,
				y,
				icon,
				on,
				List.of(tooltip),
				action);
	}

	private void toggleButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			net.minecraft.world.item.ItemStack icon,
			boolean on,
			List<Component> tooltip,
			Runnable action) {
		// Toggles are drawn and registered as always enabled; only the on flag changes their look.
		VanillaScreenKit.toggle(
				graphics,
				this.leftPos + x,
				this.topPos + y,
				icon,
				on,
				true,
				this.inside(
						mouseX,
						mouseY,
						x,
						y,
						22,
						22));
		this.controls.add(new Control(
				x,
				y,
				22,
				22,
				true,
				tooltip,
				action));
	}

	private void crossButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			boolean enabled,
			Component tooltip,
			Runnable action) {
		crossButton(
				graphics,
				mouseX,
				mouseY,
				x,
				y,
				enabled,
				List.of(tooltip),
				action);
	}

	private void crossButton(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			boolean enabled,
			List<Component> tooltip,
			Runnable action) {
		// Same box as spriteButton but with the cross sprite at 12x12.
		VanillaScreenKit.spriteButton(
				graphics,
				this.leftPos + x,
				this.topPos + y,
				22,
				22,
				CROSS,
				12,
				12,
				enabled,
				this.inside(
						mouseX,
						mouseY,
						x,
						y,
						22,
						22));
		this.controls.add(new Control(
				x,
				y,
				22,
				22,
				enabled,
				tooltip,
				action));
	}

	private void button(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			int width,
			Component caption,
			boolean enabled,
			Component tooltip,
			Runnable action) {
		// Text buttons are 20 high and width is set per call; hover and hit box share that
		// rectangle.
		VanillaScreenKit.button(
				graphics,
				this.font,
				this.leftPos + x,
				this.topPos + y,
				width,
				20,
				caption,
				enabled,
				this.inside(mouseX, mouseY, x, y, width, 20));
		this.controls.add(new Control(
				x,
				y,
				width,
				20,
				enabled,
				List.of(tooltip),
				action));
	}

	private void pageArrow(
			GuiGraphicsExtractor graphics,
			int mouseX,
			int mouseY,
			int x,
			int y,
			boolean next,
			boolean enabled,
			Component tooltip,
			Runnable action) {
		// Arrows use a 12x17 box and show the hover look only when enabled, though a disabled
		// arrow's Control still consumes clicks.
		VanillaScreenKit.pageArrow(
				graphics,
				this.leftPos + x,
				this.topPos + y,
				next,
				enabled && inside(
						mouseX,
						mouseY,
						x,
						y,
						12,
						17));
		this.controls.add(new Control(
				x,
				y,
				12,
				17,
				enabled,
				List.of(tooltip),
				action));
	}

	private void slot(
			GuiGraphicsExtractor graphics,
			int x,
			int y) {
		VanillaScreenKit.slot(graphics, this.leftPos + x, this.topPos + y);
	}

	private void label(
			GuiGraphicsExtractor graphics,
			Component value,
			int x,
			int y) {
		VanillaScreenKit.label(graphics, this.font, value, this.leftPos + x, this.topPos + y);
	}

	private void centeredLabel(
			GuiGraphicsExtractor graphics,
			Component value,
			int centerX,
			int y,
			int color) {
		graphics.text(
				this.font,
				value,
				this.leftPos + centerX - this.font.width(value) / 2,
				this.topPos + y,
				color,
				false);
	}

	private void clippedLabel(
			GuiGraphicsExtractor graphics,
			Component value,
			int x,
			int y,
			int width,
			int color) {
		// Too-wide text is cut to fit the width minus the ellipsis, then the ellipsis is added, so
		// the result stays within the given width; at least zero width is kept.
		String line = value.getString();
		if (this.font.width(line) > width) {
			line = this.font.plainSubstrByWidth(
					line,
					Math.max(0, width - this.font.width("…"))) + "…";
		}
		graphics.text(this.font, line, this.leftPos + x, this.topPos + y, color, false);
	}

	private boolean inside(
			double mouseX,
			double mouseY,
			int x,
			int y,
			int width,
			int height) {
		// x and y are panel-relative; leftPos and topPos are added here so callers can pass layout
		// constants directly.
		return VanillaScreenKit.inside(
				mouseX,
				mouseY,
				this.leftPos + x,
				this.topPos + y,
				width,
				height);
	}

	private static Component text(String suffix, Object... arguments) {
		return Component.translatable(KEY + suffix, arguments);
	}

	/**
	 * A hit box in panel-relative coordinates with its tooltip lines and click action. The
	 * disabled flag blocks only the action; the box still catches clicks.
	 */
	private record Control(
			int x,
			int y,
			int width,
			int height,
			boolean enabled,
			List<Component> tooltip,
			Runnable action) {

		/**
		 * Callers pass the mouse position minus leftPos and topPos, since the box holds no panel
		 * offset.
		 */
		private boolean contains(double mouseX, double mouseY) {
			return VanillaScreenKit.inside(mouseX, mouseY, x, y, width, height);
		}
	}
}
