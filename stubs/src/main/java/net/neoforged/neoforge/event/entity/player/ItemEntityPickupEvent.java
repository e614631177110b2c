// Stand-in for NeoForge's ItemEntityPickupEvent: posted on the game bus before and after a player picks up an item entity (not the real code).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity item;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) {
        this.player = player;
        this.item = item;
    }

    /** Before the pickup: listeners may allow (TRUE), forbid (FALSE) or leave the default. */
    public static class Pre extends ItemEntityPickupEvent {
        /**
         * This stub has no setter, so this stays DEFAULT; in NeoForge's Pre event, listeners
         * change it with setCanPickup.
         */
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Player player, ItemEntity item) {
            super(player, item);
        }

        public TriState canPickup() {
            return canPickup;
        }
    }

    /** After the pickup, with a copy of the stack before it was picked up. */
    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;

        public Post(Player player, ItemEntity item, ItemStack originalStack) {
            super(player, item);
            this.originalStack = originalStack;
        }
    }
}
