/*
 * Declares the item data components for arcane pattern recipes and range link targets. Their
 * deferred register is attached to the mod event bus by IndustrializedContentRegistries.
 */
package br.com.pritenix.industrialized.registry;

import br.com.pritenix.industrialized.machine.arcane.ArcanePatternData;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkTarget;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IndustrializedDataComponents {
    /**
     * Uses the same namespace as the attachment register, so both kinds of ids fall under one mod
     * namespace.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE,
            "arcane_realms_industrialized");

    /**
     * persistent saves the value with the item stack through CODEC. networkSynchronized sends it
     * to clients through STREAM_CODEC, so both codecs must be able to encode any value placed on a
     * stack.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ArcanePatternData>> ARCANE_PATTERN_RECIPE =
            DATA_COMPONENTS.registerComponentType(
                    "arcane_pattern_recipe",
                    builder -> builder.persistent(ArcanePatternData.CODEC).networkSynchronized(ArcanePatternData.STREAM_CODEC));

    /**
     * Uses the same save and sync setup as the pattern component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ArcaneRangeLinkTarget>> ARCANE_RANGE_LINK_TARGET =
            DATA_COMPONENTS.registerComponentType(
                    "arcane_range_link_target",
                    builder -> builder.persistent(ArcaneRangeLinkTarget.CODEC)
                            .networkSynchronized(ArcaneRangeLinkTarget.STREAM_CODEC));

    private IndustrializedDataComponents() {
    }
}
