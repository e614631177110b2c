// Stand-in for Minecraft's Entity: a thing in a level with an id, UUID, position, plain movement, synced data and attachments (not the real code).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean noGravity;
    private boolean shiftKeyDown;
    public boolean noPhysics;
    public boolean hurtMarked;
    public int tickCount;
    public int invulnerableTime;
    private RemovalReason removalReason;
    protected final SynchedEntityData entityData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    /** Stand-in: the level sets itself when the entity is added. */
    public void setLevel(Level level) {
        this.level = level;
    }

    // ---- position and movement ----

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        // Minecraft takes the eye height from the entity's dimensions, which default to this 0.85
        // of the height but can be set per type.
        return getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0, getEyeHeight(), 0.0);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = getBbWidth() / 2.0F;
        this.bb = new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.xOld = x;
        this.yOld = y;
        this.zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    /** Remembers where the entity was at the start of a tick. */
    public void setOldPosAndRot() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.xOld = x;
        this.yOld = y;
        this.zOld = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
    }

    /**
     * Plain movement: the position moves by the delta with no horizontal collisions; a downward move
     * stops on the top of the highest block shape under the feet (unless noPhysics), zeroing the fall.
     */
    public void move(MoverType type, Vec3 delta) {
        if (collidesSideways() && !noPhysics && level != null) {
            // Sideways moves stop at the faces of block shapes ahead, x first, then z.
            double dx = sideways(bb, delta.x, true);
            double dz = sideways(bb.move(dx, 0.0, 0.0), delta.z, false);
            if (dx != delta.x || dz != delta.z) {
                setDeltaMovement(dx != delta.x ? 0.0 : deltaMovement.x, deltaMovement.y, dz != delta.z ? 0.0 : deltaMovement.z);
                delta = new Vec3(dx, delta.y, dz);
            }
        }
        double oldMinY = bb.minY;
        setPos(x + delta.x, y + delta.y, z + delta.z);
        // Minecraft stops a rising box beneath a block in its way; lifting the entity onto a block
        // top up to one block above its old feet is this stub's own rule.
        if (delta.y > 0.0 && !noPhysics && level != null) {
            // Rising into a block at most one high (a step or jump up) lands on its top instead of
            // ending inside it.
            double top = Double.NEGATIVE_INFINITY;
            for (VoxelShape shape : level.getBlockCollisions(this, bb)) {
                for (AABB part : shape.toAabbs()) {
                    if (part.intersects(bb) && part.maxY > top) {
                        top = part.maxY;
                    }
                }
            }
            if (top > bb.minY && top <= oldMinY + 1.0 + 1.0E-7 && level.noCollision(this, bb.move(0.0, top - bb.minY, 0.0))) {
                setPos(x, top, z);
            }
        }
        // Minecraft's move also sets ground and collision flags, fall distance and block effects;
        // this stub keeps none of that state and only settles the entity on a floor.
        if (delta.y >= 0.0 || noPhysics || level == null) {
            return;
        }
        AABB sweep = new AABB(bb.minX, bb.minY, bb.minZ, bb.maxX, oldMinY, bb.maxZ);
        double floor = Double.NEGATIVE_INFINITY;
        for (VoxelShape shape : level.getBlockCollisions(this, sweep)) {
            for (AABB part : shape.toAabbs()) {
                if (part.maxY <= oldMinY + 1.0E-7 && part.maxY > floor && part.intersects(sweep)) {
                    floor = part.maxY;
                }
            }
        }
        if (floor > Double.NEGATIVE_INFINITY) {
            setPos(x, floor, z);
            setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
        }
    }

    /** Stand-in: whether move also stops at the sides of blocks (dropped items do; others only land on floors). */
    protected boolean collidesSideways() {
        return false;
    }

    /** The part of a move along x or z that the box can make before touching a block shape ahead of it. */
    private double sideways(AABB box, double move, boolean alongX) {
        if (move == 0.0) {
            return 0.0;
        }
        AABB path = alongX ? box.expandTowards(move, 0.0, 0.0) : box.expandTowards(0.0, 0.0, move);
        for (VoxelShape shape : level.getBlockCollisions(this, path)) {
            for (AABB part : shape.toAabbs()) {
                // Shapes the box already overlaps do not hold it back, so it can move out of them.
                if (!part.intersects(path) || part.intersects(box)) {
                    continue;
                }
                double partMin = alongX ? part.minX : part.minZ;
                double partMax = alongX ? part.maxX : part.maxZ;
                double boxMin = alongX ? box.minX : box.minZ;
                double boxMax = alongX ? box.maxX : box.maxZ;
                if (move > 0.0 && partMin >= boxMax - 1.0E-7) {
                    move = Math.max(0.0, Math.min(move, partMin - boxMax));
                } else if (move < 0.0 && partMax <= boxMin + 1.0E-7) {
                    move = Math.min(0.0, Math.max(move, partMax - boxMin));
                }
            }
        }
        return move;
    }

    /** On ground when a block collision shape lies right under the feet. */
    public boolean onGround() {
        // Minecraft reads a flag that move sets; here each call probes a thin box from 0.05 below
        // to just above the feet, so an entity placed on a block counts as grounded without
        // moving.
        if (level == null) {
            return false;
        }
        AABB feet = new AABB(bb.minX, bb.minY - 0.05, bb.minZ, bb.maxX, bb.minY + 1.0E-4, bb.maxZ);
        return !level.noCollision(this, feet);
    }

    public float getYRot() {
        return yRot;
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public float getViewYRot(float partialTick) {
        return getYRot(partialTick);
    }

    /** The unit look vector for a pitch and yaw in degrees. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        // Exact trigonometry here, where Minecraft uses Mth's table-based sine and cosine.
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return noGravity ? 0.0 : getDefaultGravity();
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public boolean isInWater() {
        // Minecraft tests fluid overlapping the bounding box, kept in a flag updated each tick;
        // this checks only the fluid in the block holding the feet, at the moment of the call.
        return level != null && level.getFluidState(blockPosition()).getType().isSame(Fluids.WATER);
    }

    public boolean isInLava() {
        return level != null && level.getFluidState(blockPosition()).getType().isSame(Fluids.LAVA);
    }

    // ---- ticking and life ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Only this countdown runs here; Minecraft's base tick also updates fluid contact, burning
        // and portal travel.
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        // As in Minecraft the first reason sticks, but here the level is not told and riders are
        // not dismounted.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canUsePortal(boolean allowPassengers) {
        // Always true here, even for a removed entity; Minecraft refuses when the entity is not
        // alive, or rides another while passengers are not allowed.
        return true;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemLike item) {
        return spawnAtLocation(level, new ItemStack(item));
    }

    // ---- saving ----

    /** Saves position, motion, rotation, UUID and the subclass data. */
    public void saveWithoutId(ValueOutput output) {
        // Minecraft saves position, motion and rotation as the lists Pos, Motion and Rotation;
        // these separate keys are the stub's own.
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.putBoolean("NoGravity", noGravity);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        snapTo(input.getDoubleOr("X", x), input.getDoubleOr("Y", y), input.getDoubleOr("Z", z),
                input.getFloatOr("Yaw", yRot), input.getFloatOr("Pitch", xRot));
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        setNoGravity(input.getBooleanOr("NoGravity", false));
        readAdditionalSaveData(input);
    }

    // ---- NeoForge data attachments ----

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        return (T) attachments.put(type, value);
    }

    /** NeoForge passes registered attachment types through their holders. */
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        return setData(type.get(), value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }
}
