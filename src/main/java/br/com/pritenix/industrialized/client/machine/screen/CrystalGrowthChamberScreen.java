/*
 * Renders the crystal growth chamber screen from synced menu values. Values 0 and 1 drive the
 * energy bar, amount and percentage. Values 2 and 3 drive the progress arrow. Values 4 to 7 feed
 * the arrow tooltip. The background pass draws the panel, the energy bar and amount, two slots,
 * the arrow and the player inventory. The label pass draws the title and a right-aligned energy
 * percentage, and the title's width budget shrinks as that percentage widens. Tooltips come from
 * one if/else chain over hover regions, so only the first match adds lines. Numbers are formatted
 * for the client's selected language.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.menu.CrystalGrowthChamberMenu;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class CrystalGrowthChamberScreen extends AbstractContainerScreen<CrystalGrowthChamberMenu> {
    public static final int ARROW_X = 76;
    public static final int ARROW_Y = 46;
    public static final int ARROW_WIDTH = 24;
    public static final int ARROW_HEIGHT = 16;
    private static final int BAR_X = 10;
    private static final int BAR_Y = 22;
    private static final int BAR_WIDTH = 156;
    /**
     * The empty arrow is copied from the furnace texture sheet, and the burn-progress sprite is
     * drawn over it as the filled part.
     */
    private static final Identifier FURNACE =
            Identifier.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final Identifier BURN_PROGRESS = Identifier.withDefaultNamespace("container/furnace/burn_progress");

    public CrystalGrowthChamberScreen(
            CrystalGrowthChamberMenu menu,
            Inventory inventory,
            Component title
    ) {
        super(menu, inventory, title, 176, 166);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 73;
    }

    @Override
    public void extractBackground(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        VanillaScreenKit.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        VanillaScreenKit.energyBar(graphics, leftPos + BAR_X, topPos + BAR_Y, BAR_WIDTH, energyRatio());
        // The amount text is centred horizontally on the panel, just below the energy bar.
        final Component amount = energyAmount(numbers());
        graphics.text(
                font,
                amount,
                leftPos + imageWidth / 2 - font.width(amount) / 2,
                topPos + 32,
                0xFF404040,
                false
        );

        VanillaScreenKit.slot(graphics, leftPos + 50, topPos + ARROW_Y);
        VanillaScreenKit.slot(graphics, leftPos + 110, topPos + ARROW_Y);

        final int arrowX = leftPos + ARROW_X;
        final int arrowY = topPos + ARROW_Y;
        // Copies the 24×16 region at u 79, v 34 of the 256×256 furnace sheet as the empty arrow.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                FURNACE,
                arrowX,
                arrowY,
                79.0F,
                34.0F,
                ARROW_WIDTH,
                ARROW_HEIGHT,
                256,
                256
        );
        // Rounding up makes any progress visible: a ratio of 0.01 gives 0.24, which becomes 1
        // pixel.
        final int filled = (int) Math.ceil(ARROW_WIDTH * progressRatio());
        if (filled > 0) {
            // Draws only the leftmost `filled` columns of the 24×16 sprite, so the arrow grows
            // from left to right.
            graphics.blitSprite(
                    RenderPipelines.GUI_TEXTURED,
                    BURN_PROGRESS,
                    ARROW_WIDTH,
                    ARROW_HEIGHT,
                    0,
                    0,
                    arrowX,
                    arrowY,
                    filled,
                    ARROW_HEIGHT
            );
        }
        VanillaScreenKit.playerSlots(graphics, leftPos + 8, topPos + 84);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        VanillaScreenKit.label(graphics, font, headerTitle(), titleLabelX, titleLabelY);
        final Component percent = energyPercent();
        // Right-aligned so the text ends 8 pixels from the panel's right edge; titleWidth reserves
        // this space.
        graphics.text(
                font,
                percent,
                imageWidth - 8 - font.width(percent),
                titleLabelY,
                0xFF6F6F6F,
                false
        );
        VanillaScreenKit.label(graphics, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        final List<Component> lines = new ArrayList<>();
        final NumberFormat numbers = numbers();

        // The energy hover box starts one pixel above the bar and is 19 tall; it shows the
        // stored/maximum amount and the per-tick consumption from value 5.
        if (VanillaScreenKit.inside(mouseX, mouseY, leftPos + BAR_X, topPos + BAR_Y - 1, BAR_WIDTH, 19)) {
            lines.add(energyAmount(numbers));
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.consumption",
                    numbers.format(menu.data(5))
            ));
        } else if (VanillaScreenKit.inside(mouseX, mouseY, leftPos + ARROW_X, topPos + ARROW_Y, ARROW_WIDTH, ARROW_HEIGHT)) {
            // Status is idle without a core (value 7), working when value 4 is 1, and otherwise
            // paused.
            final boolean hasCore = menu.data(7) == 1;
            final boolean working = menu.data(4) == 1;
            lines.add(Component.translatable(!hasCore
                    ? "screen.arcane_realms_industrialized.machine.status.idle"
                    : working
                    ? "screen.arcane_realms_industrialized.machine.status.working"
                    : "screen.arcane_realms_industrialized.crystal_growth_chamber.paused"));
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.machine.progress",
                    numbers.format(Math.round(progressRatio() * 100))
            ));
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.crystal_growth_chamber.stage",
                    numbers.format(menu.data(6)),
                    numbers.format(3)
            ));
            // Falls back to 1200 ticks when no cycle length is reported, while progressRatio
            // treats the same case as zero.
            final int cycleTicks = menu.data(3);
            lines.add(Component.translatable(
                    "screen.arcane_realms_industrialized.crystal_growth_chamber.cycle",
                    numbers.format(cycleTicks > 0
                            ? cycleTicks
                            : 1200)
            ));
        } else if (!menu.getSlot(0).hasItem()
                && VanillaScreenKit.inside(mouseX, mouseY, leftPos + 49, topPos + ARROW_Y - 1, 18, 18)) {
            // The slot hints appear only while the slot is empty; each 18×18 hover box sits one
            // pixel up and left of the slot drawn at x 50 or 110.
            lines.add(Component.translatable("screen.arcane_realms_industrialized.crystal_growth_chamber.empty"));
        } else if (!menu.getSlot(1).hasItem()
                && VanillaScreenKit.inside(mouseX, mouseY, leftPos + 109, topPos + ARROW_Y - 1, 18, 18)) {
            lines.add(Component.translatable("screen.arcane_realms_industrialized.crystal_growth_chamber.output"));
        } else if (font.width(title) > titleWidth()
                && VanillaScreenKit.inside(
                mouseX,
                mouseY,
                leftPos + titleLabelX,
                topPos + titleLabelY,
                titleWidth(),
                font.lineHeight
        )) {
            lines.add(title);
        }

        // No tooltip is set when no region matched, which leaves whatever the superclass produced.
        if (!lines.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    private Component energyAmount(NumberFormat numbers) {
        return Component.literal(numbers.format(menu.data(0))
                + " / "
                + numbers.format(menu.data(1))
                + " FE");
    }

    private Component energyPercent() {
        return Component.literal(numbers().format(Math.round(energyRatio() * 100)) + "%");
    }

    private int titleWidth() {
        // Space left after the percentage, a 6-pixel gap and both margins; a percentage 24 wide
        // gives 176 − 8 − 24 − 6 − 8 = 130.
        return Math.max(0, imageWidth - 8 - font.width(energyPercent()) - 6 - titleLabelX);
    }

    private Component headerTitle() {
        if (font.width(title) <= titleWidth()) return title;
        return Component.literal(font.plainSubstrByWidth(
                title.getString(),
                Math.max(0, titleWidth() - font.width("…"))
        ) + "…");
    }

    /**
     * Turns the selected language code into a language tag by swapping underscores for hyphens, so
     * grouping separators follow the client language; a new formatter is built on each call.
     */
    private NumberFormat numbers() {
        return NumberFormat.getIntegerInstance(
                Locale.forLanguageTag(minecraft.getLanguageManager().getSelected().replace('_', '-'))
        );
    }

    private double energyRatio() {
        // Taking a capacity of at least 1 avoids dividing by zero; the clamp keeps the ratio
        // between 0 and 1 if stored energy exceeds capacity.
        final int capacity = Math.max(1, menu.data(1));
        return Math.clamp(menu.data(0) / (double) capacity, 0.0D, 1.0D);
    }

    private double progressRatio() {
        final int total = menu.data(3);
        // A zero or negative total means no cycle is running, so the ratio is 0 rather than a
        // division by zero.
        return total <= 0 ? 0.0D : Math.clamp(menu.data(2) / (double) total, 0.0D, 1.0D);
    }
}
