// Stand-in for NeoForge's WorldlyContainerWrapper: the slots of a WorldlyContainer reachable from one side, as a ResourceHandler (not the real code).
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

public class WorldlyContainerWrapper extends VanillaContainerWrapper {
    private final WorldlyContainer worldly;
    private final Direction side;

    public WorldlyContainerWrapper(WorldlyContainer container, Direction side) {
        super(container);
        this.worldly = container;
        this.side = side;
    }

    /** Asked each time, since a container may change which slots a face reaches. */
    private int[] slots() {
        return worldly.getSlotsForFace(side);
    }

    @Override
    protected int slot(int index) {
        return slots()[index];
    }

    @Override
    public int size() {
        return slots().length;
    }

    @Override
    protected boolean canInsert(int slot, ItemStack stack) {
        return worldly.canPlaceItemThroughFace(slot, stack, side) && worldly.canPlaceItem(slot, stack);
    }

    @Override
    protected boolean canExtract(int slot, ItemStack stack) {
        return worldly.canTakeItemThroughFace(slot, stack, side);
    }
}
