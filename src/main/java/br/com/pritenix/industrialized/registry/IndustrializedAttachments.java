/*
 * Declares the mod's entity data attachment for arcane storage terminal preferences. It lives in a
 * deferred register that only takes effect once the content registry attaches it to the mod event
 * bus.
 */
package br.com.pritenix.industrialized.registry;

import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageTerminalPreferences;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class IndustrializedAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(
            NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            "arcane_realms_industrialized");

    /**
     * An entity with no stored value reads the shared DEFAULT. MAP_CODEC saves the value with the
     * holder's data, and copyOnDeath carries it over to the new player entity on respawn.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ArcaneStorageTerminalPreferences>> ARCANE_STORAGE_TERMINAL_PREFERENCES = ATTACHMENT_TYPES
            .register(
                    "arcane_storage_terminal_preferences",
                    () -> AttachmentType.builder(() -> ArcaneStorageTerminalPreferences.DEFAULT)
                            .serialize(ArcaneStorageTerminalPreferences.MAP_CODEC)
                            .copyOnDeath()
                            .build());

    private IndustrializedAttachments() {
    }
}
