// Stand-in for the base mod's SelectableCatalyst: an item kind that selects and casts spells (not the real code).
package br.com.pritenix.api.spell;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface SelectableCatalyst {
    Identifier id();

    boolean matches(ItemStack stack);

    SelectableSpell getSelected(ItemStack stack, Player player);

    SelectableSpell cycle(ItemStack stack, int direction, Player player);

    SelectableSpell cycle(SelectableSpell current, int direction, Player player);

    int availableCount(Player player);

    SelectableSpell availableAt(Player player, int index);

    // Higher priority is asked first when several catalysts match.
    default int priority() {
        return 0;
    }

    default boolean supportsOffhand() {
        return true;
    }
}
