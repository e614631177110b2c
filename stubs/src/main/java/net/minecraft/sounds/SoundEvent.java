// Stand-in for Minecraft's SoundEvent: a named sound (nothing is played here; not the real code).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Lacks Minecraft's optional fixed range, so every sound here is variable-range.
 */
public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
