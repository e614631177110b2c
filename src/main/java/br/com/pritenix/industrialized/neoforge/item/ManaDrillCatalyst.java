/*
 * Lets the mana drill item take part in the shared spell selection system. The single enum
 * constant matches mana drill stacks and keeps the selected ManaDrillSkill as an index stored on
 * the stack through SpellSelectionStorage. Cycling reads the current skill, moves it in the given
 * direction and writes the new index back. The list of available skills is the same for every
 * player.
 */
package br.com.pritenix.industrialized.neoforge.item;

import br.com.pritenix.industrialized.item.ManaDrillSkill;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.neoforge.registry.IndustrializedItems;
import br.com.pritenix.magic.SelectableCatalyst;
import br.com.pritenix.magic.SelectableSpell;
import br.com.pritenix.magic.SpellSelectionStorage;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public enum ManaDrillCatalyst implements SelectableCatalyst {
    INSTANCE;

    /**
     * This constant is the value networkId reports for this catalyst.
     */
    public static final int NETWORK_ID = 1000;

    @Override
    public Identifier id() {
        return PriteNixIndustrializedNeoForge.id("mana_drill");
    }

    @Override
    public int networkId() {
        return NETWORK_ID;
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public boolean supportsOffhand() {
        return false;
    }

    @Override
    public boolean matches(ItemStack stack) {
        // An empty stack never matches, whatever its item.
        return !stack.isEmpty() && stack.is(IndustrializedItems.MANA_DRILL.get());
    }

    @Override
    public SelectableSpell getSelected(ItemStack stack, Player player) {
        // If the stack stores no selection, the index of RESONANT_EXCAVATION is passed as the
        // default and turned back into a skill.
        return ManaDrillSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(stack, ManaDrillSkill.RESONANT_EXCAVATION.index()));
    }

    @Override
    public SelectableSpell cycle(ItemStack stack, int direction, Player player) {
        // The result is cast to ManaDrillSkill so that its index can be stored on the stack. The
        // caller gets the same skill that was saved.
        ManaDrillSkill next = (ManaDrillSkill) cycle(getSelected(stack, player), direction, player);
        SpellSelectionStorage.setSelectedIndex(stack, next.index());
        return next;
    }

    @Override
    public SelectableSpell cycle(SelectableSpell current, int direction, Player player) {
        // Any value that is not a ManaDrillSkill, including null, resets to RESONANT_EXCAVATION
        // instead of being cycled.
        return current instanceof ManaDrillSkill skill ? skill.cycle(direction) : ManaDrillSkill.RESONANT_EXCAVATION;
    }

    @Override
    public int availableCount(Player player) {
        // The player argument is ignored here, so every player sees the same count and the same
        // order of skills.
        return ManaDrillSkill.count();
    }

    @Override
    public SelectableSpell availableAt(Player player, int availableIndex) {
        return ManaDrillSkill.atVisibleIndex(availableIndex);
    }
}
