// Stand-in for NeoForge's RegisterColorHandlersEvent: mod-bus events that register colour sources (not the real code).
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/**
 * Extends Event only; NeoForge's version also implements IModBusEvent, as mod-bus events there
 * must.
 */
public abstract class RegisterColorHandlersEvent extends Event {
    protected RegisterColorHandlersEvent() {
    }

    // Records the codec of each item tint source type by id.
    public static class ItemTintSources extends RegisterColorHandlersEvent {
        private final Map<Identifier, MapCodec<? extends ItemTintSource>> sources;

        public ItemTintSources(Map<Identifier, MapCodec<? extends ItemTintSource>> sources) {
            this.sources = sources;
        }

        public void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
            if (sources.putIfAbsent(id, codec) != null) {
                throw new IllegalStateException("Duplicate item tint source " + id);
            }
        }
    }
}
