// Stand-in only (no real counterpart): one recipe as a category laid it out: its slots and the extras (arrows, signs, texts).
package mezz.jei.api.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import it.unimi.dsi.fastutil.ints.IntList;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IRecipeWidget;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluid;

/**
 * Records, rather than draws, what a category's setRecipe and createRecipeExtras calls build.
 * Slots and extras are kept in call order, and Slot and Widget describe themselves only through
 * toString.
 */
public final class RecipeLayout implements IRecipeLayoutBuilder, IRecipeExtrasBuilder, IRecipeSlotsView {
    private final Object recipe;
    private final List<Slot> slots = new ArrayList<>();
    private final List<Widget> extras = new ArrayList<>();

    RecipeLayout(Object recipe) {
        this.recipe = recipe;
    }

    // As JEI's own crafting category lays out a crafting recipe: one input slot per grid slot, in grid order,
    // holding what the recipe's placement puts there (empty grid slots stay empty).
    public static RecipeLayout crafting(RecipeHolder<? extends CraftingRecipe> holder) {
        RecipeLayout layout = new RecipeLayout(holder);
        PlacementInfo placement = holder.value().placementInfo();
        IntList gridSlots = placement.slotsToIngredientIndex();
        for (int i = 0; i < gridSlots.size(); i++) {
            // Always three columns 18 pixels apart, starting at 1,1: grid index 4 lands at 19,19
            // and index 5 at 37,19.
            Slot slot = layout.addSlot(RecipeIngredientRole.INPUT, 1 + i % 3 * 18, 1 + i / 3 * 18);
            int ingredient = gridSlots.getInt(i);
            if (ingredient >= 0) {
                slot.add(placement.ingredients().get(ingredient));
            }
        }
        return layout;
    }

    @Override
    public IRecipeSlotBuilder addInputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.INPUT, x, y);
    }

    @Override
    public IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.OUTPUT, x, y);
    }

    private Slot addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    @Override
    public List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
        List<IRecipeSlotView> views = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot.role == role) {
                views.add(slot);
            }
        }
        return views;
    }

    @Override
    public IRecipeWidget addAnimatedRecipeArrow(int ticksPerCycle) {
        // Unlike JEI, which draws and animates the arrow, each extra here is only a text
        // description plus the position set on it.
        return addWidget("arrow " + ticksPerCycle + " ticks");
    }

    @Override
    public IRecipeWidget addRecipePlusSign() {
        return addWidget("plus");
    }

    @Override
    public ITextWidget addText(Component text, int maxWidth, int maxHeight) {
        return addWidget("text \"" + text.getString() + "\" " + maxWidth + "x" + maxHeight);
    }

    private Widget addWidget(String description) {
        Widget widget = new Widget(description);
        extras.add(widget);
        return widget;
    }

    // One widget of the extras, with where it was placed.
    public static final class Widget implements IRecipeWidget, ITextWidget {
        private final String description;
        private int x;
        private int y;
        private HorizontalAlignment alignment = HorizontalAlignment.LEFT;

        Widget(String description) {
            this.description = description;
        }

        @Override
        public Widget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public Widget setTextAlignment(HorizontalAlignment alignment) {
            this.alignment = alignment;
            return this;
        }

        @Override
        public String toString() {
            return description + " at " + x + "," + y + (alignment == HorizontalAlignment.LEFT ? "" : " " + alignment);
        }
    }

    // A fluid amount shown in a slot.
    public record FluidAmount(Fluid fluid, long amount) {
        @Override
        public String toString() {
            return amount + " " + BuiltInRegistries.FLUID.getKey(fluid);
        }
    }

    // One slot: its role, place, the stacks and fluids it cycles through, and its tooltip callbacks.
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private final List<FluidAmount> fluids = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();
        private boolean standardBackground;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public Slot add(ItemStack stack) {
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
            return this;
        }

        // Every item the ingredient accepts, one of each.
        @Override
        public Slot add(Ingredient ingredient) {
            ingredient.items().map(Holder::value).forEach(item -> stacks.add(new ItemStack(item)));
            return this;
        }

        @Override
        public Slot add(Fluid fluid, long amount) {
            fluids.add(new FluidAmount(fluid, amount));
            return this;
        }

        @Override
        public Slot addItemStacks(List<ItemStack> itemStacks) {
            for (ItemStack stack : itemStacks) {
                add(stack);
            }
            return this;
        }

        @Override
        public Slot addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            // Callbacks are stored and never run here, whereas JEI runs them when the slot's
            // tooltip is shown.
            tooltipCallbacks.add(callback);
            return this;
        }

        @Override
        public Slot setStandardSlotBackground() {
            // Only sets a flag that toString shows as square brackets instead of parentheses;
            // nothing is drawn.
            standardBackground = true;
            return this;
        }

        @Override
        public Stream<ItemStack> getItemStacks() {
            return stacks.stream();
        }

        @Override
        public boolean isEmpty() {
            return stacks.isEmpty() && fluids.isEmpty();
        }

        @Override
        public void drawHighlight(GuiGraphicsExtractor graphics, int color) {
            graphics.fill(x, y, x + 16, y + 16, color);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(role.name().toLowerCase()).append(" @").append(x).append(',').append(y);
            text.append(standardBackground ? " [" : " (");
            List<String> contents = new ArrayList<>();
            for (ItemStack stack : stacks) {
                contents.add(stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
            for (FluidAmount fluid : fluids) {
                contents.add(fluid.toString());
            }
            text.append(String.join(" | ", contents)).append(standardBackground ? "]" : ")");
            return text.toString();
        }
    }
}
