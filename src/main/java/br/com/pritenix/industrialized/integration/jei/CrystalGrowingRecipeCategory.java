/*
 * Describes to JEI how a crystal growing recipe is laid out: one input slot, one output slot, an
 * animated arrow between them and a stats line along the bottom, in a fixed 132 by 62 area with
 * the growth chamber block as the icon.
 */
package br.com.pritenix.industrialized.integration.jei;

import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.recipe.CrystalGrowingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Categoria de cultivo de cristais mágicos.
 */
public final class CrystalGrowingRecipeCategory implements IRecipeCategory<RecipeHolder<CrystalGrowingRecipe>> {
	private static final int WIDTH = 132;
	private static final int HEIGHT = 62;

	private final IDrawable icon;

	public CrystalGrowingRecipeCategory(IGuiHelper guiHelper) {
		this.icon = guiHelper.createDrawableItemLike(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get());
	}

	@Override
	public IRecipeType<RecipeHolder<CrystalGrowingRecipe>> getRecipeType() {
		return TechnologyJeiPlugin.CRYSTAL_GROWING;
	}

	@Override
	public Component getTitle() {
		return Component.translatable("jei.arcane_realms_industrialized.category.crystal_growing");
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
	public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CrystalGrowingRecipe> holder,
			IFocusGroup focuses) {
		var recipe = holder.value();
		// The input slot's tooltip gains the reusable-core note only when the recipe keeps its
		// input; a consumed input shows its plain tooltip.
		builder.addInputSlot(8, 20).setStandardSlotBackground().add(recipe.input())
				.addRichTooltipCallback((slot, tooltip) -> {
					if (!recipe.consumesInput()) {
						tooltip.add(Component.translatable(
								"jei.arcane_realms_industrialized.crystal_growing.reusable_core"));
					}
				});
		builder.addOutputSlot(108, 20).setStandardSlotBackground().add(recipe.resultStack());
	}

	@Override
	public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<CrystalGrowingRecipe> recipe,
			IFocusGroup focuses) {
		// The arrow cycle and both stats use the fixed values 1200 and 30 rather than recipe data,
		// so every crystal growing recipe shows the same numbers. The key is the same two-argument
		// one that the production category fills with ticks and energy per tick.
		builder.addAnimatedRecipeArrow(1200).setPosition(55, 20);
		// Placed at y = HEIGHT - 10 = 52, the 10-pixel text box spans the full 132-pixel width, so
		// centring puts the line in the middle of the bottom row.
		builder.addText(Component.translatable(
				"jei.arcane_realms_industrialized.base_stats",
				1200,
				30), WIDTH, 10)
				.setTextAlignment(HorizontalAlignment.CENTER).setPosition(0, HEIGHT - 10);
	}
}
