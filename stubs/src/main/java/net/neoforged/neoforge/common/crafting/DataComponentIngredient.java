// Stand-in for NeoForge's DataComponentIngredient: an ingredient for items carrying a data component value (not the real code).
package net.neoforged.neoforge.common.crafting;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public final class DataComponentIngredient {
    private DataComponentIngredient() {
    }

    /**
     * The stand-in Ingredient has no custom-ingredient hook, so the result accepts the listed
     * items; the component value is not checked (only JEI displays use it in this mod).
     */
    public static <T> Ingredient of(boolean strict, DataComponentType<T> type, T value, ItemLike... items) {
        return Ingredient.of(items);
    }
}
