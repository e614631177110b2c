// Stand-in for Minecraft's Attribute: a named numeric stat with a default and a range (not the real code).
package net.minecraft.world.entity.ai.attributes;

/**
 * Minecraft keeps min and max on its RangedAttribute subclass; here every attribute carries a
 * range.
 */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Math.clamp(value, min, max);
    }

    @Override
    public String toString() {
        return "Attribute{" + descriptionId + "}";
    }
}
