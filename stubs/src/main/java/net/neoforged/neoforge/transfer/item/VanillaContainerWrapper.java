// Stand-in for NeoForge's VanillaContainerWrapper: a Container seen as a ResourceHandler<ItemResource>, slots journaled (not the real code).
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    protected final Container container;
    private final List<SlotJournal> journals = new ArrayList<>();

    protected VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    public static VanillaContainerWrapper of(Container container) {
        return new VanillaContainerWrapper(container);
    }

    /** The container slot behind a handler index. */
    protected int slot(int index) {
        return index;
    }

    protected boolean canInsert(int slot, ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }

    protected boolean canExtract(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(slot(index)));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(slot(index)).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        ItemStack stack = resource.isEmpty() ? container.getItem(slot(index)) : resource.toStack(1);
        return stack.isEmpty() ? container.getMaxStackSize() : container.getMaxStackSize(stack);
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return !resource.isEmpty() && canInsert(slot(index), resource.toStack(1));
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int slot = slot(index);
        ItemStack current = container.getItem(slot);
        if (amount == 0 || (!current.isEmpty() && !resource.matches(current))) {
            return 0;
        }
        ItemStack offered = resource.toStack(amount);
        if (!canInsert(slot, offered)) {
            return 0;
        }
        int inserted = Math.min(amount, container.getMaxStackSize(offered) - current.getCount());
        if (inserted <= 0) {
            return 0;
        }
        change(slot, inserted, transaction);
        container.setItem(slot, resource.toStack(current.getCount() + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int slot = slot(index);
        ItemStack current = container.getItem(slot);
        if (amount == 0 || current.isEmpty() || !resource.matches(current) || !canExtract(slot, current)) {
            return 0;
        }
        int extracted = Math.min(amount, current.getCount());
        change(slot, -extracted, transaction);
        container.setItem(slot, resource.toStack(current.getCount() - extracted));
        return extracted;
    }

    /** Journals the slot, then tells the container that it is about to change inside this transaction. */
    private void change(int slot, int amount, TransactionContext transaction) {
        journal(slot).updateSnapshots(transaction);
        container.onTransfer(slot, amount, transaction);
    }

    private SlotJournal journal(int slot) {
        while (journals.size() <= slot) {
            journals.add(new SlotJournal(journals.size()));
        }
        return journals.get(slot);
    }

    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        private final int slot;

        private SlotJournal(int slot) {
            this.slot = slot;
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(slot).copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            container.setItem(slot, snapshot);
        }

        @Override
        protected void onRootCommit(ItemStack originalState) {
            container.setChanged();
        }
    }
}
