// Stand-in for Minecraft's Fluids: the vanilla fluids, registered in BuiltInRegistries.FLUID (not the real code).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid.Empty());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false,
            () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Items.WATER_BUCKET, () -> Blocks.WATER, () -> SoundEvents.BUCKET_FILL));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(true,
            () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Items.WATER_BUCKET, () -> Blocks.WATER, () -> SoundEvents.BUCKET_FILL));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false,
            () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Items.LAVA_BUCKET, () -> Blocks.LAVA, () -> SoundEvents.BUCKET_FILL_LAVA));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(true,
            () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Items.LAVA_BUCKET, () -> Blocks.LAVA, () -> SoundEvents.BUCKET_FILL_LAVA));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name)), fluid);
    }
}
