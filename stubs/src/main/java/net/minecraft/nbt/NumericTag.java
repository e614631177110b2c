// Stand-in for Minecraft's NumericTag: an NBT number of one of the six number types (not the real code).
package net.minecraft.nbt;

import java.util.Optional;

public abstract sealed class NumericTag implements Tag permits ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag {
    public abstract Number box();

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(box());
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((NumericTag) other).box().equals(box());
    }

    @Override
    public int hashCode() {
        return box().hashCode();
    }

    @Override
    public String toString() {
        return box().toString();
    }
}
