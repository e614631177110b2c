// Stand-in for the base mod's SpellSelectionStorage: the selected spell index kept on a catalyst stack (not the real code).
package br.com.pritenix.api.spell;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class SpellSelectionStorage {
    // A saved and synced data component, registered when the API loads.
    public static final DataComponentType<Integer> SELECTED_INDEX = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("arcane_realms", "selected_spell_index"),
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    private SpellSelectionStorage() {
    }

    public static int selectedIndex(ItemStack stack, int fallback) {
        return stack.getOrDefault(SELECTED_INDEX, fallback);
    }

    public static void setSelectedIndex(ItemStack stack, int index) {
        stack.set(SELECTED_INDEX, index);
    }
}
