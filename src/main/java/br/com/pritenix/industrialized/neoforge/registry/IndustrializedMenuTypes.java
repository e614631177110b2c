/*
 * Declares the mod's container menu types through a deferred register, so each one is created
 * during NeoForge's registry phase rather than at class load. Every entry pairs a registry name
 * under the arcane_realms_industrialized namespace with a factory. The public suppliers hand out
 * the registered MenuType once registration has run.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import br.com.pritenix.industrialized.neoforge.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.industrialized.neoforge.menu.ArcaneFurnaceMenu;
import br.com.pritenix.industrialized.neoforge.menu.CrusherMenu;
import br.com.pritenix.industrialized.neoforge.menu.EnergizerMenu;
import br.com.pritenix.industrialized.neoforge.menu.EnergyBatteryMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedMenuTypes {
    /**
     * The suppliers below resolve only after this register has been attached to the mod event bus
     * and the menu registry has been filled.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "arcane_realms_industrialized");

    /**
     * The name becomes the id path, so "crusher" yields arcane_realms_industrialized:crusher. The
     * constructor reference is the factory that rebuilds the menu on the client from a window id
     * and the player inventory, under the default feature flags.
     */
    public static final Supplier<MenuType<CrusherMenu>> CRUSHER = MENU_TYPES.register(
            "crusher",
            () -> new MenuType<>(CrusherMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final Supplier<MenuType<ArcaneFurnaceMenu>> ARCANE_FURNACE = MENU_TYPES.register(
            "arcane_furnace",
            () -> new MenuType<>(ArcaneFurnaceMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final Supplier<MenuType<EnergyBatteryMenu>> ENERGY_BATTERY = MENU_TYPES.register(
            "energy_battery",
            () -> new MenuType<>(EnergyBatteryMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final Supplier<MenuType<EnergizerMenu>> ENERGIZER = MENU_TYPES.register(
            "energizer",
            () -> new MenuType<>(EnergizerMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final Supplier<MenuType<ArcaneCoordinatorMenu>> ARCANE_COORDINATOR = MENU_TYPES.register(
            "arcane_coordinator",
            () -> new MenuType<>(ArcaneCoordinatorMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    private IndustrializedMenuTypes() {
    }
}
