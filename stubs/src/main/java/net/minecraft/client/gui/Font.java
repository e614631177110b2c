// Stand-in for Minecraft's Font: measures and wraps text, every glyph 6 pixels wide (5 plus 1 spacing) (not the real code).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts as 6 pixels in this stub, formatting codes included, unlike
        // Minecraft's font, which measures each glyph by its own width and skips formatting codes.
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    // The longest start of the text that fits in the width.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fits = Math.max(0, maxWidth / GLYPH_WIDTH);
        if (text.codePointCount(0, text.length()) <= fits) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }

    // Word-wraps the text into lines no wider than the width (a word longer than a line is cut).
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                }
                String rest = word;
                while (width(rest) > maxWidth && maxWidth >= GLYPH_WIDTH) {
                    String head = plainSubstrByWidth(rest, maxWidth);
                    lines.add(FormattedCharSequence.forward(head));
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
