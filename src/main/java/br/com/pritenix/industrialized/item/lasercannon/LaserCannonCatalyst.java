/*
 * Adapts the Laser Cannon item to the selectable-catalyst contract. It recognises the item, reads
 * the current skill from the stack, writes cycled choices back through SpellSelectionStorage, and
 * exposes the full skill list to selection callers. The single instance holds no state, so one
 * shared INSTANCE serves every stack and player.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import br.com.pritenix.api.spell.SelectableCatalyst;
import br.com.pritenix.api.spell.SelectableSpell;
import br.com.pritenix.api.spell.SpellSelectionStorage;
import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Selection boundary for the Technology catalyst.
 */
public final class LaserCannonCatalyst implements SelectableCatalyst {
    public static final LaserCannonCatalyst INSTANCE = new LaserCannonCatalyst();

    private LaserCannonCatalyst() {
    }

    @Override
    public Identifier id() {
        return IndustrializedContentIds.id("laser_cannon");
    }

    @Override
    public boolean matches(ItemStack stack) {
        return stack.is(LaserCannonContent.LASER_CANNON.get());
    }

    @Override
    public boolean supportsOffhand() {
        // Returns false, which keeps selection to the main hand; LaserCannonItem.use also fails
        // for the off hand.
        return false;
    }

    @Override
    public SelectableSpell getSelected(ItemStack stack, Player player) {
        return LaserCannonItem.selected(stack);
    }

    @Override
    public SelectableSpell cycle(ItemStack stack, int direction, Player player) {
        // Unlike the overload below, this one stores the new choice on the stack, using the
        // skill's selection index (1 to 3) rather than its ordinal.
        LaserCannonSkill next = LaserCannonItem.selected(stack).cycle(direction);
        SpellSelectionStorage.setSelectedIndex(stack, next.index());
        return next;
    }

    @Override
    public SelectableSpell cycle(SelectableSpell current, int direction, Player player) {
        // Only computes the neighbouring skill without storing it; a spell of any other type
        // resets to CONTINUOUS_BEAM.
        return current instanceof LaserCannonSkill skill ? skill.cycle(direction) : LaserCannonSkill.CONTINUOUS_BEAM;
    }

    @Override
    public int availableCount(Player player) {
        return LaserCannonSkill.count();
    }

    @Override
    public SelectableSpell availableAt(Player player, int availableIndex) {
        return LaserCannonSkill.atVisibleIndex(availableIndex);
    }
}
