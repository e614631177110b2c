// Stand-in for Minecraft's Component: a piece of chat text, literal or translatable, with siblings (not the real code).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** The text of this component alone, without its siblings. */
    String getContentsString();

    List<Component> getSiblings();

    MutableComponent copy();

    default String getString() {
        StringBuilder text = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    /**
     * Built only from the plain String of getString, so no part's style reaches the sequence,
     * unlike Minecraft, which builds it through the current Language's visual ordering and keeps
     * each part's style.
     */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString());
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }
}
