/*
 * Exposes the Mana Drill as a selectable spell catalyst whose choices are the ManaDrillSkill
 * values. The chosen skill lives on the ItemStack as an index through SpellSelectionStorage and
 * defaults to RESONANT_EXCAVATION. Cycling reads that index, steps it, and writes the new index
 * back to the stack.
 */
package br.com.pritenix.industrialized.item.manadrill;

import br.com.pritenix.api.spell.SelectableCatalyst;
import br.com.pritenix.api.spell.SelectableSpell;
import br.com.pritenix.api.spell.SpellSelectionStorage;
import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public enum ManaDrillCatalyst implements SelectableCatalyst {
    INSTANCE;

    @Override
    public Identifier id() {
        return IndustrializedContentIds.id("mana_drill");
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
        // Matches only non-empty stacks whose full registry key equals this catalyst's id, so the
        // same path under another namespace is rejected.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id());
    }

    @Override
    public SelectableSpell getSelected(ItemStack stack, Player player) {
        return ManaDrillSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(stack,
                ManaDrillSkill.RESONANT_EXCAVATION.index()));
    }

    @Override
    public SelectableSpell cycle(ItemStack stack, int delta, Player player) {
        // Delegates the step to the overload below, then stores the result so the next getSelected
        // on this stack returns it.
        ManaDrillSkill next = (ManaDrillSkill) cycle(getSelected(stack, player), delta, player);
        SpellSelectionStorage.setSelectedIndex(stack, next.index());
        return next;
    }

    @Override
    public SelectableSpell cycle(SelectableSpell current, int delta, Player player) {
        // Anything that is not a ManaDrillSkill resets to RESONANT_EXCAVATION instead of failing.
        return current instanceof ManaDrillSkill skill ? skill.cycle(delta) : ManaDrillSkill.RESONANT_EXCAVATION;
    }

    @Override
    public int availableCount(Player player) {
        return ManaDrillSkill.count();
    }

    @Override
    public SelectableSpell availableAt(Player player, int index) {
        return ManaDrillSkill.atVisibleIndex(index);
    }
}
