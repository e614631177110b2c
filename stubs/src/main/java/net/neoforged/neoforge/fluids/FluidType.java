// Stand-in for NeoForge's FluidType: the shared properties of a fluid, here only its translated name (not the real code).
package net.neoforged.neoforge.fluids;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public class FluidType {
    private static final Map<Fluid, FluidType> BY_FLUID = new IdentityHashMap<>();

    private final String descriptionId;

    public FluidType(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** The type of a registered fluid, named "fluid_type.namespace.path" after its id. */
    public static synchronized FluidType forFluid(Fluid fluid) {
        // Keyed by fluid id, so a source fluid and its flowing form get different types, unlike
        // NeoForge, where both share one registered type.
        return BY_FLUID.computeIfAbsent(fluid, f -> {
            Identifier id = BuiltInRegistries.FLUID.getKey(f);
            return new FluidType(id == null ? "fluid_type.empty" : "fluid_type." + id.getNamespace() + "." + id.getPath());
        });
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }
}
