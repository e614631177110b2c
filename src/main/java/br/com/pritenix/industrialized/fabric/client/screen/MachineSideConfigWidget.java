/*
 * Lays out six machine faces as an unfolded cube cross, draws each face's connection mode, and
 * reports which face or the disable-all bar lies under a point. draw and faceAt derive every block
 * position from the same column and row tables and size constants, so drawing and hit-testing
 * always agree. Modes are fetched through a caller-supplied lookup at dataStart plus the face
 * ordinal. When available is false, every face is drawn greyed as DISABLED and the disable-all bar
 * is omitted. The class has only static members and a private constructor.
 */
package br.com.pritenix.industrialized.fabric.client.screen;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class MachineSideConfigWidget {
    static final int GRID_X = 29;
    static final int GRID_Y = 45;
    static final int BLOCK_WIDTH = 44;
    static final int BLOCK_HEIGHT = 27;
    /**
     * Steps add a 3-pixel horizontal and a 2-pixel vertical gap between blocks. For example,
     * column 3 starts at 29 + 3 * 47 = 170.
     */
    static final int STEP_X = BLOCK_WIDTH + 3;
    static final int STEP_Y = BLOCK_HEIGHT + 2;
    static final int DISABLE_ALL_X = 29;
    static final int DISABLE_ALL_Y = 135;
    /**
     * 3 * 47 + 44 = 185, so the bar runs from the left edge of column 0 to the right edge of
     * column 3, ending at x 29 + 185 = 214.
     */
    static final int DISABLE_ALL_WIDTH = STEP_X * 3 + BLOCK_WIDTH;
    static final int DISABLE_ALL_HEIGHT = 18;
    private static final int TEXT = 0xFFF0E8DA;
    private static final int MUTED = 0xFF9F978B;
    private static final int UNAVAILABLE = 0xFF342F30;
    private static final int UNAVAILABLE_EDGE = 0xFF665E5D;

    private MachineSideConfigWidget() {
    }

    public static void draw(GuiGraphicsExtractor graphics, Font font, int left, int top,
            IntUnaryOperator data, int dataStart, int accent, boolean available) {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            int x = left + GRID_X + column(face) * STEP_X;
            int y = top + GRID_Y + row(face) * STEP_Y;
            // Unavailable grids skip the data lookup entirely, so nothing is read from the menu on
            // the items page.
            MachineConnectionMode mode = available
                    ? MachineConnectionMode.byOrdinal(data.applyAsInt(dataStart + face.ordinal()))
                    : MachineConnectionMode.DISABLED;
            int fill = available ? fill(mode) : UNAVAILABLE;
            int edge = available ? edge(mode) : UNAVAILABLE_EDGE;
            graphics.fill(x, y, x + BLOCK_WIDTH, y + BLOCK_HEIGHT, fill);
            graphics.outline(x, y, BLOCK_WIDTH, BLOCK_HEIGHT, edge);
            // A 2-pixel accent stripe along the top of each block marks the active tab's colour.
            graphics.fill(x + 1, y + 1, x + BLOCK_WIDTH - 1, y + 3, accent);
            graphics.centeredText(font,
                    Component.translatable("machine.arcane_realms_industrialized.face."
                            + face.name().toLowerCase()),
                    x + BLOCK_WIDTH / 2, y + 5, available ? TEXT : MUTED);
            // Mode text is drawn in the mode's edge colour, so the label matches the block
            // outline.
            graphics.centeredText(font,
                    available
                            ? Component.translatable("machine.arcane_realms_industrialized.mode."
                            + mode.name().toLowerCase())
                            : Component.translatable("screen.arcane_realms_industrialized."
                            + "machine_config.unavailable_short"),
                    x + BLOCK_WIDTH / 2, y + 16, available ? edge : MUTED);
        }
        // The bar is drawn only when available, and EnergyBatteryScreen tests disableAllAt only on
        // the energy page.
        if (available) {
            int x = left + DISABLE_ALL_X;
            int y = top + DISABLE_ALL_Y;
            graphics.fill(x, y, x + DISABLE_ALL_WIDTH, y + DISABLE_ALL_HEIGHT, UNAVAILABLE);
            graphics.outline(x, y, DISABLE_ALL_WIDTH, DISABLE_ALL_HEIGHT, accent);
            graphics.centeredText(font,
                    Component.translatable("screen.arcane_realms_industrialized.machine_config.disable_all"),
                    x + DISABLE_ALL_WIDTH / 2, y + 5, TEXT);
        }
    }

    public static boolean disableAllAt(double mouseX, double mouseY, int left, int top) {
        int x = left + DISABLE_ALL_X;
        int y = top + DISABLE_ALL_Y;
        return mouseX >= x && mouseX < x + DISABLE_ALL_WIDTH
                && mouseY >= y && mouseY < y + DISABLE_ALL_HEIGHT;
    }

    /**
     * Blocks never overlap because each step exceeds the block size, so at most one face matches.
     * For example, a point at left + 86, top + 50 falls in column 1, row 0, which is TOP. Returns
     * -1 when the point is in no block.
     */
    public static int faceAt(double mouseX, double mouseY, int left, int top) {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            int x = left + GRID_X + column(face) * STEP_X;
            int y = top + GRID_Y + row(face) * STEP_Y;
            if (mouseX >= x && mouseX < x + BLOCK_WIDTH && mouseY >= y && mouseY < y + BLOCK_HEIGHT) {
                return face.ordinal();
            }
        }
        return -1;
    }

    /**
     * Together with row, this places TOP above FRONT and BOTTOM below it, with LEFT, FRONT, RIGHT
     * and BACK forming the middle row.
     */
    private static int column(MachineRelativeFace face) {
        return switch (face) {
            case LEFT -> 0;
            case FRONT, TOP, BOTTOM -> 1;
            case RIGHT -> 2;
            case BACK -> 3;
        };
    }

    private static int row(MachineRelativeFace face) {
        return switch (face) {
            case TOP -> 0;
            case BOTTOM -> 2;
            case LEFT, FRONT, RIGHT, BACK -> 1;
        };
    }

    /**
     * These switch expressions have no default, so adding a constant to MachineConnectionMode
     * stops compilation until a colour is given here and in edge.
     */
    private static int fill(MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> 0xFF203F49;
            case OUTPUT -> 0xFF4C3824;
            case BOTH -> 0xFF3F3150;
            case DISABLED -> 0xFF302A2C;
        };
    }

    private static int edge(MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> 0xFF62CAD0;
            case OUTPUT -> 0xFFD99B54;
            case BOTH -> 0xFFA56BE5;
            case DISABLED -> 0xFF8D5057;
        };
    }
}
