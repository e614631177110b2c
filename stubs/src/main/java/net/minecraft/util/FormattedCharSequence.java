// Stand-in for Minecraft's FormattedCharSequence: text ready for drawing, here kept as plain text (not the real code).
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain text (stand-in accessor; the real one feeds characters to a sink). */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
