// Stand-in for Minecraft's AttributeInstance: one entity's base value of an attribute (no modifiers here; not the real code).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        // Minecraft applies its modifier operations and caches the result before this clamp.
        return attribute.value().sanitizeValue(baseValue);
    }
}
