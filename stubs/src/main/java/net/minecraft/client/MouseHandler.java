// Stand-in for Minecraft's MouseHandler: the cursor position in window pixels (not the real code).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    /**
     * Nothing sets these in this stub, so both scaled positions are always 0.
     */
    private double xpos;
    private double ypos;

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }
}
