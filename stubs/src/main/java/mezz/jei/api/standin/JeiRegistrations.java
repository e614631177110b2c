// Stand-in only (no real counterpart): everything JEI plug-ins registered with the stand-in JEI, plus the recipes laid out by their categories.
package mezz.jei.api.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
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
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiRegistrations implements ISubtypeRegistration, IExtraIngredientRegistration,
        IRecipeCategoryRegistration, IRecipeRegistration, IRecipeTransferRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper, IRecipeTransferHandlerHelper, IJeiRuntime, IRecipeManager {
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };

    final List<Identifier> plugins = new ArrayList<>();
    final List<String> errors = new ArrayList<>();
    private final Map<Item, List<DataComponentType<?>>> subtypes = new LinkedHashMap<>();
    private final List<ItemStack> extraIngredients = new ArrayList<>();
    private final Map<Identifier, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<Identifier, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<Identifier, List<Object>> hiddenRecipes = new LinkedHashMap<>();
    private final Map<Identifier, List<RecipeLayout>> layouts = new LinkedHashMap<>();
    private final Map<Item, List<Component>> ingredientInfo = new LinkedHashMap<>();
    private final Map<Identifier, List<Item>> catalysts = new LinkedHashMap<>();
    private final List<TransferHandler> transferHandlers = new ArrayList<>();
    private final Map<Class<?>, List<IGuiContainerHandler<?>>> guiHandlers = new LinkedHashMap<>();

    JeiRegistrations() {
    }

    // ---- what was registered ----

    // Hooks that threw, as "<plugin> <hook>: <exception>".
    public List<String> errors() {
        return Collections.unmodifiableList(errors);
    }

    // Recipes added per recipe type id (types without a category here belong to JEI's own categories).
    public Map<Identifier, List<Object>> recipes() {
        return Collections.unmodifiableMap(recipes);
    }

    // The layouts of the recipes of each category, in the order the recipes were added.
    public Map<Identifier, List<RecipeLayout>> layouts() {
        return Collections.unmodifiableMap(layouts);
    }

    public List<TransferHandler> transferHandlers() {
        return Collections.unmodifiableList(transferHandlers);
    }

    // A summary, one line per entry, for printing.
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("JEI plug-ins: " + plugins);
        lines.add("item subtypes: " + subtypes.size() + ", extra ingredients: " + extraIngredients.size()
                + ", info pages: " + ingredientInfo.size());
        for (Map.Entry<Identifier, IRecipeCategory<?>> entry : categories.entrySet()) {
            IRecipeCategory<?> category = entry.getValue();
            List<RecipeLayout> laidOut = layouts.getOrDefault(entry.getKey(), List.of());
            lines.add("category " + entry.getKey() + " \"" + category.getTitle().getString() + "\" "
                    + category.getWidth() + "x" + category.getHeight() + ", icon " + category.getIcon() + ": "
                    + recipes.getOrDefault(entry.getKey(), List.of()).size() + " recipes, " + laidOut.size()
                    + " laid out, catalysts " + names(catalysts.getOrDefault(entry.getKey(), List.of())));
        }
        for (Map.Entry<Identifier, List<Object>> entry : recipes.entrySet()) {
            if (!categories.containsKey(entry.getKey())) {
                lines.add("recipes for JEI's own category " + entry.getKey() + ": " + entry.getValue().size()
                        + " (hidden " + hiddenRecipes.getOrDefault(entry.getKey(), List.of()).size() + ")");
            }
        }
        for (Map.Entry<Identifier, List<Item>> entry : catalysts.entrySet()) {
            if (!categories.containsKey(entry.getKey())) {
                lines.add("catalysts for JEI's own category " + entry.getKey() + ": " + names(entry.getValue()));
            }
        }
        for (TransferHandler handler : transferHandlers) {
            lines.add("transfer handler " + handler);
        }
        for (Map.Entry<Class<?>, List<IGuiContainerHandler<?>>> entry : guiHandlers.entrySet()) {
            lines.add("gui handler for " + entry.getKey().getSimpleName() + " x" + entry.getValue().size());
        }
        for (String error : errors) {
            lines.add("ERROR " + error);
        }
        return lines;
    }

    private static List<Identifier> names(List<Item> items) {
        List<Identifier> names = new ArrayList<>();
        for (Item item : items) {
            names.add(BuiltInRegistries.ITEM.getKey(item));
        }
        return names;
    }

    // Each registered category lays out each of its recipes, as JEI does when it shows them.
    void layOutRecipes() {
        for (Map.Entry<Identifier, IRecipeCategory<?>> entry : categories.entrySet()) {
            List<RecipeLayout> laidOut = new ArrayList<>();
            for (Object recipe : recipes.getOrDefault(entry.getKey(), List.of())) {
                try {
                    laidOut.add(layOut(entry.getValue(), recipe));
                } catch (RuntimeException e) {
                    errors.add("category " + entry.getKey() + " setRecipe " + recipe + ": " + e);
                }
            }
            layouts.put(entry.getKey(), laidOut);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> RecipeLayout layOut(IRecipeCategory<T> category, Object recipe) {
        RecipeLayout layout = new RecipeLayout(recipe);
        category.setRecipe(layout, (T) recipe, NO_FOCUS);
        category.createRecipeExtras(layout, (T) recipe, NO_FOCUS);
        return layout;
    }

    // ---- registration ----

    @Override
    public void registerFromDataComponentTypes(Item item, DataComponentType<?>... types) {
        subtypes.computeIfAbsent(item, ignored -> new ArrayList<>()).addAll(Arrays.asList(types));
    }

    @Override
    public void addExtraItemStacks(Collection<ItemStack> stacks) {
        extraIngredients.addAll(stacks);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            Identifier uid = category.getRecipeType().getUid();
            if (categories.putIfAbsent(uid, category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + uid);
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new ItemDrawable(item.asItem());
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType.getUid(), ignored -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addIngredientInfo(ItemLike item, Component... descriptionComponents) {
        ingredientInfo.computeIfAbsent(item.asItem(), ignored -> new ArrayList<>())
                .addAll(Arrays.asList(descriptionComponents));
    }

    @Override
    public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... craftingStations) {
        List<Item> items = catalysts.computeIfAbsent(recipeType.getUid(), ignored -> new ArrayList<>());
        for (ItemLike station : craftingStations) {
            items.add(station.asItem());
        }
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return this;
    }

    @Override
    public IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage) {
        return new UserError(tooltipMessage);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass,
            MenuType<C> menuType, IRecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount,
            int inventorySlotStart, int inventorySlotCount) {
        // menuType is dropped here, unlike JEI, which keeps a basic handler's menu type and
        // reports it from getMenuType.
        transferHandlers.add(new TransferHandler(recipeType.getUid(), containerClass, null, recipeSlotStart,
                recipeSlotCount, inventorySlotStart, inventorySlotCount));
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler,
            IRecipeType<R> recipeType) {
        transferHandlers.add(new TransferHandler(recipeType.getUid(), handler.getContainerClass(), handler, -1, -1,
                -1, -1));
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
            IGuiContainerHandler<T> guiHandler) {
        guiHandlers.computeIfAbsent(guiClass, ignored -> new ArrayList<>()).add(guiHandler);
    }

    // ---- runtime ----

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    // Hidden recipes stay registered but are listed apart.
    @Override
    public <T> void hideRecipes(IRecipeType<T> recipeType, Collection<T> hidden) {
        hiddenRecipes.computeIfAbsent(recipeType.getUid(), ignored -> new ArrayList<>()).addAll(hidden);
    }

    // ---- small records ----

    // A category icon showing an item.
    public record ItemDrawable(Item item) implements IDrawable {
        @Override
        public String toString() {
            return BuiltInRegistries.ITEM.getKey(item).toString();
        }
    }

    // An error the player can fix, shown as a tooltip.
    public record UserError(Component message) implements IRecipeTransferError {
        @Override
        public Type getType() {
            return Type.USER_FACING;
        }

        @Override
        public void getTooltip(ITooltipBuilder tooltip) {
            tooltip.add(message);
        }
    }

    // A registered transfer handler: a plain slot-range one (handler null) or the plug-in's own.
    public record TransferHandler(Identifier recipeType, Class<?> containerClass, IRecipeTransferHandler<?, ?> handler,
            int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
        @Override
        public String toString() {
            return recipeType + " -> " + containerClass.getSimpleName() + (handler == null
                    ? " (recipe slots " + recipeSlotStart + "+" + recipeSlotCount + ", inventory slots "
                            + inventorySlotStart + "+" + inventorySlotCount + ")"
                    : " (" + handler.getClass().getSimpleName() + ")");
        }
    }
}
