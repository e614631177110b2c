/*
 * Lets JEI move a crafting recipe into the arcane storage terminal and, before the player clicks,
 * colours the recipe's input slots by what the server says the network holds. transferRecipe first
 * rejects the request when the menu reports it is offline or busy, or when the planner cannot
 * handle the recipe. A real transfer is only a packet to the server. Otherwise the handler asks
 * the server for stock at the pace the menu allows, matches the last reported stock against the
 * inputs, and returns an IngredientHighlight that draws the slots and fills the tooltip.
 */
package br.com.pritenix.industrialized.integration.jei;

import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftingTransferPlanner;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;
import br.com.pritenix.industrialized.network.ArcaneStorageTerminalRecipeStockQueryPayload;
import br.com.pritenix.industrialized.network.ArcaneStorageTerminalRecipeTransferPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Transfere receitas de crafting do JEI para o terminal de armazenamento arcano e destaca os ingredientes
 * disponíveis e faltantes conforme o estoque informado pelo servidor.
 */
final class ArcaneStorageTerminalRecipeTransferHandler implements
		IRecipeTransferHandler<ArcaneStorageTerminalMenu, RecipeHolder<CraftingRecipe>> {
	/**
	 * Prefix for every translation key built by text; for example, the suffix "busy" gives a key
	 * ending in "transfer.busy".
	 */
	private static final String KEY = "jei.arcane_realms_industrialized.terminal.transfer.";
	/**
	 * Colours passed to drawHighlight for input slots the stock cannot cover (MISSING) or can
	 * cover (AVAILABLE).
	 */
	private static final int MISSING = 0x66FF0000;
	private static final int AVAILABLE = 0x6600FF00;

	private final IRecipeTransferHandlerHelper helper;

	ArcaneStorageTerminalRecipeTransferHandler(IRecipeTransferHandlerHelper helper) {
		this.helper = helper;
	}

	@Override
	public Class<? extends ArcaneStorageTerminalMenu> getContainerClass() {
		return ArcaneStorageTerminalMenu.class;
	}

	@Override
	public Optional<MenuType<ArcaneStorageTerminalMenu>> getMenuType() {
		return Optional.of(TechnologyMenuTypes.ARCANE_STORAGE_TERMINAL.get());
	}

	@Override
	public IRecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
		return RecipeTypes.CRAFTING;
	}

	@Override
	@Nullable
	public IRecipeTransferError transferRecipe(ArcaneStorageTerminalMenu menu, RecipeHolder<CraftingRecipe> recipe,
			IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer) {
		// The checks run in this order, so an offline terminal reports offline even when it is
		// also busy or the recipe is unsupported.
		if (menu.data(2) != 1) return helper.createUserErrorWithTooltip(text("offline"));
		if (!menu.canTransferRecipes()) return helper.createUserErrorWithTooltip(text("busy"));
		if (!ArcaneCraftingTransferPlanner.supports(recipe.value()))
			return helper.createUserErrorWithTooltip(text("unsupported"));
		// Returning null after sending tells JEI the transfer went through; the server only
		// receives the container id, the recipe id and the maxTransfer flag.
		if (doTransfer) {
			ClientPacketDistributor.sendToServer(new ArcaneStorageTerminalRecipeTransferPayload(
					menu.containerId, recipe.id(), maxTransfer));
			return null;
		}
		return highlight(menu, recipe.id(), recipeSlots, player);
	}

	@Nullable
	private static IRecipeTransferError highlight(ArcaneStorageTerminalMenu menu, ResourceKey<Recipe<?>> recipeId,
			IRecipeSlotsView recipeSlots, Player player) {
		// The menu decides from game time whether a fresh stock query is due, so repeated calls do
		// not each send a packet. Until a reply for this recipe is stored, recipeStock yields null
		// and no highlight is drawn.
		if (menu.recipeStockDue(recipeId, player.level().getGameTime()))
			ClientPacketDistributor.sendToServer(new ArcaneStorageTerminalRecipeStockQueryPayload(
					menu.containerId, recipeId));
		List<ItemStack> reported = menu.recipeStock(recipeId);
		if (reported == null) return null;
		List<ItemStack> stock = new ArrayList<>(reported.size());
		// The copies are shrunk below as slots claim items, so the menu's reported list stays
		// untouched and each call starts from the full stock.
		for (ItemStack stack : reported) stock.add(stack.copy());
		// Slots that fewer stock stacks can fill are served first. With stock [iron x1, gold x1],
		// take a slot accepting iron or gold and a slot accepting only iron: unsorted, both reach
		// for the iron and one is missing; sorted, the iron-only slot takes the iron and the other
		// takes the gold.
		List<IRecipeSlotView> inputs = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT).stream()
				.filter(slot -> !slot.isEmpty()).sorted(Comparator.comparingLong(slot ->
						stock.stream().filter(held -> fits(slot, held)).count())).toList();
		List<IRecipeSlotView> available = new ArrayList<>();
		List<IRecipeSlotView> missing = new ArrayList<>();
		for (IRecipeSlotView slot : inputs) {
			// Each slot claims one item from the first matching stack that still has a count, so
			// identical ingredients in several slots add up against the same stack.
			ItemStack source = stock.stream()
					.filter(held -> held.getCount() > 0 && fits(slot, held))
					.findFirst()
					.orElse(null);
			if (source == null) missing.add(slot);
			else {
				source.shrink(1);
				available.add(slot);
			}
		}
		return new IngredientHighlight(List.copyOf(available), List.copyOf(missing));
	}

	/**
	 * Matches by item type only against every stack the slot can show, ignoring data components
	 * and counts; an empty held stack never matches.
	 */
	private static boolean fits(IRecipeSlotView slot, ItemStack held) {
		return !held.isEmpty() && slot.getItemStacks().anyMatch(candidate -> candidate.is(held.getItem()));
	}

	private static Component text(String suffix, Object... arguments) {
		return Component.translatable(KEY + suffix, arguments);
	}

	/**
	 * Both lists are immutable copies built by highlight; each non-empty input slot is in exactly
	 * one of them, and empty input slots are in neither.
	 */
	private record IngredientHighlight(List<IRecipeSlotView> available,
			List<IRecipeSlotView> missing) implements IRecipeTransferError {
		@Override
		public IRecipeTransferError.Type getType() {
			// COSMETIC keeps the transfer possible while still showing the highlight; USER_FACING
			// reports the recipe as not transferable while any input is missing.
			return missing.isEmpty() ? IRecipeTransferError.Type.COSMETIC : IRecipeTransferError.Type.USER_FACING;
		}

		@Override
		public int getButtonHighlightColor() {
			return 0;
		}

		@Override
		public void showError(GuiGraphicsExtractor graphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlotsView,
				int recipeX, int recipeY) {
			var pose = graphics.pose();
			pose.pushMatrix();
			// Slot views draw relative to the recipe's origin, so the pose is shifted there and
			// popped afterwards, leaving later drawing unaffected.
			pose.translate(recipeX, recipeY);
			for (IRecipeSlotView slot : available) slot.drawHighlight(graphics, AVAILABLE);
			for (IRecipeSlotView slot : missing) slot.drawHighlight(graphics, MISSING);
			pose.popMatrix();
		}

		@Override
		public void getTooltip(ITooltipBuilder tooltip) {
			tooltip.add(Component.translatable("jei.tooltip.transfer"));
			// The missing count is the number of uncovered slots, not the number of missing items.
			tooltip.add(missing.isEmpty()
					? text("ready").copy().withStyle(ChatFormatting.GREEN)
					: text("missing", missing.size()).copy().withStyle(ChatFormatting.RED));
		}

		@Override
		public int getMissingCountHint() {
			return missing.size();
		}
	}
}
