// Stand-in for NeoForge's BlockCapability: a named capability looked up per block position, with its registered providers (not the real code).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final List<BlockCapability<?, ?>> ALL = new ArrayList<>();

    private final Identifier name;
    /** Providers in registration order; the first one that answers wins. */
    private final List<IBlockCapabilityProvider<T, C>> providers = new ArrayList<>();

    private BlockCapability(Identifier name) {
        this.name = name;
    }

    public static synchronized <T, C> BlockCapability<T, C> create(Identifier name) {
        // Each call makes a new capability even for a name already used; NeoForge returns the
        // existing capability for the same name and classes.
        BlockCapability<T, C> capability = new BlockCapability<>(name);
        ALL.add(capability);
        return capability;
    }

    /**
     * Asks the providers registered through RegisterCapabilitiesEvent. A null state or block
     * entity is read from the level.
     */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        for (IBlockCapabilityProvider<T, C> provider : List.copyOf(providers)) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void addProvider(IBlockCapabilityProvider<T, C> provider) {
        providers.add(provider);
    }

    /** A new registration round starts from no providers. */
    static synchronized void clearAllProviders() {
        for (BlockCapability<?, ?> capability : ALL) {
            capability.providers.clear();
        }
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
