/*
 * Colors a purified-ore item by its metal: calculate asks PurifiedOres for the stack's metal and
 * returns that metal's color from PurifiedMetals, forced fully opaque.
 */
package br.com.pritenix.industrialized.client.machine;

import br.com.pritenix.industrialized.machine.PurifiedMetals;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOres;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record PurifiedMetalTint() implements ItemTintSource {
    /**
     * The record has no fields, so a unit codec encodes nothing and always decodes to this one
     * instance.
     */
    public static final MapCodec<PurifiedMetalTint> MAP_CODEC = MapCodec.unit(new PurifiedMetalTint());

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
        var metal = PurifiedOres.metal(stack);
        // A stack with no metal gets the fixed fallback 0xB8B8B8, so a missing metal never reaches
        // PurifiedMetals.color.
        return ARGB.opaque(metal == null ? 0xB8B8B8 : PurifiedMetals.color(metal));
    }

    @Override
    public MapCodec<PurifiedMetalTint> type() {
        return MAP_CODEC;
    }
}
