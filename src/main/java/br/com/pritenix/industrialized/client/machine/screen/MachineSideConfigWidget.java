/*
 * Draws and hit-tests the side-configuration grid of a machine screen. There is one button per
 * machine face, arranged as a cross, and an optional disable-all button. Each face's connection
 * mode is read through the IntUnaryOperator at dataStart plus the face ordinal, and shows as
 * DISABLED when the config is unavailable. Drawing, faceAt and disableAllAt all compute rectangles
 * from the same Layout, either LEGACY or COMPACT. A click therefore maps to the same button the
 * player sees, as long as both sides are given the same layout.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;

import java.util.Locale;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MachineSideConfigWidget {
    /**
     * LEGACY geometry relative to the screen's left and top. Blocks are 44x27 on a 47x29 pitch,
     * leaving gaps of 3 px and 2 px. Column 2 thus starts at 29 + 94 = 123, and row 2 at 45 + 58 =
     * 103.
     */
    static final int GRID_X = 29;
    static final int GRID_Y = 45;
    static final int BLOCK_WIDTH = 44;
    static final int BLOCK_HEIGHT = 27;
    static final int STEP_X = 47;
    static final int STEP_Y = 29;
    /**
     * The disable-all button takes the bottom-row cells of columns 2 and 3, (123, 103): its width
     * of 91 equals 44 + 3 + 44, two blocks plus one gap.
     */
    static final int DISABLE_ALL_X = 123;
    static final int DISABLE_ALL_Y = 103;
    static final int DISABLE_ALL_WIDTH = 91;
    static final int DISABLE_ALL_HEIGHT = 27;
    private static final Layout LEGACY = new Layout(
            GRID_X,
            GRID_Y,
            BLOCK_WIDTH,
            BLOCK_HEIGHT,
            STEP_X,
            STEP_Y,
            DISABLE_ALL_X,
            DISABLE_ALL_Y,
            DISABLE_ALL_WIDTH,
            DISABLE_ALL_HEIGHT
    );
    /**
     * COMPACT uses 22x22 blocks on a 24 px pitch, so rows sit at y 25, 49 and 73. The 144 px
     * disable-all bar at y 101 lies below the grid, whose last row ends at 95.
     */
    private static final Layout COMPACT = new Layout(40, 25, 22, 22, 24, 24, 16, 101, 144, 20);
    private static final Identifier INPUT_ICON = VanillaScreenKit.icon("face_input");
    private static final Identifier OUTPUT_ICON = VanillaScreenKit.icon("face_output");
    private static final Identifier BOTH_ICON = VanillaScreenKit.icon("face_both");
    private static final Identifier DISABLED_ICON = VanillaScreenKit.icon("face_off");

    private MachineSideConfigWidget() {
    }

    public static void draw(
            GuiGraphicsExtractor graphics,
            Font font,
            int left,
            int top,
            IntUnaryOperator data,
            int dataStart,
            int accent,
            boolean available
    ) {
        draw(graphics, font, left, top, data, dataStart, accent, available, false);
    }

    /**
     * Forwards with the mouse read from Minecraft's mouse handler and the LEGACY layout. The
     * accent argument is not forwarded.
     */
    public static void draw(
            GuiGraphicsExtractor graphics,
            Font font,
            int left,
            int top,
            IntUnaryOperator data,
            int dataStart,
            int accent,
            boolean available,
            boolean vanillaLight
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        draw(
                graphics,
                font,
                left,
                top,
                data,
                dataStart,
                available,
                (int) minecraft.mouseHandler.getScaledXPos(minecraft.getWindow()),
                (int) minecraft.mouseHandler.getScaledYPos(minecraft.getWindow()),
                LEGACY
        );
    }

    public static void drawCompact(
            GuiGraphicsExtractor graphics,
            Font font,
            int left,
            int top,
            IntUnaryOperator data,
            int dataStart,
            boolean available,
            int mouseX,
            int mouseY
    ) {
        draw(graphics, font, left, top, data, dataStart, available, mouseX, mouseY, COMPACT);
    }

    /**
     * The switches in column and row have no default, so the face enum has exactly six constants.
     * The data operator must supply six consecutive mode values, starting at dataStart, in
     * face-ordinal order.
     */
    private static void draw(
            GuiGraphicsExtractor graphics,
            Font font,
            int left,
            int top,
            IntUnaryOperator data,
            int dataStart,
            boolean available,
            int mouseX,
            int mouseY,
            Layout layout
    ) {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            int x = left + layout.gridX() + column(face) * layout.stepX();
            int y = top + layout.gridY() + row(face) * layout.stepY();
            MachineConnectionMode mode = available
                    ? MachineConnectionMode.byOrdinal(data.applyAsInt(dataStart + face.ordinal()))
                    : MachineConnectionMode.DISABLED;
            boolean hovered = VanillaScreenKit.inside(mouseX, mouseY, x, y, layout.width(), layout.height());
            // Each button shows a 16x16 icon and is drawn enabled only when the config is
            // available.
            VanillaScreenKit.spriteButton(graphics, x, y, layout.width(), layout.height(), icon(mode), 16, 16, available, hovered);
            if (hovered) {
                Component state = available
                        ? Component.translatable("machine.arcane_realms_industrialized.mode." + mode.name().toLowerCase(Locale.ROOT))
                        : Component.translatable("screen.arcane_realms_industrialized.machine_config.unavailable_short");
                graphics.setTooltipForNextFrame(
                        Component.translatableWithFallback(
                                "screen.arcane_realms_industrialized.machine_config.face_mode",
                                "%s: %s",
                                Component.translatable("machine.arcane_realms_industrialized.face." + face.serializedName()),
                                state
                        ),
                        mouseX,
                        mouseY
                );
            }
        }
        // The disable-all button is drawn only when available.
        if (available) {
            int x = left + layout.disableX();
            int y = top + layout.disableY();
            VanillaScreenKit.button(
                    graphics,
                    font,
                    x,
                    y,
                    layout.disableWidth(),
                    layout.disableHeight(),
                    Component.translatable("screen.arcane_realms_industrialized.machine_config.disable_all"),
                    true,
                    VanillaScreenKit.inside(mouseX, mouseY, x, y, layout.disableWidth(), layout.disableHeight())
            );
        }
    }

    public static boolean disableAllAt(double mouseX, double mouseY, int left, int top) {
        return disableAllAt(mouseX, mouseY, left, top, LEGACY);
    }

    public static boolean disableAllAtCompact(double mouseX, double mouseY, int left, int top) {
        return disableAllAt(mouseX, mouseY, left, top, COMPACT);
    }

    /**
     * Tests geometry only: it reports a hit on the button area even when the button is not drawn.
     */
    private static boolean disableAllAt(double mouseX, double mouseY, int left, int top, Layout layout) {
        return VanillaScreenKit.inside(mouseX, mouseY, left + layout.disableX(), top + layout.disableY(), layout.disableWidth(), layout.disableHeight());
    }

    public static int faceAt(double mouseX, double mouseY, int left, int top) {
        return faceAt(mouseX, mouseY, left, top, LEGACY);
    }

    public static int faceAtCompact(double mouseX, double mouseY, int left, int top) {
        return faceAt(mouseX, mouseY, left, top, COMPACT);
    }

    /**
     * Returns the ordinal of the face whose button contains the point, or -1. Buttons cannot
     * overlap, since each step exceeds the block size in both layouts.
     */
    private static int faceAt(double mouseX, double mouseY, int left, int top, Layout layout) {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            if (VanillaScreenKit.inside(
                    mouseX,
                    mouseY,
                    left + layout.gridX() + column(face) * layout.stepX(),
                    top + layout.gridY() + row(face) * layout.stepY(),
                    layout.width(),
                    layout.height()
            )) {
                return face.ordinal();
            }
        }
        return -1;
    }

    private static Identifier icon(MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> INPUT_ICON;
            case OUTPUT -> OUTPUT_ICON;
            case BOTH -> BOTH_ICON;
            case DISABLED -> DISABLED_ICON;
        };
    }

    // Faces are laid out as a cross: top and bottom above and below the front, sides in the middle row.
    private static int column(MachineRelativeFace face) {
        // Example: in COMPACT, BACK at column 3 starts at left + 40 + 72 = left + 112.
        return switch (face) {
            case LEFT -> 0;
            case FRONT, TOP, BOTTOM -> 1;
            case RIGHT -> 2;
            case BACK -> 3;
        };
    }

    private static int row(MachineRelativeFace face) {
        // Example: in LEGACY, BOTTOM at row 2 starts at top + 45 + 58 = top + 103, the same row as
        // the disable-all button.
        return switch (face) {
            case LEFT, FRONT, RIGHT, BACK -> 1;
            case TOP -> 0;
            case BOTTOM -> 2;
        };
    }

    /**
     * All positions are offsets from the screen's left and top. width and height are the
     * face-button size, and stepX and stepY are the pitch between grid cells.
     */
    private record Layout(
            int gridX,
            int gridY,
            int width,
            int height,
            int stepX,
            int stepY,
            int disableX,
            int disableY,
            int disableWidth,
            int disableHeight
    ) {
    }
}
