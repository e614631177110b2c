// Stand-in for JEI's IJeiRuntime: what JEI offers once loaded (not the real code).
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
}
