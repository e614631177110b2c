/*
 * Connects the mod's machines to the JEI recipe viewer. The plugin declares two recipe types of
 * its own, crushing and energizing, and registers their categories and the recipes taken from the
 * client recipe cache. It adds an info page for six machine blocks and marks the crusher,
 * energizer and arcane furnace as crafting stations, with the furnace also standing for vanilla
 * smelting, blasting and smoking. Transfer handlers map each recipe type onto menu slot ranges.
 * Clickable areas over each machine screen open the matching recipes, but only while the menu
 * shows configuration page 0.
 */
package br.com.pritenix.industrialized.neoforge.integration.jei;

import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.client.recipe.IndustrializedClientRecipeCache;
import br.com.pritenix.industrialized.neoforge.client.screen.ArcaneFurnaceScreen;
import br.com.pritenix.industrialized.neoforge.client.screen.CrusherScreen;
import br.com.pritenix.industrialized.neoforge.client.screen.EnergizerScreen;
import br.com.pritenix.industrialized.neoforge.menu.ArcaneFurnaceMenu;
import br.com.pritenix.industrialized.neoforge.menu.CrusherMenu;
import br.com.pritenix.industrialized.neoforge.menu.EnergizerMenu;
import br.com.pritenix.industrialized.neoforge.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.neoforge.recipe.EnergizerRecipe;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedBlocks;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedMenuTypes;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.types.IRecipeHolderType;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

@JeiPlugin
public final class IndustrializedJeiPlugin implements IModPlugin {
    /**
     * These recipe type constants key the recipes, stations, transfer handlers and clickable areas
     * registered below, so those registrations all point at the same category.
     */
    public static final IRecipeHolderType<CrusherRecipe> CRUSHING = IRecipeHolderType.create(PriteNixIndustrializedNeoForge.id("crushing"));
    public static final IRecipeHolderType<EnergizerRecipe> ENERGIZING = IRecipeHolderType.create(PriteNixIndustrializedNeoForge.id("energizing"));

    /**
     * JEI identifies this plugin by the value getPluginUid returns.
     */
    private static final Identifier PLUGIN_ID = PriteNixIndustrializedNeoForge.id("jei_plugin");

    @Override
    public Identifier getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories are built with the same GUI helper from JEI.
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
            new CrusherRecipeCategory(guiHelper),
            new EnergizerRecipeCategory(guiHelper)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each list is read from the client recipe cache when JEI calls this method, so the viewer
        // shows whatever the cache holds at that moment.
        registration.addRecipes(CRUSHING, IndustrializedClientRecipeCache.crushingRecipes());
        registration.addRecipes(ENERGIZING, IndustrializedClientRecipeCache.energizingRecipes());
        registerMachineInformation(registration);
    }

    /**
     * Each block gets a translatable info text, resolved through the language files by key.
     */
    private static void registerMachineInformation(IRecipeRegistration registration) {
        registration.addIngredientInfo(IndustrializedBlocks.CRUSHER.get(), Component.translatable("jei.arcane_realms_industrialized.info.crusher"));
        registration.addIngredientInfo(IndustrializedBlocks.ARCANE_FURNACE.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_furnace"));
        registration.addIngredientInfo(IndustrializedBlocks.ENERGY_BATTERY.get(), Component.translatable("jei.arcane_realms_industrialized.info.energy_battery"));
        registration.addIngredientInfo(IndustrializedBlocks.ENERGIZER.get(), Component.translatable("jei.arcane_realms_industrialized.info.energizer"));
        registration.addIngredientInfo(IndustrializedBlocks.ARCANE_COORDINATOR.get(), Component.translatable("jei.arcane_realms_industrialized.info.arcane_coordinator"));
        registration.addIngredientInfo(IndustrializedBlocks.UNIVERSAL_ARCANE_CONNECTOR.get(), Component.translatable("jei.arcane_realms_industrialized.info.universal_arcane_connector"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addCraftingStation(CRUSHING, IndustrializedBlocks.CRUSHER.get());
        registration.addCraftingStation(ENERGIZING, IndustrializedBlocks.ENERGIZER.get());
        // The arcane furnace is a station for three vanilla recipe types, so each one is listed
        // with it.
        registration.addCraftingStation(RecipeTypes.SMELTING, IndustrializedBlocks.ARCANE_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.BLASTING, IndustrializedBlocks.ARCANE_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.SMOKING, IndustrializedBlocks.ARCANE_FURNACE.get());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // The arguments after the recipe type are the recipe slot start, recipe slot count,
        // inventory slot start and inventory slot count. For the crusher, recipe items go into
        // menu slot 0 only, and items are pulled from menu slots 6 through 41, which are 36 slots.
        registration.addRecipeTransferHandler(CrusherMenu.class, IndustrializedMenuTypes.CRUSHER.get(), CRUSHING, 0, 1, 6, 36);
        // The energizer takes up to three inputs in menu slots 0 to 2, and its 36 inventory slots
        // start at index 7.
        registration.addRecipeTransferHandler(EnergizerMenu.class, IndustrializedMenuTypes.ENERGIZER.get(), ENERGIZING, 0, 3, 7, 36);
        // All three furnace recipe types share one layout: input slot 0 and 36 inventory slots
        // from index 5. For that reason the same menu is registered once per type.
        registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, IndustrializedMenuTypes.ARCANE_FURNACE.get(), RecipeTypes.SMELTING, 0, 1, 5, 36);
        registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, IndustrializedMenuTypes.ARCANE_FURNACE.get(), RecipeTypes.BLASTING, 0, 1, 5, 36);
        registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, IndustrializedMenuTypes.ARCANE_FURNACE.get(), RecipeTypes.SMOKING, 0, 1, 5, 36);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The predicate casts the screen's menu to the machine's menu class and shows the area
        // only on configuration page 0. The four numbers are x, y, width and height.
        registration.addGuiContainerHandler(CrusherScreen.class, new MainPageRecipeArea<>(
            screen -> ((CrusherMenu) screen.getMenu()).configurationPage() == 0,
            82,
            45,
            30,
            10,
            CRUSHING
        ));

        registration.addGuiContainerHandler(EnergizerScreen.class, new MainPageRecipeArea<>(
            screen -> ((EnergizerMenu) screen.getMenu()).configurationPage() == 0,
            111,
            45,
            24,
            10,
            ENERGIZING
        ));

        // One clickable area here opens all three vanilla furnace recipe types.
        registration.addGuiContainerHandler(ArcaneFurnaceScreen.class, new MainPageRecipeArea<>(
            screen -> ((ArcaneFurnaceMenu) screen.getMenu()).configurationPage() == 0,
            82,
            45,
            30,
            10,
            RecipeTypes.SMELTING,
            RecipeTypes.BLASTING,
            RecipeTypes.SMOKING
        ));
    }

    /**
     * A JEI container handler that returns one fixed clickable rectangle for the given recipe
     * types. The rectangle is offered only while the visibility predicate accepts the screen.
     */
    private static final class MainPageRecipeArea<T extends AbstractContainerScreen<?>> implements IGuiContainerHandler<T> {
        private final Predicate<T> visible;
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        /**
         * The recipe types come from the varargs parameter, so one area can open several types.
         */
        private final IRecipeType<?>[] recipeTypes;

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
            // Returning an empty list means JEI gets no clickable area for this screen, for
            // example while another configuration page is open.
            if (!this.visible.test(screen)) {
                return List.of();
            }
            return List.of(IGuiClickableArea.createBasic(this.x, this.y, this.width, this.height, this.recipeTypes));
        }
    }
}
