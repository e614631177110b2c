/*
 * Common-side NeoForge entry point for the mod, built by the loader with the mod event bus. The
 * constructor first registers content registries, then adds the six game test suites only when
 * game tests are enabled. Next it initializes the mana drill and laser cannon runtime and mastery
 * holders, registering each tool's catalyst with PriteNixApi right after its two holders. It ends
 * by registering guide book content and networking on the same bus, then logs one line once all of
 * these calls have returned.
 */
package br.com.pritenix.industrialized.neoforge;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.gametest.ArcaneRangeRelayGameTests;
import br.com.pritenix.industrialized.gametest.ArcaneStorageTerminalGameTests;
import br.com.pritenix.industrialized.gametest.AutomatonGameTests;
import br.com.pritenix.industrialized.gametest.LaserCannonGameTests;
import br.com.pritenix.industrialized.gametest.ManaDrillGameTests;
import br.com.pritenix.industrialized.gametest.ProductionGameTests;
import br.com.pritenix.industrialized.guide.TechnologyGuideBookContent;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonCatalyst;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonMasteries;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonRuntime;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillCatalyst;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillMasteries;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillRuntime;
import br.com.pritenix.industrialized.network.IndustrializedNetworking;
import br.com.pritenix.industrialized.registry.IndustrializedContentRegistries;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.gametest.GameTestHooks;

import org.slf4j.Logger;

@Mod("arcane_realms_industrialized")
public final class PriteNixIndustrializedNeoForge {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * NeoForge injects the mod event bus here, and every register call that takes the bus adds its
	 * listeners to that same bus.
	 */
	public PriteNixIndustrializedNeoForge(IEventBus modEventBus) {
		IndustrializedContentRegistries.register(modEventBus);
		// The suites are registered only when NeoForge reports that game tests are on, so normal
		// client and server runs never add them.
		if (GameTestHooks.isGametestEnabled()) {
			AutomatonGameTests.register(modEventBus);
			ProductionGameTests.register(modEventBus);
			ArcaneRangeRelayGameTests.register(modEventBus);
			ManaDrillGameTests.register(modEventBus);
			LaserCannonGameTests.register(modEventBus);
			ArcaneStorageTerminalGameTests.register(modEventBus);
		}
		// Each tool runs its runtime and masteries initializers just before its catalyst is handed
		// to PriteNixApi.
		ManaDrillRuntime.initialize();
		ManaDrillMasteries.initialize();
		PriteNixApi.registerCatalyst(ManaDrillCatalyst.INSTANCE);
		LaserCannonRuntime.initialize();
		LaserCannonMasteries.initialize();
		PriteNixApi.registerCatalyst(LaserCannonCatalyst.INSTANCE);
		TechnologyGuideBookContent.register();
		IndustrializedNetworking.register(modEventBus);
		// This runs only if no earlier call threw, so the message shows that every step finished.
		LOGGER.info("Arcane Realms: Industrialized 2.0 bootstrap initialized.");
	}

	/**
	 * Builds an identifier in this mod's namespace through IndustrializedContentIds.
	 */
	public static Identifier id(String path) {
		return IndustrializedContentIds.id(path);
	}
}
