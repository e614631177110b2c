/*
 * Connects the mod's machines to JEI. It registers recipe categories, recipes, crafting stations,
 * recipe transfer handlers and clickable screen areas for each machine. The static recipe types
 * and the PRODUCTION map are built once, and every register method reuses those same instances, so
 * a machine's category, recipes, stations and screen shortcuts all point at one type. JEI calls
 * the register methods during setup and onRuntimeAvailable afterwards. That later call hides two
 * entries from vanilla smelting and blasting, which only the runtime recipe manager can do.
 */
package br.com.pritenix.industrialized.integration.jei;

import br.com.pritenix.industrialized.client.machine.screen.ArcaneFurnaceScreen;
import br.com.pritenix.industrialized.client.machine.screen.ArcaneStorageTerminalScreen;
import br.com.pritenix.industrialized.client.machine.screen.CrusherScreen;
import br.com.pritenix.industrialized.client.machine.screen.CrystalGrowthChamberScreen;
import br.com.pritenix.industrialized.client.machine.screen.EnergizerScreen;
import br.com.pritenix.industrialized.client.machine.screen.ProductionScreen;
import br.com.pritenix.industrialized.client.recipe.MachineClientRecipeCache;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;
import br.com.pritenix.industrialized.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.industrialized.machine.menu.CrusherMenu;
import br.com.pritenix.industrialized.machine.menu.CrystalGrowthChamberMenu;
import br.com.pritenix.industrialized.machine.menu.EnergizerMenu;
import br.com.pritenix.industrialized.machine.purifier.PurifierContent;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;
import br.com.pritenix.industrialized.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.recipe.CrystalGrowingRecipe;
import br.com.pritenix.industrialized.recipe.EnergizerRecipe;
import br.com.pritenix.industrialized.recipe.ProductionRecipe;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.types.IRecipeHolderType;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

@JeiPlugin
public final class TechnologyJeiPlugin implements IModPlugin {
	/**
	 * These fixed machine types are reused unchanged by registerRecipes, registerRecipeCatalysts,
	 * registerRecipeTransferHandlers and registerGuiHandlers; a new machine type must be wired
	 * into each of them to appear fully in JEI.
	 */
	public static final IRecipeHolderType<CrusherRecipe> CRUSHING = IRecipeHolderType.create(TechnologyContentIds.id("crushing"));
	public static final IRecipeHolderType<EnergizerRecipe> ENERGIZING = IRecipeHolderType.create(TechnologyContentIds.id("energizing"));
	public static final IRecipeHolderType<CrystalGrowingRecipe> CRYSTAL_GROWING = IRecipeHolderType.create(TechnologyContentIds.id("crystal_growing"));
	/**
	 * An EnumMap iterates in ProductionStation declaration order, so categories, recipes and
	 * stations for production machines are registered in that order.
	 */
	public static final Map<ProductionStation, IRecipeHolderType<ProductionRecipe>> PRODUCTION = new EnumMap<>(ProductionStation.class);

	static {
		// Fills the map before any JEI method can run, so each station has a type whose id comes
		// from its recipeId().
		for (ProductionStation station : ProductionStation.values()) {
			PRODUCTION.put(station, IRecipeHolderType.create(TechnologyContentIds.id(station.recipeId())));
		}
	}
	private static final Identifier PLUGIN_ID = TechnologyContentIds.id("technology_jei_plugin");

	@Override
	public Identifier getPluginUid() {return PLUGIN_ID;}

	@Override
	public void registerItemSubtypes(ISubtypeRegistration registration) {
		// JEI tells stacks of these two items apart by their data components, so each purified
		// variant is listed as its own ingredient instead of being merged into one entry.
		registration.registerFromDataComponentTypes(PurifierContent.PURIFIED_RAW_ORE.get(), PurifierContent.PURIFIED_METAL.get());
	}

	@Override
	public void registerExtraIngredients(IExtraIngredientRegistration registration) {
		// Adds the lump stacks from MetalOreDisplays to the ingredient list so they can be looked
		// up even though they are not ordinary registered stacks.
		registration.addExtraItemStacks(MetalOreDisplays.read().lumps());
	}

	@Override
	public void registerCategories(IRecipeCategoryRegistration registration) {
		IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
		// One production category per station, built with the shared gui helper; keySet covers
		// every station because the static block fills them all.
		for (ProductionStation station : PRODUCTION.keySet()) {
			registration.addRecipeCategories(new ProductionRecipeCategory(station, guiHelper));
		}
		registration.addRecipeCategories(new CrusherRecipeCategory(guiHelper), new EnergizerRecipeCategory(guiHelper), new CrystalGrowingRecipeCategory(guiHelper));
	}

	@Override
	public void registerRecipes(IRecipeRegistration registration) {
		for (ProductionStation station : PRODUCTION.keySet()) {
			registration.addRecipes(PRODUCTION.get(station), MachineClientRecipeCache.productionRecipes(station));
		}
		// The CRUSHING type gets two batches: the cached crusher recipes here, then the metal
		// displays built from that same cached list on the next lines.
		registration.addRecipes(CRUSHING, MachineClientRecipeCache.crushingRecipes());
		MetalOreDisplays metals = MetalOreDisplays.read();
		registration.addRecipes(CRUSHING, metals.crushing(MachineClientRecipeCache.crushingRecipes()));
		// Purifying displays go only to the magmatic purifier's production type and not to any
		// other station.
		registration.addRecipes(PRODUCTION.get(ProductionStation.MAGMATIC_PURIFIER), metals.purifying());
		// Metal smelting and blasting displays are added to JEI's vanilla types, so they appear in
		// the vanilla furnace categories and in the arcane furnace catalysts.
		registration.addRecipes(RecipeTypes.SMELTING, metals.smelting());
		registration.addRecipes(RecipeTypes.BLASTING, metals.blasting());
		registration.addRecipes(ENERGIZING, MachineClientRecipeCache.energizingRecipes());
		registration.addRecipes(CRYSTAL_GROWING, MachineClientRecipeCache.crystalGrowingRecipes());
		// Info pages are added last, after all recipe batches.
		registerMachineInformation(registration);
	}

	/**
	 * Each entry attaches one translatable text to a block or item, keyed as
	 * jei.arcane_realms_industrialized.info.<name>. A new entry needs a matching language key, or
	 * the raw key is shown.
	 */
	private static void registerMachineInformation(IRecipeRegistration registration) {
		registration.addIngredientInfo(TechnologyBlocks.CRUSHER.get(), Component.translatable("jei.arcane_realms_industrialized.info.crusher"));
		registration.addIngredientInfo(TechnologyBlocks.ARCANE_FURNACE.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_furnace"));
		registration.addIngredientInfo(TechnologyBlocks.ENERGY_BATTERY.get(), Component.translatable("jei.arcane_realms_industrialized.info.energy_battery"));
		registration.addIngredientInfo(TechnologyBlocks.ENERGIZER.get(), Component.translatable("jei.arcane_realms_industrialized.info.energizer"));
		registration.addIngredientInfo(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get(), Component.translatable("jei.arcane_realms_industrialized.info.crystal_growth_chamber"));
		registration.addIngredientInfo(TechnologyBlocks.ARCANE_COORDINATOR.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_coordinator"));
		registration.addIngredientInfo(TechnologyBlocks.ARCANE_CONTAINER.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_container"));
		registration.addIngredientInfo(TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_storage_terminal"));
		registration.addIngredientInfo(TechnologyBlocks.LASER_CRAFTER.get(), Component.translatable("jei.arcane_realms_industrialized.info.laser_crafter"));
		registration.addIngredientInfo(TechnologyBlocks.ARCANE_RANGE_RELAY.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_range_relay"));
		registration.addIngredientInfo(TechnologyItems.ARCANE_LINK_CRYSTAL.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_link_crystal"));
		registration.addIngredientInfo(TechnologyItems.DIMENSIONAL_ARCANE_LINK_CRYSTAL.get(), Component.translatable("jei.arcane_realms_industrialized.info.dimensional_arcane_link_crystal"));
		registration.addIngredientInfo(TechnologyItems.ARCANE_PATTERN.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_pattern"));
		registration.addIngredientInfo(TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR.get(), Component.translatable("jei.arcane_realms_industrialized.info.universal_arcane_connector"));
	}

	@Override
	public void onRuntimeAvailable(IJeiRuntime runtime) {
		// Hides the single entries from MetalOreDisplays.smeltingEntry() and blastingEntry(). This
		// has to happen here because hideRecipes needs the runtime recipe manager, which does not
		// exist during registration.
		runtime.getRecipeManager().hideRecipes(RecipeTypes.SMELTING, List.of(MetalOreDisplays.smeltingEntry()));
		runtime.getRecipeManager().hideRecipes(RecipeTypes.BLASTING, List.of(MetalOreDisplays.blastingEntry()));
	}

	@Override
	public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
		for (ProductionStation station : PRODUCTION.keySet()) {
			// Assumes ProductionRegistries.BLOCKS has a block for every station, since the lookup
			// result is used directly.
			registration.addCraftingStation(PRODUCTION.get(station), ProductionRegistries.BLOCKS.get(station).get());
		}
		registration.addCraftingStation(CRUSHING, TechnologyBlocks.CRUSHER.get());
		registration.addCraftingStation(ENERGIZING, TechnologyBlocks.ENERGIZER.get());
		registration.addCraftingStation(CRYSTAL_GROWING, TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get());
		// The storage terminal is listed for vanilla crafting, which matches the crafting transfer
		// handler registered for it.
		registration.addCraftingStation(RecipeTypes.CRAFTING, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get());
		// A single furnace block serves as station for smelting, blasting and smoking, mirroring
		// its three transfer handlers and its three-type click area.
		registration.addCraftingStation(RecipeTypes.SMELTING, TechnologyBlocks.ARCANE_FURNACE.get());
		registration.addCraftingStation(RecipeTypes.BLASTING, TechnologyBlocks.ARCANE_FURNACE.get());
		registration.addCraftingStation(RecipeTypes.SMOKING, TechnologyBlocks.ARCANE_FURNACE.get());
	}

	@Override
	public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
		// Crafting transfer into the storage terminal uses a custom handler rather than a fixed
		// slot layout.
		registration.addRecipeTransferHandler(new ArcaneStorageTerminalRecipeTransferHandler(registration.getTransferHelper()), RecipeTypes.CRAFTING);
		// Arguments: first recipe slot, recipe slot count, first inventory slot, inventory slot count
		registration.addRecipeTransferHandler(CrusherMenu.class, TechnologyMenuTypes.CRUSHER.get(), CRUSHING, 0, 1, 6, 36);
		// Energizer: recipe slots 0–2 take inputs, and the player inventory is slots 7 to 42 (7 +
		// 36 − 1).
		registration.addRecipeTransferHandler(EnergizerMenu.class, TechnologyMenuTypes.ENERGIZER.get(), ENERGIZING, 0, 3, 7, 36);
		// Growth chamber: input slot 0, inventory slots 2 to 37.
		registration.addRecipeTransferHandler(CrystalGrowthChamberMenu.class, TechnologyMenuTypes.CRYSTAL_GROWTH_CHAMBER.get(), CRYSTAL_GROWING, 0, 1, 2, 36);
		// Furnace: input slot 0, inventory slots 5 to 40. The same layout is repeated for blasting
		// and smoking because each recipe type needs its own handler.
		registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, TechnologyMenuTypes.ARCANE_FURNACE.get(), RecipeTypes.SMELTING, 0, 1, 5, 36);
		registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, TechnologyMenuTypes.ARCANE_FURNACE.get(), RecipeTypes.BLASTING, 0, 1, 5, 36);
		registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, TechnologyMenuTypes.ARCANE_FURNACE.get(), RecipeTypes.SMOKING, 0, 1, 5, 36);
	}

	@Override
	public void registerGuiHandlers(IGuiHandlerRegistration registration) {
		// Returns the screen's extra areas so JEI keeps its overlay from covering them.
		registration.addGuiContainerHandler(ArcaneStorageTerminalScreen.class, new IGuiContainerHandler<>() {
			@Override
			public List<Rect2i> getGuiExtraAreas(ArcaneStorageTerminalScreen screen) {
				return screen.extraAreas();
			}
		});
		registration.addGuiContainerHandler(ProductionScreen.class, new IGuiContainerHandler<>() {
			@Override
			public Collection<IGuiClickableArea> getGuiClickableAreas(ProductionScreen screen, double x, double y) {
				// Only configuration page 0 gets an area. It is 24×16 at x 96, with y from
				// ProductionScreen.arrowY for the station, and clicking it opens that station's
				// type. Every other page returns an empty list, so no shortcut is offered there.
				return screen.getMenu().configurationPage() == 0 ? List.of(IGuiClickableArea.createBasic(96, ProductionScreen.arrowY(screen.getMenu().station()), 24, 16, PRODUCTION.get(screen.getMenu().station()))) : List.of();
			}
		});
		// Crusher and energizer show their arrow area only on configuration page 0.
		registration.addGuiContainerHandler(CrusherScreen.class, new MainPageRecipeArea<>(screen -> screen.getMenu().configurationPage() == 0, 67, 46, 24, 16, CRUSHING));
		registration.addGuiContainerHandler(EnergizerScreen.class, new MainPageRecipeArea<>(screen -> screen.getMenu().configurationPage() == 0, 94, 46, 24, 16, ENERGIZING));
		// The growth chamber's predicate always passes, so its area is offered on every screen
		// state.
		registration.addGuiContainerHandler(CrystalGrowthChamberScreen.class, new MainPageRecipeArea<>(screen -> true, 76, 46, 24, 16, CRYSTAL_GROWING));
		// One furnace area lists three types, so a click opens smelting, blasting and smoking
		// together.
		registration.addGuiContainerHandler(ArcaneFurnaceScreen.class, new MainPageRecipeArea<>(screen -> screen.getMenu().configurationPage() == 0, 76, 46, 24, 16, RecipeTypes.SMELTING, RecipeTypes.BLASTING, RecipeTypes.SMOKING));
	}

	// Clickable recipe area that is only offered while the predicate accepts the screen
	private static final class MainPageRecipeArea<T extends AbstractContainerScreen<?>> implements IGuiContainerHandler<T> {
		/**
		 * Tested against the live screen on each query, which lets the area appear and disappear
		 * as the page changes.
		 */
		private final Predicate<T> visible;
		private final int x;
		private final int y;
		private final int width;
		private final int height;
		/**
		 * The types shown when the area is clicked; there may be several, as with the furnace.
		 */
		private final IRecipeType<?>[] recipeTypes;

		/**
		 * The varargs array is stored as passed, not copied.
		 */
		private MainPageRecipeArea(Predicate<T> visible, int x, int y, int width, int height, IRecipeType<?>... recipeTypes) {
			this.visible = visible;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.recipeTypes = recipeTypes;
		}

		@Override
		public Collection<IGuiClickableArea> getGuiClickableAreas(T screen, double mouseX, double mouseY) {
			// A rejected screen gets an empty list, so JEI offers no click target there.
			if (!visible.test(screen)) {
				return List.of();
			}
			// One rectangle that opens every stored type at once.
			return List.of(IGuiClickableArea.createBasic(x, y, width, height, recipeTypes));
		}
	}
}
