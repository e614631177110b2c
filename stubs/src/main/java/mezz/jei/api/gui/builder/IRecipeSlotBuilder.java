// Stand-in for JEI's IRecipeSlotBuilder: fills one slot of a recipe's layout (not the real code).
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder add(ItemStack stack);

    IRecipeSlotBuilder add(Ingredient ingredient);

    IRecipeSlotBuilder add(Fluid fluid, long amount);

    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);

    IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback);

    IRecipeSlotBuilder setStandardSlotBackground();
}
