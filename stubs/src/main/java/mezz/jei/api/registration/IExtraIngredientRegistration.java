// Stand-in for JEI's IExtraIngredientRegistration: adds stacks to JEI's ingredient list (not the real code).
package mezz.jei.api.registration;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

public interface IExtraIngredientRegistration {
    void addExtraItemStacks(Collection<ItemStack> stacks);
}
