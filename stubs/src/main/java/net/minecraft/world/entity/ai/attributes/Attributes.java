// Stand-in for Minecraft's Attributes: the vanilla attributes in use, as holders (not the real code).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = create("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = create("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = create("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> STEP_HEIGHT = create("step_height", 0.6, 0.0, 10.0);

    private Attributes() {
    }

    private static Holder<Attribute> create(String name, double defaultValue, double min, double max) {
        // Minecraft registers attributes and hands out registry holders; these direct holders stay
        // unregistered.
        return Holder.direct(new Attribute("attribute.name." + name, defaultValue, min, max));
    }
}
