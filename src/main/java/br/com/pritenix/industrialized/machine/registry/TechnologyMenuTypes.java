/*
 * Registers one menu type per technology machine screen in the vanilla menu registry, under the
 * same namespace as the items. Each field is a Supplier that resolves once MENU_TYPES has been
 * registered. The ids match the block item ids in TechnologyItems. Each MenuType builds its menu
 * through a constructor reference taking a container id and the player inventory, with no extra
 * data passed in.
 */
package br.com.pritenix.industrialized.machine.registry;

import br.com.pritenix.industrialized.machine.menu.ArcaneContainerMenu;
import br.com.pritenix.industrialized.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.industrialized.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.industrialized.machine.menu.CrusherMenu;
import br.com.pritenix.industrialized.machine.menu.CrystalGrowthChamberMenu;
import br.com.pritenix.industrialized.machine.menu.EnergizerMenu;
import br.com.pritenix.industrialized.machine.menu.EnergyBatteryMenu;
import br.com.pritenix.industrialized.machine.menu.LaserCrafterMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Tipos de menu usados pelas UIs das máquinas de tecnologia.
 */
public final class TechnologyMenuTypes {
    /**
     * This is a generic DeferredRegister keyed on Registries.MENU rather than a typed helper. Each
     * register call below returns a holder used as the Supplier.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
        DeferredRegister.create(Registries.MENU, "arcane_realms_industrialized");

    /**
     * CrusherMenu::new fills MenuType's supplier shape of container id plus player inventory.
     * DEFAULT_FLAGS leaves the menu enabled with no feature toggle, and the other eight entries
     * below follow this same pattern.
     */
    public static final Supplier<MenuType<CrusherMenu>> CRUSHER =
        MENU_TYPES.register("crusher", () ->
            new MenuType<>(CrusherMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<ArcaneFurnaceMenu>> ARCANE_FURNACE =
        MENU_TYPES.register("arcane_furnace", () ->
            new MenuType<>(ArcaneFurnaceMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<EnergyBatteryMenu>> ENERGY_BATTERY =
        MENU_TYPES.register("energy_battery", () ->
            new MenuType<>(EnergyBatteryMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<EnergizerMenu>> ENERGIZER =
        MENU_TYPES.register("energizer", () ->
            new MenuType<>(EnergizerMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<CrystalGrowthChamberMenu>> CRYSTAL_GROWTH_CHAMBER =
        MENU_TYPES.register("crystal_growth_chamber", () ->
            new MenuType<>(CrystalGrowthChamberMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<ArcaneCoordinatorMenu>> ARCANE_COORDINATOR =
        MENU_TYPES.register("arcane_coordinator", () ->
            new MenuType<>(ArcaneCoordinatorMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<ArcaneContainerMenu>> ARCANE_CONTAINER =
        MENU_TYPES.register("arcane_container", () ->
            new MenuType<>(ArcaneContainerMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<ArcaneStorageTerminalMenu>> ARCANE_STORAGE_TERMINAL =
        MENU_TYPES.register("arcane_storage_terminal", () ->
            new MenuType<>(ArcaneStorageTerminalMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<LaserCrafterMenu>> LASER_CRAFTER =
        MENU_TYPES.register("laser_crafter", () ->
            new MenuType<>(LaserCrafterMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Private constructor: the class exists only to hold the static registry entries.
     */
    private TechnologyMenuTypes() {
    }
}
