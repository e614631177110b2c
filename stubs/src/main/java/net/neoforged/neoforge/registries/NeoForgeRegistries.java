// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries, and finding any registry by its key (not the real code).
package net.neoforged.neoforge.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    /**
     * Only the attachment type registry exists in this stub, so all() returns just that one;
     * NeoForge's class also declares other registries, such as its fluid type registry.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = new MappedRegistry<>(Keys.ATTACHMENT_TYPES);

    private NeoForgeRegistries() {
    }

    /** NeoForge's registries, which RegisterEvent is fired for after the vanilla ones. */
    public static List<Registry<?>> all() {
        return List.of(ATTACHMENT_TYPES);
    }

    /** The vanilla or NeoForge registry with this id, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> find(Identifier registryId) {
        for (Registry<?> registry : all()) {
            if (registry.key().identifier().equals(registryId)) {
                return (Registry<T>) registry;
            }
        }
        return (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registryId);
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "attachment_types"));

        private Keys() {
        }
    }
}
