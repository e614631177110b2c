/*
 * Declares deferred registers for the Mana Drill's data components, item and rotor projectile
 * entity, and attaches them to the mod event bus through register. The static holder fields can be
 * referenced at any time, but calling get() on a holder works only after its registry has been
 * filled.
 */
package br.com.pritenix.industrialized.item.manadrill;

import br.com.pritenix.industrialized.machine.TechnologyContentIds;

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
import net.minecraft.world.item.ToolMaterial;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManaDrillContent {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "arcane_realms_industrialized");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("arcane_realms_industrialized");

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "arcane_realms_industrialized");

    /**
     * Holds a ManaDrillRotorMark that is synced to clients but has no persistent codec, so it is
     * not written when the stack is saved.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ManaDrillRotorMark>>
            MANA_DRILL_ROTOR_DEPLOYED = DATA_COMPONENTS.registerComponentType(
            "mana_drill_rotor_deployed",
            builder -> builder.networkSynchronized(ManaDrillRotorMark.STREAM_CODEC)
    );

    /**
     * A long value that is both saved with the stack and synced to clients, unlike the rotor mark.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>>
            MANA_DRILL_CATACLYSM_READY_AT = DATA_COMPONENTS.registerComponentType(
            "mana_drill_cataclysm_ready_at",
            builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG)
    );

    /**
     * A single-item, unbreakable pickaxe-class tool. The properties lambda calls get() on the
     * ready-at component holder when the item is built, so that component must already be
     * registered; new stacks start with the value 0.
     */
    public static final DeferredItem<ManaDrillItem> MANA_DRILL = ITEMS.registerItem(
            "mana_drill",
            ManaDrillItem::new,
            properties -> properties
                    .stacksTo(1)
                    .pickaxe(ToolMaterial.DIAMOND, 1f, -2.8f)
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                    .component(MANA_DRILL_CATACLYSM_READY_AT.get(), 0L)
    );

    /**
     * Clients track the rotor within 96 blocks and receive position updates every tick. The entity
     * is never saved with the world and cannot be summoned by command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ManaDrillRotorProjectileEntity>>
            MANA_DRILL_ROTOR = registerEntity(
            "mana_drill_rotor",
            EntityType.Builder.<ManaDrillRotorProjectileEntity>of(ManaDrillRotorProjectileEntity::new, MobCategory.MISC)
                    .sized(0.48f, 0.48f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    private ManaDrillContent() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> registerEntity(
            String path,
            EntityType.Builder<T> builder
    ) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, TechnologyContentIds.id(path));
        // Building inside the supplier delays EntityType construction with this key until the
        // registry event asks for it.
        Supplier<EntityType<T>> supplier = () -> builder.build(key);
        return ENTITY_TYPES.register(path, supplier);
    }
}
