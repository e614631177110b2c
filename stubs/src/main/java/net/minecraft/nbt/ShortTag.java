// Stand-in for Minecraft's ShortTag: an NBT short (not the real code).
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        // Always a new tag; Minecraft caches -128 to 1023.
        return new ShortTag(value);
    }

    public short value() {
        return value;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
