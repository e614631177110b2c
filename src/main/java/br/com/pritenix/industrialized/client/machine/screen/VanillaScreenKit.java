/*
 * Paints vanilla-looking container widgets onto a GuiGraphicsExtractor. Each painter takes screen
 * coordinates and draws vanilla sprites, the mod's own sprites from TechnologyContentIds, or plain
 * filled rectangles. Bigger widgets are built from smaller ones: icon and sprite buttons paint a
 * plain button first, and the scrollers paint a well before their knob. The scroller painters
 * return the knob's position so the caller can hit-test it with inside(). The class keeps no
 * mutable state; only constants are shared, and click() is the single method that plays a sound
 * rather than drawing.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.TechnologyContentIds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/**
 * Paints vanilla-looking widgets for the machine screens: panels, slots, tabs, buttons, toggles,
 * text fields, scrollers, page arrows, energy bars and labels.
 */
public final class VanillaScreenKit {

	// --- Text colours -------------------------------------------------------------------------

	/** Label ink. */
	public static final int LABEL = 0xFF404040;

	/** Secondary label ink. */
	public static final int MUTED = 0xFF6F6F6F;

	/** Bright button ink. */
	public static final int BUTTON_TEXT = 0xFFFFFFFF;

	/** Disabled button ink. */
	public static final int BUTTON_TEXT_DISABLED = 0xFFA0A0A0;

	/**
	 * Ink that costLine uses when the cost can be met.
	 */
	public static final int GOOD = 0xFF80FF20;

	/**
	 * Ink that costLine uses when the cost cannot be met.
	 */
	public static final int BAD = 0xFFFF6060;

	/**
	 * Black with alpha 0x4F, so the panel still shows through faintly behind a cost line.
	 */
	public static final int COST_BACKDROP = 0x4F000000;

	/**
	 * White at alpha 0x80, half transparent.
	 */
	public static final int HOVER_WASH = 0x80FFFFFF;

	// --- Sizes --------------------------------------------------------------------------------

	public static final int SLOT_SIZE = 18;
	/**
	 * Tab sprite size; topTab raises the tab so its bottom 4 pixels overlap the panel's top edge.
	 */
	public static final int TAB_WIDTH = 26;
	public static final int TAB_HEIGHT = 32;
	/**
	 * One pixel more than TAB_WIDTH.
	 */
	public static final int TAB_SPACING = 27;
	/** Side of a toggle button. */
	public static final int TOGGLE_SIZE = 22;
	/**
	 * Size of the creative scroller knob; scroller() makes its well 2 pixels wider than this to
	 * leave a one-pixel border.
	 */
	public static final int SCROLLER_WIDTH = 12;
	public static final int SCROLLER_HEIGHT = 15;
	/**
	 * Size of the upright villager knob; sidewaysScroller swaps these two values to lay it
	 * horizontally.
	 */
	public static final int NARROW_SCROLLER_WIDTH = 6;
	public static final int NARROW_SCROLLER_HEIGHT = 27;
	public static final int PAGE_ARROW_WIDTH = 12;
	public static final int PAGE_ARROW_HEIGHT = 17;
	/**
	 * Height of the anvil field sprite and of every piece textField cuts from it.
	 */
	public static final int TEXT_FIELD_HEIGHT = 16;
	/** Height of the energy bar. */
	public static final int BAR_HEIGHT = 5;
	public static final int GAUGE_WIDTH = 14;
	public static final int CHECKBOX_SIZE = 20;
	/**
	 * Size of the region copied out of crafting_table.png by craftingArrow.
	 */
	public static final int CRAFTING_ARROW_WIDTH = 22;
	public static final int CRAFTING_ARROW_HEIGHT = 15;

	/**
	 * Vanilla sprite ids, resolved in the default (minecraft) namespace.
	 */
	private static final Identifier SLOT = Identifier.withDefaultNamespace("container/slot");
	private static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
	private static final Identifier BUTTON_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/button_highlighted");
	private static final Identifier BUTTON_DISABLED = Identifier.withDefaultNamespace("widget/button_disabled");
	private static final Identifier TOGGLE = Identifier.withDefaultNamespace("container/beacon/button");
	private static final Identifier TOGGLE_SELECTED = Identifier.withDefaultNamespace("container/beacon/button_selected");
	private static final Identifier TOGGLE_HIGHLIGHTED = Identifier.withDefaultNamespace("container/beacon/button_highlighted");
	private static final Identifier TOGGLE_DISABLED = Identifier.withDefaultNamespace("container/beacon/button_disabled");
	private static final Identifier TEXT_FIELD = Identifier.withDefaultNamespace("container/anvil/text_field");
	private static final Identifier TEXT_FIELD_DISABLED = Identifier.withDefaultNamespace("container/anvil/text_field_disabled");
	private static final Identifier SCROLLER = Identifier.withDefaultNamespace("container/creative_inventory/scroller");
	private static final Identifier SCROLLER_DISABLED = Identifier.withDefaultNamespace("container/creative_inventory/scroller_disabled");
	private static final Identifier NARROW_SCROLLER = Identifier.withDefaultNamespace("container/villager/scroller");
	private static final Identifier NARROW_SCROLLER_DISABLED = Identifier.withDefaultNamespace("container/villager/scroller_disabled");
	private static final Identifier PAGE_BACK = Identifier.withDefaultNamespace("recipe_book/page_backward");
	private static final Identifier PAGE_BACK_LIT = Identifier.withDefaultNamespace("recipe_book/page_backward_highlighted");
	private static final Identifier PAGE_FORWARD = Identifier.withDefaultNamespace("recipe_book/page_forward");
	private static final Identifier PAGE_FORWARD_LIT = Identifier.withDefaultNamespace("recipe_book/page_forward_highlighted");
	/**
	 * A full texture path rather than a sprite id, so craftingArrow reads it with blit and
	 * explicit UV coordinates.
	 */
	private static final Identifier CRAFTING_TABLE = Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");

	/**
	 * The mod's own sprites, resolved through TechnologyContentIds.
	 */
	private static final Identifier BADGE_SEND = TechnologyContentIds.id("container/machine/connection_send");
	private static final Identifier BADGE_RECEIVE = TechnologyContentIds.id("container/machine/connection_receive");
	private static final Identifier BADGE_BOTH = TechnologyContentIds.id("container/machine/connection_both");
	private static final Identifier BAR = TechnologyContentIds.id("container/machine/energy_bar_background");
	private static final Identifier BAR_FILL = TechnologyContentIds.id("container/machine/energy_bar_fill");
	private static final Identifier GAUGE = TechnologyContentIds.id("container/machine/energy_gauge_background");
	private static final Identifier GAUGE_FILL = TechnologyContentIds.id("container/machine/energy_gauge_fill");

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private VanillaScreenKit() {
	}

	// --- Frames -------------------------------------------------------------------------------

	/** The vanilla container panel: a black outline, bevelled edges and a grey body. */
	public static void panel(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
		// ARGB colours, all fully opaque.
		final int outline = 0xFF000000;
		final int light = 0xFFFFFFFF;
		final int dark = 0xFF555555;
		final int body = 0xFFC6C6C6;

		// Four outline edges, each stopping 2 to 3 pixels short of the corners; the single-pixel
		// fills below step diagonally across each corner to round it.
		graphics.fill(x + 2, y, x + width - 3, y + 1, outline);
		graphics.fill(x + 3, y + height - 1, x + width - 2, y + height, outline);
		graphics.fill(x, y + 2, x + 1, y + height - 3, outline);
		graphics.fill(x + width - 1, y + 3, x + width, y + height - 2, outline);
		graphics.fill(x + 1, y + 1, x + 2, y + 2, outline);
		graphics.fill(x + width - 3, y + 1, x + width - 2, y + 2, outline);
		graphics.fill(x + width - 2, y + 2, x + width - 1, y + 3, outline);
		graphics.fill(x + 1, y + height - 3, x + 2, y + height - 2, outline);
		graphics.fill(x + 2, y + height - 2, x + 3, y + height - 1, outline);
		graphics.fill(x + width - 2, y + height - 2, x + width - 1, y + height - 1, outline);

		// Later fills paint over earlier ones, so the body comes first and the light and dark
		// bevels are layered on top of it.
		graphics.fill(x + 1, y + 2, x + width - 1, y + height - 2, body);
		// Two-pixel light bevel along the top; the next fill adds the same bevel down the left
		// side.
		graphics.fill(x + 2, y + 1, x + width - 3, y + 3, light);
		graphics.fill(x + 1, y + 2, x + 3, y + height - 3, light);
		// Two-pixel dark bevel along the bottom and right, plus one extra dark pixel inside the
		// bottom-right corner.
		graphics.fill(x + 3, y + height - 3, x + width - 1, y + height - 1, dark);
		graphics.fill(x + width - 3, y + 3, x + width - 1, y + height - 1, dark);
		graphics.fill(x + width - 4, y + height - 4, x + width - 3, y + height - 3, dark);
		// Where the light and dark bevels meet, at the bottom-left and top-right, the pixel goes
		// back to body grey.
		graphics.fill(x + 2, y + height - 3, x + 3, y + height - 2, body);
		graphics.fill(x + width - 3, y + 2, x + width - 2, y + 3, body);
	}

	/** A recessed well: dark top-left edge, light bottom-right edge, mid-grey inside. */
	public static void well(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
		// White fills the whole rectangle, dark covers all but the last row and column, and grey
		// covers the inside. What remains is a one-pixel dark edge at top-left and white at
		// bottom-right. With a width of 14, for example, column 13 stays white.
		graphics.fill(x, y, x + width, y + height, 0xFFFFFFFF);
		graphics.fill(x, y, x + width - 1, y + height - 1, 0xFF373737);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF8B8B8B);
	}

	/** A sunken outline: grey top and left edges, white bottom and right edges. */
	public static void groove(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
		// Draws only the edges and leaves the inside as it was. The grey edges stop one pixel
		// short and the white edges start one pixel in, so each colour owns one corner.
		graphics.fill(x, y, x + width - 1, y + 1, 0xFF8B8B8B);
		graphics.fill(x, y, x + 1, y + height - 1, 0xFF8B8B8B);
		graphics.fill(x + 1, y + height - 1, x + width, y + height, 0xFFFFFFFF);
		graphics.fill(x + width - 1, y + 1, x + width, y + height, 0xFFFFFFFF);
	}

	/** A vanilla checkbox. */
	public static void checkbox(final GuiGraphicsExtractor graphics, final int x, final int y, final boolean selected, final boolean hovered) {
		// The sprite name is built from the two flags; selected and hovered together give
		// "widget/checkbox_selected_highlighted".
		final String name = "widget/checkbox" + (selected ? "_selected" : "") + (hovered ? "_highlighted" : "");
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(name), x, y, CHECKBOX_SIZE, CHECKBOX_SIZE);
	}

	/** A badge showing whether a connection sends, receives or both; nothing when it does neither. */
	public static void connectionBadge(final GuiGraphicsExtractor graphics, final boolean sends, final boolean receives, final int centerX,
			final int centerY) {
		// With neither direction set, nothing is drawn at all.
		if (!sends && !receives) {
			return;
		}
		// Both directions take priority over either one alone.
		final Identifier sprite = sends && receives ? BADGE_BOTH : sends ? BADGE_SEND : BADGE_RECEIVE;
		// The two-way badge is one pixel taller. Integer halving centres it, so a height of 9 puts
		// the top at centerY - 4; every badge is 7 wide with its left edge at centerX - 3.
		final int height = sends && receives ? 9 : 8;
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, centerX - 3, centerY - height / 2, 7, height);
	}

	// --- Slots and the player inventory ------------------------------------------------------

	/** One slot. */
	public static void slot(final GuiGraphicsExtractor graphics, final int itemX, final int itemY) {
		// [itemX, itemY] is where the 16-pixel item sits; the 18-pixel slot frame starts one pixel
		// up and to the left of it.
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, itemX - 1, itemY - 1, SLOT_SIZE, SLOT_SIZE);
	}

	/**
	 * The three rows of the player's main inventory and the separated hotbar row, the way every
	 * vanilla screen lays them out. [itemX, itemY] is the top-left item position of the first slot.
	 */
	public static void playerSlots(final GuiGraphicsExtractor graphics, final int itemX, final int itemY) {
		// Three rows of nine slots on an 18-pixel pitch, so neighbouring frames share no gap.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				slot(graphics, itemX + column * SLOT_SIZE, itemY + row * SLOT_SIZE);
			}
		}
		for (int column = 0; column < 9; column++) {
			// The hotbar sits 4 pixels below the main rows, at an offset of 3 × 18 + 4 = 58 from
			// itemY.
			slot(graphics, itemX + column * SLOT_SIZE, itemY + 3 * SLOT_SIZE + 4);
		}
	}

	// --- Creative tabs ------------------------------------------------------------------------

	/**
	 * A creative-style tab on the panel's top edge. [column] picks the tab sprite and is clamped to
	 * vanilla's seven.
	 */
	public static void topTab(final GuiGraphicsExtractor graphics, final int x, final int panelTop, final int column, final boolean selected,
			final ItemStack icon) {
		// Sprite suffixes run from 1 to 7, so the column is clamped to 0..6 and then shifted by
		// one; a column of 9 ends up on sprite 7.
		final int index = Mth.clamp(column, 0, 6) + 1;
		final Identifier sprite = Identifier.withDefaultNamespace(
				"container/creative_inventory/tab_top_" + (selected ? "selected_" : "unselected_") + index);
		// The tab starts TAB_HEIGHT - 4 = 28 pixels above panelTop, so it overlaps the panel by 4
		// pixels.
		final int tabY = panelTop - (TAB_HEIGHT - 4);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, tabY, TAB_WIDTH, TAB_HEIGHT);
		// Fixed offset that places the 16-pixel item inside the tab's face.
		graphics.item(icon, x + 5, tabY + 9);
	}

	/**
	 * Counts only the 28 pixels above the panel, so a click on the overlapping strip falls through
	 * to the panel.
	 */
	public static boolean insideTopTab(final double mouseX, final double mouseY, final int x, final int panelTop) {
		return inside(mouseX, mouseY, x, panelTop - (TAB_HEIGHT - 4), TAB_WIDTH, TAB_HEIGHT - 4);
	}

	// --- Buttons, toggles and fields ----------------------------------------------------------

	/** A vanilla button with an optional centred label. */
	public static void button(final GuiGraphicsExtractor graphics, final Font font, final int x, final int y, final int width, final int height,
			final Component label, final boolean active, final boolean hovered) {
		// Disabled wins over hovered, so a disabled button never lights up.
		final Identifier sprite = !active ? BUTTON_DISABLED : hovered ? BUTTON_HIGHLIGHTED : BUTTON;
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
		// Both label and font may be null; the icon buttons pass null for each.
		if (label != null) {
			// Treats the text as 8 pixels tall; a 20-pixel button puts it (20 - 8) / 2 = 6 pixels
			// down.
			graphics.centeredText(font, label, x + width / 2, y + (height - 8) / 2, active ? BUTTON_TEXT : BUTTON_TEXT_DISABLED);
		}
	}

	/** A button with an item centred on it. */
	public static void iconButton(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height,
			final ItemStack icon, final boolean active, final boolean hovered) {
		button(graphics, null, x, y, width, height, null, active, hovered);
		// Centres a 16-pixel item; integer division rounds any odd leftover toward the top-left.
		graphics.item(icon, x + (width - 16) / 2, y + (height - 16) / 2);
	}

	/** An icon button painted from one of the mod's own sprites. */
	public static void spriteButton(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height,
			final Identifier icon, final int iconWidth, final int iconHeight, final boolean active, final boolean hovered) {
		button(graphics, null, x, y, width, height, null, active, hovered);
		// The caller supplies the icon's own size, and the icon is centred the same way as an
		// item.
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x + (width - iconWidth) / 2, y + (height - iconHeight) / 2, iconWidth, iconHeight);
	}

	/** Identifier of one of the mod's machine icon sprites. */
	public static Identifier icon(final String name) {
		// The name is appended to the mod's container/machine/icon/ sprite folder.
		return TechnologyContentIds.id("container/machine/icon/" + name);
	}

	/** A beacon-style toggle button with an item icon. */
	public static void toggle(final GuiGraphicsExtractor graphics, final int x, final int y, final ItemStack icon, final boolean on,
			final boolean enabled, final boolean hovered) {
		// Priority order is disabled, then on, then hovered, so hovering over a toggle that is on
		// keeps the selected look.
		final Identifier sprite = !enabled ? TOGGLE_DISABLED : on ? TOGGLE_SELECTED : hovered ? TOGGLE_HIGHLIGHTED : TOGGLE;
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, TOGGLE_SIZE, TOGGLE_SIZE);
		// An inset of 3 pixels centres the 16-pixel icon in the 22-pixel toggle.
		graphics.item(icon, x + 3, y + 3);
	}

	/**
	 * Same as the item toggle, except that the icon is a sprite drawn at 16×16.
	 */
	public static void toggle(final GuiGraphicsExtractor graphics, final int x, final int y, final Identifier icon, final boolean on,
			final boolean enabled, final boolean hovered) {
		final Identifier sprite = !enabled ? TOGGLE_DISABLED : on ? TOGGLE_SELECTED : hovered ? TOGGLE_HIGHLIGHTED : TOGGLE;
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, TOGGLE_SIZE, TOGGLE_SIZE);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x + 3, y + 3, 16, 16);
	}

	/** The anvil's rename field, stretched to [width] by tiling its middle part. */
	public static void textField(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final boolean enabled) {
		// The anvil sprite is 110 wide. Its 2-pixel end caps are drawn once, and its 106-pixel
		// middle is tiled so any width keeps crisp edges.
		final Identifier sprite = enabled ? TEXT_FIELD : TEXT_FIELD_DISABLED;
		final int end = 2;
		final int spriteWidth = 110;
		final int middle = spriteWidth - 2 * end;

		// This overload takes the sprite's full 110×16 size plus a u, v offset, so only a
		// sub-region is drawn unstretched; here that is the left cap.
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, spriteWidth, TEXT_FIELD_HEIGHT, 0, 0, x, y, end, TEXT_FIELD_HEIGHT);
		// For a width of 250, pieces start at dx = 2, 108 and 214, and the last one is min(106,
		// 250 - 2 - 214) = 34 wide. When width is 4 or less the loop never runs.
		for (int dx = end; dx < width - end; dx += middle) {
			final int piece = Math.min(middle, width - end - dx);
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, spriteWidth, TEXT_FIELD_HEIGHT, end, 0, x + dx, y, piece, TEXT_FIELD_HEIGHT);
		}
		// The right cap lands on the last 2 pixels.
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, spriteWidth, TEXT_FIELD_HEIGHT, spriteWidth - end, 0, x + width - end, y, end,
				TEXT_FIELD_HEIGHT);
	}

	// --- Scrollers and page arrows ------------------------------------------------------------

	/** The creative inventory's vertical scroller; returns the knob's top. */
	public static int scroller(final GuiGraphicsExtractor graphics, final int x, final int y, final int height, final float progress,
			final boolean enabled) {
		// The well is SCROLLER_WIDTH + 2 wide, so the knob sits inside a one-pixel border.
		well(graphics, x, y, SCROLLER_WIDTH + 2, height);
		// Knob travel is height minus the 2 border pixels minus the knob's height. For height 112
		// and progress 0.5 that is round(95 × 0.5) = 48, so the knob top is y + 49. Progress
		// outside 0..1 is clamped.
		final int knob = y + 1 + Math.round((height - 2 - SCROLLER_HEIGHT) * Mth.clamp(progress, 0, 1));
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, enabled ? SCROLLER : SCROLLER_DISABLED, x + 1, knob, SCROLLER_WIDTH, SCROLLER_HEIGHT);
		return knob;
	}

	/** The villager trading screen's narrow vertical scroller; returns the knob's top. */
	public static int narrowScroller(final GuiGraphicsExtractor graphics, final int x, final int y, final int height, final float progress,
			final boolean enabled) {
		// Same as scroller(), using the narrow villager knob.
		well(graphics, x, y, NARROW_SCROLLER_WIDTH + 2, height);
		final int knob = y + 1 + Math.round((height - 2 - NARROW_SCROLLER_HEIGHT) * Mth.clamp(progress, 0, 1));
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, enabled ? NARROW_SCROLLER : NARROW_SCROLLER_DISABLED, x + 1, knob,
				NARROW_SCROLLER_WIDTH, NARROW_SCROLLER_HEIGHT);
		return knob;
	}

	/** The villager scroller rotated to run horizontally; returns the knob's left edge. */
	public static int sidewaysScroller(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final float progress,
			final boolean enabled) {
		// Lying on its side, the knob is 27 wide and 6 tall.
		final int knobWidth = NARROW_SCROLLER_HEIGHT;
		final int knobHeight = NARROW_SCROLLER_WIDTH;
		well(graphics, x, y, width, knobHeight + 2);
		// Horizontal travel follows the same rule as the vertical scrollers: width - 2 - 27 pixels
		// scaled by the clamped progress.
		final int knob = x + 1 + Math.round((width - 2 - knobWidth) * Mth.clamp(progress, 0, 1));
		final int top = y + 1;

		final Matrix3x2fStack pose = graphics.pose();
		pose.pushMatrix();
		// A +90° turn with y pointing down sends the sprite's x axis downward and its y axis
		// leftward. The origin is therefore moved to the knob's right edge, so the 27-pixel length
		// runs back to the left.
		pose.translate(knob + knobWidth, top);
		pose.rotate((float) (Math.PI / 2));
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, enabled ? NARROW_SCROLLER : NARROW_SCROLLER_DISABLED, 0, 0,
				NARROW_SCROLLER_WIDTH, NARROW_SCROLLER_HEIGHT);
		// The pose is popped before the bevel fills, so they are drawn without rotation.
		pose.popMatrix();
		// Redraw the bevel so its light edge stays top-left after the rotation.
		graphics.fill(knob, top, knob + 1, top + knobHeight - 1, 0xFFFFFFFF);
		// The last pixel of the left column goes grey, giving a soft bottom-left corner.
		graphics.fill(knob, top + knobHeight - 1, knob + 1, top + knobHeight, 0xFF8B8B8B);
		// The right column is grey at its top pixel and dark grey below it, forming the shadowed
		// edge.
		graphics.fill(knob + knobWidth - 1, top, knob + knobWidth, top + 1, 0xFF8B8B8B);
		graphics.fill(knob + knobWidth - 1, top + 1, knob + knobWidth, top + knobHeight, 0xFF555555);
		return knob;
	}

	/** One of the recipe book's page arrows. */
	public static void pageArrow(final GuiGraphicsExtractor graphics, final int x, final int y, final boolean forward, final boolean hovered) {
		// Chooses between the lit and plain sprite for either direction.
		final Identifier sprite = forward ? (hovered ? PAGE_FORWARD_LIT : PAGE_FORWARD) : (hovered ? PAGE_BACK_LIT : PAGE_BACK);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
	}

	/** The crafting table's arrow between an input grid and its output. */
	public static void craftingArrow(final GuiGraphicsExtractor graphics, final int x, final int y) {
		// Copies a 22×15 region starting at u = 90, v = 35 of the 256×256 crafting table texture.
		graphics.blit(RenderPipelines.GUI_TEXTURED, CRAFTING_TABLE, x, y, 90, 35, CRAFTING_ARROW_WIDTH, CRAFTING_ARROW_HEIGHT, 256, 256);
	}

	// --- Energy -------------------------------------------------------------------------------

	public static void energyBar(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final double fraction) {
		// The background always covers the full width. The fill sprite is also drawn at full width
		// and then clipped, so its art is cut off rather than squashed.
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR, x, y, width, BAR_HEIGHT);
		// The fraction is clamped to 0..1 before rounding; width 100 with fraction 0.333 gives 33
		// filled pixels.
		final int filled = (int) Math.round(width * Mth.clamp(fraction, 0, 1));
		// Nothing to clip to, so no scissor is set up.
		if (filled <= 0) {
			return;
		}
		// The clip is anchored at the left edge, so the bar fills from left to right.
		graphics.enableScissor(x, y, x + filled, y + BAR_HEIGHT);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR_FILL, x, y, width, BAR_HEIGHT);
		// Turns off the clip that enableScissor set, so later drawing is not cut off.
		graphics.disableScissor();
	}

	public static void energyGauge(final GuiGraphicsExtractor graphics, final int x, final int y, final int height, final double fraction) {
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, GAUGE, x, y, GAUGE_WIDTH, height);
		// One border pixel at the top and one at the bottom are kept out of the fill; height 52
		// with fraction 0.5 fills 25 pixels.
		final int filled = (int) Math.round((height - 2) * Mth.clamp(fraction, 0, 1));
		if (filled <= 0) {
			return;
		}
		// The gauge fills upward from just above the bottom border. In that example the clip runs
		// from y + 26 down to y + 52.
		graphics.enableScissor(x, y + height - 1 - filled, x + GAUGE_WIDTH, y + height);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, GAUGE_FILL, x, y, GAUGE_WIDTH, height);
		graphics.disableScissor();
	}

	// --- Labels -------------------------------------------------------------------------------

	/** A label in vanilla's dark label ink, without shadow. */
	public static void label(final GuiGraphicsExtractor graphics, final Font font, final Component text, final int x, final int y) {
		// Passing false for the shadow gives the flat look of vanilla container labels.
		graphics.text(font, text, x, y, LABEL, false);
	}

	/** A right-aligned cost line on a dark backdrop, green when [ok] and red otherwise. */
	public static void costLine(final GuiGraphicsExtractor graphics, final Font font, final Component text, final int right, final int y,
			final boolean ok) {
		// The text ends 2 pixels left of [right]; with a text width of 40 and right at 170, it
		// starts at x = 128.
		final int x = right - font.width(text) - 2;
		// The backdrop reaches 2 pixels past the text on the left and top, runs to [right], and
		// stops at y + 10.
		graphics.fill(x - 2, y - 2, right, y + 10, COST_BACKDROP);
		graphics.text(font, text, x, y, ok ? GOOD : BAD);
	}

	/** Plays the vanilla button click sound. */
	public static void click() {
		// Goes through the UI sound channel, so the sound does not depend on where anything is in
		// the world.
		Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
	}

	/** Hit-testing, in screen space. */
	public static boolean inside(final double mouseX, final double mouseY, final int x, final int y, final int width, final int height) {
		// The rectangle is half-open: its left and top edges count, its right and bottom do not.
		// For x = 10 and width 26, hits cover 10 ≤ mouseX < 36.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}
}
