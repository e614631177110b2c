// Stand-in for Minecraft's PlaceRecipeHelper: walks a recipe's slots over a crafting grid, top-left aligned (not the real code).
package net.minecraft.recipebook;

import java.util.Iterator;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class PlaceRecipeHelper {
    private PlaceRecipeHelper() {
    }

    /** Shaped recipes fill their width x height corner of the grid; others fill the grid row by row. */
    public static <T> void placeRecipe(int gridWidth, int gridHeight, Recipe<?> recipe, Iterable<T> entries, Output<T> output) {
        int width = gridWidth;
        int height = gridHeight;
        if (recipe instanceof ShapedRecipe shaped) {
            width = shaped.getWidth();
            height = shaped.getHeight();
        }
        Iterator<T> iterator = entries.iterator();
        for (int y = 0; y < gridHeight; y++) {
            for (int x = 0; x < gridWidth; x++) {
                if (x >= width || y >= height) {
                    continue;
                }
                if (!iterator.hasNext()) {
                    return;
                }
                output.addItemToSlot(iterator.next(), x + y * gridWidth, x, y);
            }
        }
    }

    @FunctionalInterface
    public interface Output<T> {
        void addItemToSlot(T item, int slot, int x, int y);
    }
}
