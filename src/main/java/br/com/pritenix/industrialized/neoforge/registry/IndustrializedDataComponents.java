/*
 * Registers two item data component types that the mana drill uses to keep per-stack state.
 */
package br.com.pritenix.industrialized.neoforge.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE,
            "arcane_realms_industrialized"
    );

    /**
     * This component is only network-synchronized and has no persistent codec. The flag reaches
     * clients with the stack, but it is not stored when the stack is saved.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> MANA_DRILL_ROTOR_DEPLOYED =
            DATA_COMPONENTS.registerComponentType(
                    "mana_drill_rotor_deployed",
                    builder -> builder.networkSynchronized(ByteBufCodecs.BOOL)
            );

    /**
     * This one is both saved with Codec.LONG and synced with VAR_LONG, so the value survives a
     * reload and clients see it. The mana drill item starts it at 0.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> MANA_DRILL_CATACLYSM_READY_AT =
            DATA_COMPONENTS.registerComponentType(
                    "mana_drill_cataclysm_ready_at",
                    builder -> builder.persistent(Codec.LONG)
                            .networkSynchronized(ByteBufCodecs.VAR_LONG)
            );

    private IndustrializedDataComponents() {
    }
}
