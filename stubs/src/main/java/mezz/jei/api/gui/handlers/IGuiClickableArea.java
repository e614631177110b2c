// Stand-in for JEI's IGuiClickableArea: an area of a screen that opens recipe types when clicked (not the real code).
package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiClickableArea {
    static IGuiClickableArea createBasic(int x, int y, int width, int height, IRecipeType<?>... recipeTypes) {
        // Basic here only holds the area and recipe types, unlike JEI's basic area, which shows
        // those recipe types when clicked.
        return new Basic(new Rect2i(x, y, width, height), List.of(recipeTypes));
    }

    // Opens the given recipe types.
    record Basic(Rect2i area, List<IRecipeType<?>> recipeTypes) implements IGuiClickableArea {
    }
}
