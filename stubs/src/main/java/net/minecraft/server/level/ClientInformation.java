// Stand-in for Minecraft's ClientInformation: a client's settings (language, view distance, main hand; not the real code).
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

/**
 * Holds only three of Minecraft's client settings. The chat, skin-part and particle options are
 * absent.
 */
public record ClientInformation(String language, int viewDistance, HumanoidArm mainHand) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2, HumanoidArm.RIGHT);
    }
}
