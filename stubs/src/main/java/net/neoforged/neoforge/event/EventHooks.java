// Stand-in for NeoForge's EventHooks: posting item-pickup events and checking block placement (not the real code).
package net.neoforged.neoforge.event;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public final class EventHooks {
    private EventHooks() {
    }

    public static ItemEntityPickupEvent.Pre fireItemPickupPre(ItemEntity item, Player player) {
        return NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, item));
    }

    public static void fireItemPickupPost(ItemEntity item, Player player, ItemStack originalStack) {
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, item, originalStack));
    }

    /**
     * Returns true when the placement must be undone. The stand-in has no block-place event (no
     * listener in this game would cancel one), so a placement always stands.
     */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction direction) {
        return false;
    }
}
