/*
 * Item with a fixed worker role that, when used on an automaton base, asks the base to activate
 * with that role; the item is used up only when activation succeeds.
 */
package br.com.pritenix.industrialized.automaton;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class AutomatonKitItem extends Item {
    private final AutomatonSpecialization.Worker role;

    public AutomatonKitItem(Properties properties, AutomatonSpecialization.Worker role) {
        super(properties);
        this.role = role;
    }

    public AutomatonSpecialization.Worker role() {
        return role;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        AutomatonBaseEntity base = AutomatonBaseBlock.baseAt(context.getLevel(), context.getClickedPos());
        if (base == null || context.getPlayer() == null) {
            return InteractionResult.PASS;
        }
        // Activation runs only on the server. The client still returns SUCCESS once a base is
        // found, and one item is taken only when activate reports success.
        if (!context.getLevel().isClientSide() && base.activate(context.getPlayer(), role)) {
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
