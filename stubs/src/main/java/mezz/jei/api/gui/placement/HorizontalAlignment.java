// Stand-in for JEI's HorizontalAlignment: where text sits across its area (not the real code).
package mezz.jei.api.gui.placement;

public enum HorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT
}
