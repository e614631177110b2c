// Stand-in for Minecraft's Level: a world that holds block states (missing = air), block entities, entities, scheduled ticks and game time (not the real code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private static final int MAX_UPDATE_DEPTH = 512;
    /** Chunks within this many chunks of the world origin stay loaded (the stand-in's spawn area). */
    private static final int SPAWN_CHUNK_RADIUS = 64;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    // Every stand-in level draws from the same fixed seed, so that a run repeats exactly.
    protected final RandomSource random = RandomSource.create(0L);
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Set<Long> touchedChunks = new HashSet<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    private long scheduleCounter;
    private int updateDepth;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /**
     * This stub always returns the default feature set, unlike the game, where the enabled
     * features come from the world's settings.
     */
    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    /**
     * This stub always returns the built-in registries, unlike the game, where the level returns
     * the registries of its server or connection.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public abstract RecipeAccess recipeAccess();

    public MinecraftServer getServer() {
        return null;
    }

    /** Loaded: the spawn area, plus every chunk a block was set in (setting a block loads its chunk). */
    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4);
    }

    protected boolean isChunkLoaded(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= SPAWN_CHUNK_RADIUS && Math.abs(chunkZ) <= SPAWN_CHUNK_RADIUS
                || touchedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    protected static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinY() || pos.getY() > getMaxY();
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Puts the state at pos. When the block changes on a server, the old block entity's preRemoveSideEffects runs
     * before it is removed, then the old block's affectNeighborsAfterRemoval, then the new block's entity is created.
     * Neighbours get updateShape unless UPDATE_KNOWN_SHAPE is set.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Of the update flags, this stub reads only UPDATE_KNOWN_SHAPE, UPDATE_MOVE_BY_PISTON and
        // UPDATE_SUPPRESS_DROPS. UPDATE_NEIGHBORS and UPDATE_CLIENTS change nothing here, whereas
        // the game notifies neighbouring blocks and clients when they are set.
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.immutable();
        touchedChunks.add(chunkKey(at.getX() >> 4, at.getZ() >> 4));
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(at);
        } else {
            blocks.put(at, state);
        }
        boolean blockChanged = old.getBlock() != state.getBlock();
        boolean movedByPiston = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockEntity oldEntity = blockEntities.get(at);
        boolean replaceEntity = blockChanged || oldEntity != null && !state.hasBlockEntity();
        if (replaceEntity && oldEntity != null) {
            if (blockChanged && this instanceof ServerLevel) {
                oldEntity.preRemoveSideEffects(at, old);
            }
            blockEntities.remove(at);
            oldEntity.setRemoved();
        }
        if (blockChanged && !old.isAir() && this instanceof ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, at, movedByPiston);
        }
        if (replaceEntity) {
            if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) {
                    addBlockEntity(created);
                }
            }
        } else if (oldEntity != null) {
            oldEntity.setBlockState(state);
        }
        if (blockChanged) {
            state.onPlace(this, at, old, movedByPiston);
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && updateDepth < MAX_UPDATE_DEPTH) {
            updateDepth++;
            try {
                updateNeighbourShapes(at, state, flags);
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            if (neighbour.isAir()) {
                continue;
            }
            BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
            if (updated == neighbour) {
                continue;
            }
            if (updated.isAir()) {
                destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
            } else {
                setBlock(neighbourPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS);
            }
        }
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        BlockState replacement = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, replacement, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Replaces the block by its fluid (or air), dropping its plain loot first when asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        }
        // The game also sends the block-break level event here, for particles and sound; this stub
        // sends nothing.
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    private void addBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.setBlockState(getBlockState(blockEntity.getBlockPos()));
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        blockEntity.onLoad();
    }

    /** Stand-in: the live block entities, in placement order. */
    public List<BlockEntity> blockEntityList() {
        return List.copyOf(blockEntities.values());
    }

    /**
     * This stub does nothing here, unlike the game, which marks the chunk at pos as needing a
     * save.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    /**
     * This stub sends nothing to clients, unlike a game server level.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * This stub has an empty body, unlike the game, which runs neighborChanged on the six
     * neighbours of pos. Redstone-style reactions to a neighbour change therefore never happen in
     * this stub.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /**
     * This stub has an empty body, unlike the game, which notifies nearby comparators so that they
     * re-read their input signal.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    // ---- scheduled ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A second tick for the same block at the same position is queued again in this stub. The
        // game ignores such a tick while one is already pending.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(1, delay), scheduleCounter++));
    }

    /** Runs the scheduled ticks that are due, if the block is still there. */
    protected void runScheduledTicks(ServerLevel server) {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(tick -> {
            if (tick.dueTime() <= gameTime) {
                due.add(tick);
                return true;
            }
            return false;
        });
        due.sort(Comparator.comparingLong(ScheduledTick::dueTime).thenComparingLong(ScheduledTick::order));
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) {
                state.tick(server, tick.pos(), random);
            }
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long dueTime, long order) {
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Stand-in: the entities still in this level, in the order they were added. */
    public List<Entity> entityList() {
        entities.values().removeIf(Entity::isRemoved);
        return List.copyOf(entities.values());
    }

    public Entity getEntity(int id) {
        for (Entity entity : entityList()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    // ---- collisions and rays ----

    /** The block collision shapes (in world coordinates) that intersect the box. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB area) {
        List<VoxelShape> shapes = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(area.minX); x <= (int) Math.floor(area.maxX); x++) {
            for (int y = (int) Math.floor(area.minY); y <= (int) Math.floor(area.maxY); y++) {
                for (int z = (int) Math.floor(area.minZ); z <= (int) Math.floor(area.maxZ); z++) {
                    pos.set(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(this, pos).move(x, y, z);
                    for (AABB box : shape.toAabbs()) {
                        if (box.intersects(area)) {
                            shapes.add(shape);
                            break;
                        }
                    }
                }
            }
        }
        return shapes;
    }

    /**
     * This stub checks only block shapes. Unlike the game, it leaves out entity collision shapes
     * and the world border.
     */
    public boolean noCollision(Entity entity, AABB area) {
        return getBlockCollisions(entity, area).isEmpty();
    }

    /** Walks the blocks along the ray (grid traversal) and returns the first shape hit, or a miss at the end point. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        int[] end = {(int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = delta[axis] > 0 ? 1 : delta[axis] < 0 ? -1 : 0;
            if (step[axis] == 0) {
                tMax[axis] = Double.POSITIVE_INFINITY;
                tDelta[axis] = Double.POSITIVE_INFINITY;
            } else {
                double boundary = step[axis] > 0 ? cell[axis] + 1 : cell[axis];
                tMax[axis] = (boundary - start[axis]) / delta[axis];
                tDelta[axis] = step[axis] / delta[axis];
            }
        }
        int limit = Math.abs(end[0] - cell[0]) + Math.abs(end[1] - cell[1]) + Math.abs(end[2] - cell[2]) + 1;
        for (int i = 0; i <= limit; i++) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = context.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            if (hit != null) {
                return hit;
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[axis] > 1.0) {
                break;
            }
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getApproximateNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    // ---- capabilities (NeoForge) ----

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    // ---- effects (no rendering or sound here) ----

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
