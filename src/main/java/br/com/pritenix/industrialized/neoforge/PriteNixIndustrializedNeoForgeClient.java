/*
 * Client-only entry point for the same mod id. NeoForge builds it only on the physical client,
 * where it passes the mod event bus to the machine, mana drill and laser cannon client bootstraps
 * in turn.
 */
package br.com.pritenix.industrialized.neoforge;

import br.com.pritenix.industrialized.client.lasercannon.LaserCannonClientBootstrap;
import br.com.pritenix.industrialized.client.machine.TechnologyClientBootstrap;
import br.com.pritenix.industrialized.client.manadrill.ManaDrillClientBootstrap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = "arcane_realms_industrialized", dist = Dist.CLIENT)
public final class PriteNixIndustrializedNeoForgeClient {
	public PriteNixIndustrializedNeoForgeClient(IEventBus modEventBus) {
		TechnologyClientBootstrap.register(modEventBus);
		ManaDrillClientBootstrap.register(modEventBus);
		LaserCannonClientBootstrap.register(modEventBus);
	}
}
