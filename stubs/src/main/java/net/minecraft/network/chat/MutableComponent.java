// Stand-in for Minecraft's MutableComponent: a component whose siblings and formatting can be changed (not the real code).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    @Override
    public String getContentsString() {
        if (literal != null) {
            return literal;
        }
        // Minecraft looks the key up in the language and uses the fallback only when it is
        // missing; here the fallback, else the key, is always the pattern.
        String pattern = fallback != null ? fallback : key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        if (args.length == 0) {
            return pattern;
        }
        try {
            return String.format(pattern.replace("%d", "%s"), shown);
        } catch (RuntimeException exception) {
            return pattern;
        }
    }

    @Override
    public List<Component> getSiblings() {
        return List.copyOf(siblings);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, fallback, args.clone());
        copy.siblings.addAll(siblings);
        copy.formats.addAll(formats);
        return copy;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        formats.addAll(Arrays.asList(formatting));
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // Equal here when the flattened text and formats match, unlike Minecraft, which compares
        // contents, style and siblings.
        return other instanceof MutableComponent component && getString().equals(component.getString())
                && formats.equals(component.formats);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return key != null ? "translation{key='" + key + "', text='" + getString() + "'}" : "literal{" + getString() + "}";
    }
}
