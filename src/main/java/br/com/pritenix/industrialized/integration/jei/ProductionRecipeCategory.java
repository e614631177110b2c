/*
 * Shows the recipes of one production station in JEI, with one instance per station. The station
 * picks the recipe type, the title key, the icon block and whether a lava slot appears. setRecipe
 * lays out the counted ingredients, an optional reusable tool, the lava and the result.
 * createRecipeExtras adds an arrow and a stats line taken from the recipe itself.
 */
package br.com.pritenix.industrialized.integration.jei;

import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.recipe.ProductionRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;

/**
 * Categoria JEI para as receitas de uma estação de produção.
 */
public final class ProductionRecipeCategory implements IRecipeCategory<RecipeHolder<ProductionRecipe>> {
	private final ProductionStation station;
	private final IDrawable icon;

	public ProductionRecipeCategory(ProductionStation station, IGuiHelper gui) {
		this.station = station;
		this.icon = gui.createDrawableItemLike(ProductionRegistries.BLOCKS.get(station).get());
	}

	@Override
	public IRecipeType<RecipeHolder<ProductionRecipe>> getRecipeType() {
		return TechnologyJeiPlugin.PRODUCTION.get(station);
	}

	@Override
	public Component getTitle() {
		return Component.translatable("block.arcane_realms_industrialized." + station.id());
	}

	@Override
	public int getWidth() {
		return 160;
	}

	@Override
	public int getHeight() {
		return 82;
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder b, RecipeHolder<ProductionRecipe> holder, IFocusGroup focus) {
		ProductionRecipe recipe = holder.value();
		// Ingredients fill a grid three wide in 20-pixel steps; ingredient 4 lands in column 1,
		// row 1, at (24, 24).
		for (int n = 0; n < recipe.ingredients().size(); n++) {
			ProductionRecipe.CountedIngredient ingredient = recipe.ingredients().get(n);
			b.addInputSlot(4 + (n % 3) * 20, 4 + (n / 3) * 20).setStandardSlotBackground()
					.addItemStacks(JeiIngredientStacks.withCount(ingredient.ingredient(), ingredient.count()));
		}
		// The tool gets its own slot with a reusable note added to its tooltip.
		recipe.tool().ifPresent(tool -> b.addInputSlot(44, 4).setStandardSlotBackground().add(tool)
				.addRichTooltipCallback((slot, tooltip) -> tooltip.add(Component.translatable(
						"screen.arcane_realms_industrialized.production.reusable"))));
		// Stations that use lava show 100 units of lava as an extra input.
		if (station.usesLava()) b.addInputSlot(4, 24).setStandardSlotBackground().add(Fluids.LAVA, 100L);
		b.addOutputSlot(135, 24).setStandardSlotBackground().add(recipe.resultStack());
	}

	@Override
	public void createRecipeExtras(IRecipeExtrasBuilder b, RecipeHolder<ProductionRecipe> holder, IFocusGroup focus) {
		// The arrow's cycle length and the first stat both come from the recipe's ticks, with
		// energy per tick as the second stat. The stats line sits in the bottom 10 pixels of the
		// 82-pixel area.
		b.addAnimatedRecipeArrow(holder.value().ticks()).setPosition(90, 24);
		b.addText(Component.translatable("jei.arcane_realms_industrialized.base_stats",
				holder.value().ticks(), holder.value().energyPerTick()), 160, 10).setPosition(0, 70);
	}
}
