// Stand-in for JEI's IRecipeWidget: a widget placed in a recipe's layout (not the real code).
package mezz.jei.api.gui.widgets;

public interface IRecipeWidget {
    IRecipeWidget setPosition(int x, int y);
}
