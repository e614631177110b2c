/*
 * Shows energizing recipes in JEI as a 150 by 62 panel with the energizer block as icon. setRecipe
 * lays out one to three input slots in a row at y 20, each showing stacks sized to the recipe's
 * count for that ingredient, and a single output slot at x 126. The row's starting x depends on
 * which optional ingredients are present. createRecipeExtras reads the same presence checks to
 * draw plus signs in the gaps between those slots, so positions in the two methods must be changed
 * together. It also adds an optional core synthesis banner, the arrow and a bottom stats line.
 */
package br.com.pritenix.industrialized.integration.jei;

import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.recipe.EnergizerRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class EnergizerRecipeCategory implements IRecipeCategory<RecipeHolder<EnergizerRecipe>> {
    private static final int WIDTH = 150;
    private static final int HEIGHT = 62;
    private final IDrawable icon;

    public EnergizerRecipeCategory(IGuiHelper guiHelper) {
        icon = guiHelper.createDrawableItemLike(TechnologyBlocks.ENERGIZER.get());
    }

    @Override
    public IRecipeType<RecipeHolder<EnergizerRecipe>> getRecipeType() {
        return TechnologyJeiPlugin.ENERGIZING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.arcane_realms_industrialized.category.energizing");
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
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<EnergizerRecipe> holder, IFocusGroup focuses) {
        EnergizerRecipe recipe = holder.value();
        boolean hasSecondary = recipe.secondaryIngredient().isPresent();
        boolean hasTertiary = recipe.tertiaryIngredient().isPresent();
        // Shift the input row left as more inputs are present
        int primaryX = hasTertiary ? 0 : hasSecondary ? 14 : 36;
        // Worked layouts: with a tertiary ingredient the inputs sit at x 0, 30 and 60; with only a
        // secondary at x 14 and 50; with the primary alone at x 36. The primary stacks come from
        // JeiIngredientStacks.withCount so the shown amount matches primaryCount.
        builder.addInputSlot(primaryX, 20)
                .setStandardSlotBackground()
                .addItemStacks(JeiIngredientStacks.withCount(
                        recipe.primaryIngredient(),
                        recipe.primaryCount()));
        // The secondary slot moves from x 50 to x 30 when a tertiary slot also needs room at x 60.
        recipe.secondaryIngredient().ifPresent(ingredient -> addSecondaryInput(
                builder,
                recipe,
                ingredient,
                hasTertiary ? 30 : 50));
        recipe.tertiaryIngredient().ifPresent(ingredient -> addTertiaryInput(builder, recipe, ingredient));
        builder.addOutputSlot(126, 20).setStandardSlotBackground().add(recipe.resultStack());
    }

    /**
     * The x position is passed in because it depends on whether a tertiary ingredient exists,
     * which this helper does not check.
     */
    private static void addSecondaryInput(
            IRecipeLayoutBuilder builder,
            EnergizerRecipe recipe,
            Ingredient ingredient,
            int x) {
        builder.addInputSlot(x, 20)
                .setStandardSlotBackground()
                .addItemStacks(JeiIngredientStacks.withCount(ingredient, recipe.secondaryCount()));
    }

    /**
     * The tertiary slot always takes x 60, the third place of the three-input row.
     */
    private static void addTertiaryInput(
            IRecipeLayoutBuilder builder,
            EnergizerRecipe recipe,
            Ingredient ingredient) {
        builder.addInputSlot(60, 20)
                .setStandardSlotBackground()
                .addItemStacks(JeiIngredientStacks.withCount(ingredient, recipe.tertiaryCount()));
    }

    @Override
    public void createRecipeExtras(
            IRecipeExtrasBuilder builder,
            RecipeHolder<EnergizerRecipe> holder,
            IFocusGroup focuses) {
        EnergizerRecipe recipe = holder.value();
        // The banner spans the full width at y 0, above the slot row at y 20, and appears only for
        // recipes that require core synthesis.
        if (recipe.requiresCoreSynthesis()) {
            builder.addText(Component.translatable(
                            "jei.arcane_realms_industrialized.energizing.core_synthesis"),
                    WIDTH,
                    10).setTextAlignment(HorizontalAlignment.CENTER).setPosition(0, 0);
        }
        // These x positions fall in the gaps of the slot layout from setRecipe: 20 and 50 between
        // slots at 0, 30 and 60, and 34 between slots at 14 and 50.
        if (recipe.tertiaryIngredient().isPresent()) {
            builder.addRecipePlusSign().setPosition(20, 22);
            builder.addRecipePlusSign().setPosition(50, 22);
        } else if (recipe.secondaryIngredient().isPresent()) {
            builder.addRecipePlusSign().setPosition(34, 22);
        }
        // At x 94 the arrow lies between the furthest input position, x 60, and the output at x
        // 126.
        builder.addAnimatedRecipeArrow(100).setPosition(94, 20);
        // The stats values are the same fixed 100 and 30 as in the crushing panel, centered across
        // the 150 width at the bottom.
        builder.addText(Component.translatable(
                        "jei.arcane_realms_industrialized.base_stats",
                        100,
                        30),
                WIDTH,
                10).setTextAlignment(HorizontalAlignment.CENTER).setPosition(0, 52);
    }
}
