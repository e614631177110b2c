// Stand-in for JEI's IRecipeSlotView: what one laid-out recipe slot holds (not the real code).
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    Stream<ItemStack> getItemStacks();

    boolean isEmpty();

    void drawHighlight(GuiGraphicsExtractor graphics, int color);
}
