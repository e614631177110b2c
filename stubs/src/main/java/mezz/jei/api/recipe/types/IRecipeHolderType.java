// Stand-in for JEI's IRecipeHolderType: a JEI recipe type whose recipes are Minecraft recipe holders (not the real code).
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface IRecipeHolderType<T extends Recipe<?>> extends IRecipeType<RecipeHolder<T>> {
    static <T extends Recipe<?>> IRecipeHolderType<T> create(Identifier uid) {
        return new HolderType<>(uid);
    }

    // Two types are the same when their ids are.
    record HolderType<T extends Recipe<?>>(Identifier uid) implements IRecipeHolderType<T> {
        @Override
        public Identifier getUid() {
            return uid;
        }

        @Override
        public String toString() {
            return uid.toString();
        }
    }
}
