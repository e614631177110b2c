// Stand-in for JEI's ITextWidget: a text placed in a recipe's layout (not the real code).
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.HorizontalAlignment;

public interface ITextWidget {
    ITextWidget setPosition(int x, int y);

    ITextWidget setTextAlignment(HorizontalAlignment alignment);
}
