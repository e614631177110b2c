// Stand-in for NeoForge's RegisterSpecialModelRendererEvent: records the codec of each special model renderer type by id (not the real code).
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/**
 * Extends Event only; NeoForge's version also implements IModBusEvent.
 */
public class RegisterSpecialModelRendererEvent extends Event {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> renderers;

    public RegisterSpecialModelRendererEvent(
            Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> renderers) {
        this.renderers = renderers;
    }

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        if (renderers.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Duplicate special model renderer type " + id);
        }
    }
}
