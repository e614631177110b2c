/*
 * Tests ArcaneRecursiveCraftPlan.create against a two-pattern chain: a processing pattern turns
 * raw iron into an ingot, and a crafting grid turns five ingots around a chest into a hopper. The
 * tests check three things: the planner inserts the smelting steps when storage holds only raw
 * iron, a shortfall is reported as MISSING_RESOURCES and names the lacking item, and two patterns
 * that produce each other's input are refused as a cycle.
 */
package br.com.pritenix.industrialized.machine.arcane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;

import org.junit.jupiter.api.Test;

class ArcaneRecursiveCraftPlanTest {
    private static final ResourceKey<Recipe<?>> SMELT_IRON = key("smelt_iron");
    private static final ResourceKey<Recipe<?>> HOPPER = key("hopper");

    /** Raw iron is smelted into ingots, and five ingots around a chest make a hopper. */
    private static final List<ArcanePatternData> PATTERNS = List.of(
            new ArcanePatternData(ArcanePatternData.Kind.PROCESSING, SMELT_IRON,
                    List.of(new ItemStack(Items.RAW_IRON)), new ItemStack(Items.IRON_INGOT)),
            new ArcanePatternData(HOPPER, grid(Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT,
                    Items.IRON_INGOT, Items.CHEST, Items.IRON_INGOT, null, null, null), new ItemStack(Items.HOPPER)));

    @Test
    void plansTheIntermediateCraftFromStock() {
        // One hopper needs five ingots. Storage holds no ingots, only five raw iron and one chest,
        // so the plan has to smelt exactly five times before crafting.
        ArcaneRecursiveCraftPlan.Result result = ArcaneRecursiveCraftPlan.create(HOPPER, 1, PATTERNS,
                List.of(stored(Items.RAW_IRON, 5), stored(Items.CHEST, 1)));

        assertTrue(result.successful());
        // The steps come in execution order: the intermediate smelting step first, then the
        // requested hopper, flagged as the final output.
        List<ArcaneRecursiveCraftPlan.Step> steps = result.plan().orElseThrow().steps();
        assertEquals(2, steps.size());
        assertEquals(SMELT_IRON, steps.get(0).pattern().recipeId());
        assertEquals(5, steps.get(0).operations());
        assertEquals(HOPPER, steps.get(1).pattern().recipeId());
        assertTrue(steps.get(1).finalOutput());
    }

    @Test
    void reportsWhatStorageLacks() {
        // Four raw iron smelt into four ingots, one short of the five the grid needs. The plan
        // fails, and raw iron is expected among what storage must supply.
        ArcaneRecursiveCraftPlan.Result result = ArcaneRecursiveCraftPlan.create(HOPPER, 1, PATTERNS,
                List.of(stored(Items.RAW_IRON, 4), stored(Items.CHEST, 1)));

        assertEquals(ArcaneRecursiveCraftPlan.Failure.MISSING_RESOURCES, result.failure());
        assertTrue(result.storageRequirements().stream()
                .anyMatch(requirement -> requirement.prototype().is(Items.RAW_IRON)));
    }

    @Test
    void refusesPatternsThatNeedTheirOwnResult() {
        ResourceKey<Recipe<?>> stone = key("stone"), cobblestone = key("cobblestone");
        List<ArcanePatternData> loop = List.of(
                new ArcanePatternData(ArcanePatternData.Kind.PROCESSING, stone,
                        List.of(new ItemStack(Items.COBBLESTONE)), new ItemStack(Items.STONE)),
                new ArcanePatternData(ArcanePatternData.Kind.PROCESSING, cobblestone,
                        List.of(new ItemStack(Items.STONE)), new ItemStack(Items.COBBLESTONE)));

        // Stone needs cobblestone, which needs stone, and storage is empty. No stock can end the
        // recursion, so the planner is expected to report the cycle.
        assertEquals(ArcaneRecursiveCraftPlan.Failure.CYCLIC_DEPENDENCY,
                ArcaneRecursiveCraftPlan.create(stone, 1, loop, List.of()).failure());
    }

    private static ResourceKey<Recipe<?>> key(String path) {
        return ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("test", path));
    }

    /**
     * Amounts are longs, so stored quantities are not limited to one stack size.
     */
    private static ArcaneStorageOperations.StackEntry stored(Item item, long amount) {
        return new ArcaneStorageOperations.StackEntry(new ItemStack(item), amount);
    }

    /**
     * Fills a nine-slot grid row by row; null entries and any slots past the given items stay
     * empty, which leaves the hopper's bottom row blank.
     */
    private static List<ItemStack> grid(Item... items) {
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        for (int slot = 0; slot < items.length; slot++) {
            grid.set(slot, items[slot] == null ? ItemStack.EMPTY : new ItemStack(items[slot]));
        }
        return grid;
    }
}
