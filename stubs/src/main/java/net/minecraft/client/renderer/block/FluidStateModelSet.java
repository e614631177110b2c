// Stand-in for Minecraft's fluid model set: the fluid model of each fluid state, named after the fluid (not the real code).
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;

public class FluidStateModelSet {
    private static final Identifier BLOCK_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    public FluidModel get(FluidState state) {
        Identifier id = BuiltInRegistries.FLUID.getKey(state.getType());
        String path = id.getPath().startsWith("flowing_") ? id.getPath().substring("flowing_".length()) : id.getPath();
        return new FluidModel(
                new Material(BLOCK_ATLAS, Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + path + "_still")),
                new Material(BLOCK_ATLAS, Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + path + "_flow")),
                null);
    }
}
