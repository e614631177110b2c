// Stand-in for JEI's IRecipeLayoutBuilder: lays out the slots of one recipe (not the real code).
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IRecipeSlotBuilder addOutputSlot(int x, int y);
}
