// Stand-in for Minecraft's LongTag: an NBT long (not the real code).
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    /**
     * Makes a new tag on each call; Minecraft's LongTag returns cached instances for small values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public long value() {
        return value;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
