// Stand-in for Minecraft's PlacementInfo: a recipe's ingredients and which grid slot uses which ingredient (not the real code).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), new IntArrayList());

    private final List<Ingredient> ingredients;
    private final IntList slotsToIngredientIndex;

    private PlacementInfo(List<Ingredient> ingredients, IntList slotsToIngredientIndex) {
        this.ingredients = List.copyOf(ingredients);
        this.slotsToIngredientIndex = slotsToIngredientIndex;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return create(List.of(ingredient));
    }

    /** One slot per ingredient, in order. */
    public static PlacementInfo create(List<Ingredient> ingredients) {
        if (ingredients.isEmpty()) {
            return NOT_PLACEABLE;
        }
        IntList slots = new IntArrayList(ingredients.size());
        for (int i = 0; i < ingredients.size(); i++) {
            slots.add(i);
        }
        return new PlacementInfo(ingredients, slots);
    }

    /** Grid slots in order; empty slots map to -1. */
    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> slots) {
        List<Ingredient> ingredients = new ArrayList<>();
        IntList indices = new IntArrayList(slots.size());
        for (Optional<Ingredient> slot : slots) {
            if (slot.isPresent()) {
                indices.add(ingredients.size());
                ingredients.add(slot.get());
            } else {
                indices.add(-1);
            }
        }
        return ingredients.isEmpty() ? NOT_PLACEABLE : new PlacementInfo(ingredients, indices);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public IntList slotsToIngredientIndex() {
        return slotsToIngredientIndex;
    }

    public boolean isImpossibleToPlace() {
        return ingredients.isEmpty();
    }
}
