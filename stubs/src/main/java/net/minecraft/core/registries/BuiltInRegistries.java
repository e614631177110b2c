// Stand-in for Minecraft's BuiltInRegistries: one MappedRegistry per kind of content, plus the registry of registries (not the real code).
package net.minecraft.core.registries;

import java.util.function.Consumer;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    /** The registry of registries, keyed by each registry's key (Registries.X). */
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final Registry<Block> BLOCK = add(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    public static final Registry<Fluid> FLUID = add(Registries.FLUID, Identifier.withDefaultNamespace("empty"));
    public static final Registry<Item> ITEM = add(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, null);
    /**
     * Null default id here, whereas Minecraft's entity type registry defaults to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(Registries.RECIPE_TYPE, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    /** Stand-in: enchantments live here, since there are no data-driven registries. */
    public static final Registry<Enchantment> ENCHANTMENT = add(Registries.ENCHANTMENT, null);
    public static final Registry<Consumer<GameTestHelper>> TEST_FUNCTION = add(Registries.TEST_FUNCTION, null);

    private static boolean bootstrapped;

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, Identifier defaultId) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultId);
        REGISTRY.register(ResourceKey.create(REGISTRY.key(), key.identifier()), registry);
        return registry;
    }

    /** Stand-in addition: registers the vanilla content (class-initialises its holders); safe to call repeatedly. */
    public static synchronized void bootstrap() {
        // Unlike Minecraft's bootstrap, the registries are neither frozen nor validated after the
        // content is registered.
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        DataComponents.bootstrap();
        Blocks.bootstrap();
        Items.bootstrap();
        RecipeType.bootstrap();
        RecipeSerializer.bootstrap();
        Enchantments.bootstrap();
        ParticleTypes.bootstrap();
    }
}
