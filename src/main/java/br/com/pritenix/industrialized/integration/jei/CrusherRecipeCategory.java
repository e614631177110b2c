/*
 * Shows crushing recipes in JEI as a fixed 132 by 62 panel whose icon is the crusher block and
 * whose recipe type is TechnologyJeiPlugin.CRUSHING. For each recipe, setRecipe places one input
 * slot on the left and one or two output slots on the right, depending on whether the recipe has a
 * beneficiation result. createRecipeExtras then adds an animated arrow between them and a centered
 * stats line along the bottom. The only state held is the icon, built once in the constructor.
 */
package br.com.pritenix.industrialized.integration.jei;

import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.recipe.CrusherRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class CrusherRecipeCategory implements IRecipeCategory<RecipeHolder<CrusherRecipe>> {
    private static final int WIDTH = 132;
    private static final int HEIGHT = 62;
    private final IDrawable icon;

    public CrusherRecipeCategory(IGuiHelper guiHelper) {
        // The icon is created once from the registered crusher block and reused for every recipe
        // in this category.
        icon = guiHelper.createDrawableItemLike(TechnologyBlocks.CRUSHER.get());
    }

    @Override
    public IRecipeType<RecipeHolder<CrusherRecipe>> getRecipeType() {
        return TechnologyJeiPlugin.CRUSHING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.arcane_realms_industrialized.category.crushing");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CrusherRecipe> holder, IFocusGroup focuses) {
        CrusherRecipe recipe = holder.value();
        ItemStack beneficiation = recipe.beneficiationResult();
        // With a beneficiation output, the primary output moves up to make room for a second slot
        int primaryOutputY = beneficiation.isEmpty() ? 20 : 7;
        builder.addInputSlot(8, 20).setStandardSlotBackground().add(recipe.input());
        builder.addOutputSlot(108, primaryOutputY).setStandardSlotBackground().add(recipe.resultStack());
        if (!beneficiation.isEmpty()) {
            // The extra slot at y 34 sits below the raised primary slot at y 7, so both outputs
            // flank the input row at y 20. Its tooltip passes recipe.beneficiationOperations() as
            // the argument of the translated line.
            builder.addOutputSlot(108, 34).setStandardSlotBackground().add(beneficiation)
                    .addRichTooltipCallback((slot, tooltip) -> tooltip.add(Component.translatable(
                            "jei.arcane_realms_industrialized.crushing.beneficiation",
                            recipe.beneficiationOperations())));
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<CrusherRecipe> recipe, IFocusGroup focuses) {
        // The arrow sits at x 55, between the input at x 8 and the outputs at x 108, and 100 sets
        // the length of its animation cycle.
        builder.addAnimatedRecipeArrow(100).setPosition(55, 20);
        // The values 100 and 30 are fixed, so every crushing recipe shows the same stats. The text
        // box spans the full 132 width and is 10 high at y 52, so it ends exactly at the panel's
        // bottom edge of 62.
        builder.addText(Component.translatable(
                        "jei.arcane_realms_industrialized.base_stats",
                        100,
                        30),
                WIDTH,
                10).setTextAlignment(HorizontalAlignment.CENTER).setPosition(0, 52);
    }
}
