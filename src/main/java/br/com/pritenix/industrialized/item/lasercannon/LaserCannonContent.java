/*
 * Declares deferred registers for item data components, items and entity types under the
 * arcane_realms_industrialized namespace, along with the entries filed in them. Those entries are
 * the heat record, two long timestamp components, the cannon item and the prism entity. register
 * attaches all three registers to the mod event bus. The static holders only resolve once those
 * registry events have run, so nothing should call get on them earlier.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registries for the Laser Cannon and its deployable Refractor Prism.
 */
public final class LaserCannonContent {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "arcane_realms_industrialized");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("arcane_realms_industrialized");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "arcane_realms_industrialized");

    /**
     * Stored with the stack and synced to clients, using LaserCannonHeat's own save and network
     * codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LaserCannonHeat>> HEAT =
            DATA_COMPONENTS.registerComponentType("laser_cannon_heat",
                    builder -> builder.persistent(LaserCannonHeat.CODEC)
                            .networkSynchronized(LaserCannonHeat.STREAM_CODEC));
    /**
     * Both timestamp components use Codec.LONG for saves and VAR_LONG on the wire, so each cannon
     * stack carries its own values.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> OVERCHARGE_READY_AT =
            DATA_COMPONENTS.registerComponentType("laser_cannon_overcharge_ready_at",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> PRISM_READY_AT =
            DATA_COMPONENTS.registerComponentType("laser_cannon_prism_ready_at",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    /**
     * Stacks to one, so each cannon carries its own heat and timestamp components; the UNBREAKABLE
     * default component keeps it from losing durability.
     */
    public static final DeferredItem<LaserCannonItem> LASER_CANNON =
        ITEMS.registerItem(
            "laser_cannon",
            LaserCannonItem::new,
            properties -> properties
                .stacksTo(1)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE));

    /**
     * The 0.6 by 0.9 box, a tracking range of 96 and an update interval of 2 set how the prism
     * appears on clients. noSave keeps it out of chunk saves, and noSummon blocks the summon
     * command, so prisms only appear through code that spawns them.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RefractorPrismEntity>> REFRACTOR_PRISM =
            registerEntity("refractor_prism", EntityType.Builder
                    .<RefractorPrismEntity>of(RefractorPrismEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.9F)
                    .clientTrackingRange(96)
                    .updateInterval(2)
                    .noSave()
                    .noSummon());

    private LaserCannonContent() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> registerEntity(
            String path, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(
                Registries.ENTITY_TYPE, IndustrializedContentIds.id(path));
        // The key comes from the same id helper as the item, so the entity id and the register
        // path agree. The supplier delays build until the register fires.
        Supplier<EntityType<T>> supplier = () -> builder.build(key);
        return ENTITY_TYPES.register(path, supplier);
    }
}
