/*
 * Initializes each content registry in a fixed order: blocks, block entities, recipes, menus,
 * items, then creative tabs, and each call forces that class's static registrations to run.
 */
package br.com.pritenix.industrialized.fabric.registry;

public final class IndustrializedContentRegistries {
    private IndustrializedContentRegistries() {
    }

    public static void initialize() {
        IndustrializedBlocks.initialize();
        IndustrializedBlockEntities.initialize();
        IndustrializedRecipes.initialize();
        IndustrializedMenuTypes.initialize();
        IndustrializedItems.initialize();
        IndustrializedCreativeTabs.initialize();
    }
}
