// Stand-in for JEI's IRecipeTransferError: why a recipe cannot (or can only partly) be moved into a menu (not the real code).
package mezz.jei.api.recipe.transfer;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IRecipeTransferError {
    enum Type {
        // A fault of the handler: the button is hidden.
        INTERNAL,
        // The player can fix it: the button is shown disabled.
        USER_FACING,
        // Only changes the look: the transfer still works.
        COSMETIC
    }

    Type getType();

    default int getButtonHighlightColor() {
        return 0x80FFA500;
    }

    default void getTooltip(ITooltipBuilder tooltip) {
    }

    default void showError(GuiGraphicsExtractor graphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlotsView,
            int recipeX, int recipeY) {
    }

    default int getMissingCountHint() {
        return -1;
    }
}
