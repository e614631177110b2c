/*
 * Wires the Mana Drill client side onto the mod event bus. Client setup registers the skill icons
 * and starts the pose, tick and VFX handling, while two registry events add the rotor entity
 * renderer and the special item renderer.
 */
package br.com.pritenix.industrialized.client.manadrill;

import br.com.pritenix.industrialized.client.render.manadrill.ManaDrillRotorProjectileRenderer;
import br.com.pritenix.industrialized.client.render.manadrill.ManaDrillSpecialItemRenderer;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillContent;
import br.com.pritenix.industrialized.machine.TechnologyContentIds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

/**
 * Entrypoint client da familia Mana Drill: registra os listeners do mod bus
 * via {@code ManaDrillClientBootstrap::register}.
 */
public final class ManaDrillClientBootstrap {
	private ManaDrillClientBootstrap() {
	}

	/**
	 * Call this with the mod event bus; each listener is matched by its event type, so each
	 * handler runs only when NeoForge fires that event.
	 */
	public static void register(IEventBus modEventBus) {
		modEventBus.addListener(ManaDrillClientBootstrap::onClientSetup);
		modEventBus.addListener(ManaDrillClientBootstrap::registerRenderers);
		modEventBus.addListener(ManaDrillClientBootstrap::registerSpecialModelRenderer);
	}

	private static void onClientSetup(FMLClientSetupEvent event) {
		// enqueueWork defers these static registrations to the main thread after parallel setup.
		event.enqueueWork(() -> {
			ManaDrillSkillIcons.register();
			ManaDrillClientMotion.initialize();
			ManaDrillVfx.initialize();
		});
	}

	private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(ManaDrillContent.MANA_DRILL_ROTOR.get(), ManaDrillRotorProjectileRenderer::new);
	}

	/** Registra o special renderer da Mana Drill. */
	private static void registerSpecialModelRenderer(RegisterSpecialModelRendererEvent event) {
		// Binds the mana_drill id to the codec that builds the unbaked special renderer.
		event.register(TechnologyContentIds.id("mana_drill"), ManaDrillSpecialItemRenderer.Unbaked.MAP_CODEC);
	}
}
