/*
 * Registers the mana drill rotor projectile entity type through a small helper. The helper builds
 * the registry key first and puts EntityType construction inside the registered supplier.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.entity.ManaDrillRotorProjectileEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(
            Registries.ENTITY_TYPE,
            "arcane_realms_industrialized"
    );

    /**
     * The hitbox is 0.48 by 0.48 blocks. Clients track it up to 96 chunks away, and it gets a
     * position update every tick. noSave keeps it out of saved chunk data, so it does not survive
     * a reload, and noSummon stops the summon command from creating it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ManaDrillRotorProjectileEntity>> MANA_DRILL_ROTOR =
            register("mana_drill_rotor", EntityType.Builder.<ManaDrillRotorProjectileEntity>of(
                            ManaDrillRotorProjectileEntity::new,
                            MobCategory.MISC
                    )
                            .sized(0.48F, 0.48F)
                            .clientTrackingRange(96)
                            .updateInterval(1)
                            .noSave()
                            .noSummon());

    private IndustrializedEntities() {
    }

    /**
     * Creates the key from PriteNixIndustrializedNeoForge.id(path) right away, but captures the
     * builder, so build(key) runs only when the registry event calls the supplier. The same path
     * names the register entry.
     */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(
            String path,
            EntityType.Builder<T> builder
    ) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(
                Registries.ENTITY_TYPE,
                PriteNixIndustrializedNeoForge.id(path)
        );
        Supplier<EntityType<T>> supplier = () -> builder.build(key);
        return ENTITY_TYPES.register(path, supplier);
    }
}
