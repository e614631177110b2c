// Stand-in for Minecraft's StringTag: an NBT string (not the real code).
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Optional<String> asString() {
        return Optional.of(value);
    }

    @Override
    public String toString() {
        // Escapes only double quotes; Minecraft also escapes backslashes.
        return '"' + value.replace("\"", "\\\"") + '"';
    }
}
