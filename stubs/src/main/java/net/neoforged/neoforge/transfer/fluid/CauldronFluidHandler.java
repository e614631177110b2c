// Stand-in for NeoForge's fluid handler of vanilla cauldrons: whole buckets of lava in and out, changing the block (not the real code).
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class CauldronFluidHandler implements ResourceHandler<FluidResource> {
    private static final int BUCKET = 1000;

    private final Level level;
    private final BlockPos pos;
    private final StateJournal journal = new StateJournal();
    /** The cauldron's state inside the open transactions; the level gets it on the root commit. */
    private BlockState state;

    private CauldronFluidHandler(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
    }

    /** The loader's own registration: an empty and a lava cauldron expose this on every side. */
    public static void register(RegisterCapabilitiesEvent event) {
        // Only empty and lava cauldrons are covered here, and only lava moves in or out;
        // NeoForge's cauldron handler also fills and drains water cauldrons.
        event.registerBlock(Capabilities.Fluid.BLOCK,
                (level, pos, state, blockEntity, side) -> new CauldronFluidHandler(level, pos, state),
                Blocks.CAULDRON, Blocks.LAVA_CAULDRON);
    }

    private boolean full() {
        return state.getBlock() == Blocks.LAVA_CAULDRON;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return full() ? FluidResource.of(Fluids.LAVA) : FluidResource.EMPTY;
    }

    @Override
    public long getAmountAsLong(int index) {
        return full() ? BUCKET : 0;
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return BUCKET;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return resource.is(Fluids.LAVA);
    }

    /** Only a whole bucket fills an empty cauldron. */
    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (amount < BUCKET || !isValid(index, resource) || state.getBlock() != Blocks.CAULDRON) {
            return 0;
        }
        journal.updateSnapshots(transaction);
        state = Blocks.LAVA_CAULDRON.defaultBlockState();
        return BUCKET;
    }

    /** Only a whole bucket is taken, leaving an empty cauldron. */
    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (amount < BUCKET || !resource.is(Fluids.LAVA) || !full()) {
            return 0;
        }
        journal.updateSnapshots(transaction);
        state = Blocks.CAULDRON.defaultBlockState();
        return BUCKET;
    }

    private final class StateJournal extends SnapshotJournal<BlockState> {
        @Override
        protected BlockState createSnapshot() {
            return state;
        }

        @Override
        protected void revertToSnapshot(BlockState snapshot) {
            state = snapshot;
        }

        @Override
        protected void onRootCommit(BlockState originalState) {
            if (state != originalState) {
                level.setBlock(pos, state, Block.UPDATE_ALL);
            }
        }
    }
}
