// Stand-in for NeoForge's FluidUtil: buckets as fluid containers, and a player emptying or filling one at a handler (not the real code).
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class FluidUtil {
    private static final int BUCKET = 1000;

    private FluidUtil() {
    }

    /** The fluid a filled bucket holds; empty for anything else. */
    public static FluidStack getFirstStackContained(ItemStack stack) {
        // Only the vanilla water and lava buckets count as fluid containers in this stub;
        // NeoForge's FluidUtil reads the item's fluid capability, so other fluid-holding items are
        // recognised too.
        Fluid fluid = bucketFluid(stack.getItem());
        return fluid == Fluids.EMPTY ? FluidStack.EMPTY : new FluidStack(fluid, BUCKET);
    }

    /**
     * Empties the held filled bucket into the handler, or fills the held empty bucket from the
     * handler, only when a whole bucket moves. Returns whether anything happened.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, BlockPos pos,
            ResourceHandler<FluidResource> handler) {
        if (handler == null) {
            return false;
        }
        ItemStack held = player.getItemInHand(hand);
        FluidStack contained = getFirstStackContained(held);
        if (!contained.isEmpty()) {
            try (Transaction transaction = Transaction.openRoot()) {
                if (handler.insert(FluidResource.of(contained), BUCKET, transaction) != BUCKET) {
                    return false;
                }
                transaction.commit();
            }
            exchange(player, hand, held, new ItemStack(Items.BUCKET));
            return true;
        }
        // Likewise only the plain empty bucket can be filled here, not any item that can hold
        // fluid.
        if (!held.is(Items.BUCKET)) {
            return false;
        }
        for (int index = 0; index < handler.size(); index++) {
            FluidResource resource = handler.getResource(index);
            Item filled = filledBucket(resource.getFluid());
            if (resource.isEmpty() || filled == null) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                if (handler.extract(resource, BUCKET, transaction) != BUCKET) {
                    continue;
                }
                transaction.commit();
            }
            exchange(player, hand, held, new ItemStack(filled));
            return true;
        }
        return false;
    }

    private static void exchange(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        if (player.getAbilities().instabuild) {
            return;
        }
        if (held.getCount() == 1) {
            player.setItemInHand(hand, result);
            return;
        }
        held.shrink(1);
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
    }

    private static Fluid bucketFluid(Item item) {
        if (item == Items.WATER_BUCKET) {
            return Fluids.WATER;
        }
        if (item == Items.LAVA_BUCKET) {
            return Fluids.LAVA;
        }
        return Fluids.EMPTY;
    }

    private static Item filledBucket(Fluid fluid) {
        if (fluid == Fluids.WATER) {
            return Items.WATER_BUCKET;
        }
        if (fluid == Fluids.LAVA) {
            return Items.LAVA_BUCKET;
        }
        return null;
    }
}
