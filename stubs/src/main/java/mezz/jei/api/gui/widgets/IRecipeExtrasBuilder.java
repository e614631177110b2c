// Stand-in for JEI's IRecipeExtrasBuilder: adds arrows, signs and text to a recipe's layout (not the real code).
package mezz.jei.api.gui.widgets;

import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    IRecipeWidget addAnimatedRecipeArrow(int ticksPerCycle);

    IRecipeWidget addRecipePlusSign();

    ITextWidget addText(Component text, int maxWidth, int maxHeight);
}
