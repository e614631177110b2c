/*
 * Draws text the vanilla way without a shadow, through overloads for Component, String and
 * FormattedCharSequence. The centred variants shift x left by half the font width, and Components
 * pass through their visual-order text. itemCount draws a right-aligned, shadowed stack count that
 * shrinks to fit 12 px.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Centraliza o texto vanilla usado pelas telas de máquina. */
final class VanillaMachineTextRenderer {

    /**
     * Width in pixels above which itemCount scales the count down.
     */
    static final int ITEM_COUNT_MAX_WIDTH = 12;

    private VanillaMachineTextRenderer() {
    }

    static void text(
            GuiGraphicsExtractor graphics,
            Font font,
            Component value,
            int x,
            int y,
            int color
    ) {
        graphics.text(font, value, x, y, color, false);
    }

    static void text(GuiGraphicsExtractor graphics, Font font, String value, int x, int y, int color) {
        graphics.text(font, value, x, y, color, false);
    }

    static void text(
            GuiGraphicsExtractor graphics,
            Font font,
            FormattedCharSequence value,
            int x,
            int y,
            int color
    ) {
        graphics.text(font, value, x, y, color, false);
    }

    static void centeredText(
            GuiGraphicsExtractor graphics,
            Font font,
            Component value,
            int centerX,
            int y,
            int color
    ) {
        centeredText(graphics, font, value.getVisualOrderText(), centerX, y, color);
    }

    static void centeredText(
            GuiGraphicsExtractor graphics,
            Font font,
            String value,
            int centerX,
            int y,
            int color
    ) {
        // Integer halving, so an odd width sits one pixel further right than exact centring.
        text(graphics, font, value, centerX - font.width(value) / 2, y, color);
    }

    static void centeredText(
            GuiGraphicsExtractor graphics,
            Font font,
            FormattedCharSequence value,
            int centerX,
            int y,
            int color
    ) {
        text(graphics, font, value, centerX - font.width(value) / 2, y, color);
    }

    static void itemCount(GuiGraphicsExtractor graphics, Font font, String value, int itemX, int itemY) {
        // Width is floored at 1, so an empty string cannot divide by zero in the scale.
        int width = Math.max(1, font.width(value));
        // Scale never exceeds 1; e.g. an 18 px count gives 12 / 18 ≈ 0.67.
        float scale = Math.min(1F, ITEM_COUNT_MAX_WIDTH / (float) width);
        graphics.pose().pushMatrix();
        // The pivot is the slot's bottom-right corner plus 1 px, so scaling shrinks text toward
        // that corner.
        graphics.pose().translate(itemX + 17F, itemY + 17F);
        graphics.pose().scale(scale, scale);
        // Drawn at -width, -8 so the right edge and baseline stay at the pivot after scaling.
        graphics.text(font, value, -width, -8, 0xFFFFFFFF, true);
        // Restores the pose so the scale does not leak into later drawing.
        graphics.pose().popMatrix();
    }
}
