// Stand-in for NeoForge's FluidStacksResourceHandler: fixed tanks of one capacity each, journaled per tank (not the real code).
package net.neoforged.neoforge.transfer.fluid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class FluidStacksResourceHandler implements ResourceHandler<FluidResource> {
    protected final List<FluidStack> stacks = new ArrayList<>();
    protected final int capacity;
    private final List<TankJournal> journals = new ArrayList<>();

    public FluidStacksResourceHandler(int size, int capacity) {
        this.capacity = capacity;
        for (int i = 0; i < size; i++) {
            stacks.add(FluidStack.EMPTY);
            journals.add(new TankJournal(i));
        }
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public FluidResource getResource(int index) {
        return FluidResource.of(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks.get(index).getAmount();
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return capacity;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return true;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        FluidStack current = stacks.get(index);
        if (amount == 0 || !isValid(index, resource) || (!current.isEmpty() && !resource.is(current.getFluid()))) {
            return 0;
        }
        int inserted = (int) Math.min(amount, getCapacityAsLong(index, resource) - current.getAmount());
        if (inserted <= 0) {
            return 0;
        }
        journals.get(index).updateSnapshots(transaction);
        stacks.set(index, resource.toStack(current.getAmount() + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        FluidStack current = stacks.get(index);
        if (amount == 0 || current.isEmpty() || !resource.is(current.getFluid())) {
            return 0;
        }
        int extracted = Math.min(amount, current.getAmount());
        journals.get(index).updateSnapshots(transaction);
        stacks.set(index, resource.toStack(current.getAmount() - extracted));
        return extracted;
    }

    /** Called when the outermost transaction that changed the tank commits, and after set. */
    protected void onContentsChanged(int index, FluidStack previousContents) {
    }

    /**
     * Each tank is written here as a fluid id and an amount under numbered keys, so any data
     * components on the fluid stack are not saved; NeoForge's class stores whole fluid stacks
     * through a codec.
     */
    public void serialize(ValueOutput output) {
        for (int i = 0; i < stacks.size(); i++) {
            FluidStack stack = stacks.get(i);
            if (!stack.isEmpty()) {
                output.putString("Fluid" + i, BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString());
                output.putInt("Amount" + i, stack.getAmount());
            }
        }
    }

    public void deserialize(ValueInput input) {
        for (int i = 0; i < stacks.size(); i++) {
            String id = input.getStringOr("Fluid" + i, "");
            int amount = input.getIntOr("Amount" + i, 0);
            Fluid fluid = id.isEmpty() ? null : BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
            stacks.set(i, FluidResource.of(fluid).toStack(amount));
        }
    }

    private final class TankJournal extends SnapshotJournal<FluidStack> {
        private final int index;

        private TankJournal(int index) {
            this.index = index;
        }

        @Override
        protected FluidStack createSnapshot() {
            return stacks.get(index);
        }

        @Override
        protected void revertToSnapshot(FluidStack snapshot) {
            stacks.set(index, snapshot);
        }

        @Override
        protected void onRootCommit(FluidStack originalState) {
            onContentsChanged(index, originalState);
        }
    }
}
