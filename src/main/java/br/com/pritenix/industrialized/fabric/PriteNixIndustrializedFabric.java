/*
 * Fabric common entry point: on mod initialization it registers all mod content through the
 * registry class and then logs. It also offers a helper that builds identifiers in the mod's own
 * namespace.
 */
package br.com.pritenix.industrialized.fabric;

import br.com.pritenix.industrialized.fabric.registry.IndustrializedContentRegistries;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PriteNixIndustrializedFabric implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("arcane_realms_industrialized");

    @Override
    public void onInitialize() {
        IndustrializedContentRegistries.initialize();
        LOGGER.info("Arcane Realms: Industrialized Fabric initialized for Minecraft 26.1.2.");
    }

    /**
     * The namespace here is the same string used for the logger name, so every id made through
     * this helper lands in one namespace and only the path varies.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("arcane_realms_industrialized", path);
    }
}
