// Stand-in for Minecraft's ServerLevel: the server's level, ticked by tick() (game time, scheduled ticks, block entity tickers, entities; not the real code).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new HashSet<>();

    /** Stand-in constructor: an empty level of the server (blocks default to air). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** One game tick: time +1, due scheduled block ticks, every block entity's ticker, then every entity. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        runScheduledTicks(this);
        for (BlockEntity blockEntity : blockEntityList()) {
            if (!blockEntity.isRemoved() && getBlockEntity(blockEntity.getBlockPos()) == blockEntity) {
                tickBlockEntity(blockEntity);
            }
        }
        for (Entity entity : entityList()) {
            if (!entity.isRemoved()) {
                entity.setOldPosAndRot();
                entity.tickCount++;
                entity.tick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity getEntityInAnyDimension(UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /** No clients here: nothing is drawn; answers how many particles would be sent. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Minecraft returns how many players the particle packet reached, which would be zero with
        // no players. This stub returns the requested count instead.
        return count;
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = chunkKey(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Force-loaded chunks count as loaded too. */
    @Override
    protected boolean isChunkLoaded(int chunkX, int chunkZ) {
        return super.isChunkLoaded(chunkX, chunkZ) || forcedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    /**
     * Does nothing here. Minecraft sends the crack-progress packet to the other players near the
     * position.
     */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }
}
