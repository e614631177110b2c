/*
 * Registers one menu type for each machine that has a screen: the crusher, arcane furnace, battery
 * and coordinator, while the connector has none. Each type builds its menu through the menu
 * class's constructor reference and is enabled under the vanilla feature set, so it is available
 * whenever vanilla features are. The ids match the block ids, but menus live in their own
 * registry, so the names do not collide.
 */
package br.com.pritenix.industrialized.fabric.registry;

import br.com.pritenix.industrialized.fabric.PriteNixIndustrializedFabric;
import br.com.pritenix.industrialized.fabric.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.industrialized.fabric.menu.ArcaneFurnaceMenu;
import br.com.pritenix.industrialized.fabric.menu.CrusherMenu;
import br.com.pritenix.industrialized.fabric.menu.EnergyBatteryMenu;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class IndustrializedMenuTypes {
    public static final MenuType<CrusherMenu> CRUSHER = Registry.register(
            BuiltInRegistries.MENU,
            PriteNixIndustrializedFabric.id("crusher"),
            new MenuType<>(CrusherMenu::new, FeatureFlags.VANILLA_SET));

    public static final MenuType<ArcaneFurnaceMenu> ARCANE_FURNACE = Registry.register(
            BuiltInRegistries.MENU,
            PriteNixIndustrializedFabric.id("arcane_furnace"),
            new MenuType<>(ArcaneFurnaceMenu::new, FeatureFlags.VANILLA_SET));

    public static final MenuType<EnergyBatteryMenu> ENERGY_BATTERY = Registry.register(
            BuiltInRegistries.MENU,
            PriteNixIndustrializedFabric.id("energy_battery"),
            new MenuType<>(EnergyBatteryMenu::new, FeatureFlags.VANILLA_SET));

    public static final MenuType<ArcaneCoordinatorMenu> ARCANE_COORDINATOR = Registry.register(
            BuiltInRegistries.MENU,
            PriteNixIndustrializedFabric.id("arcane_coordinator"),
            new MenuType<>(ArcaneCoordinatorMenu::new, FeatureFlags.VANILLA_SET));

    private IndustrializedMenuTypes() {
    }

    /**
     * Has no body; calling it forces the static registrations above to run.
     */
    public static void initialize() {
    }
}
