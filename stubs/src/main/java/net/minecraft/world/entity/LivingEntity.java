// Stand-in for Minecraft's LivingEntity: an entity with health, hands, attributes, hurt/death and a plain travel step (not the real code).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int hurtTime;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float zza;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.STEP_HEIGHT);
    }

    // ---- attributes and health ----

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /** Takes the damage unless still invulnerable from the last hit; dies at zero health. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hit is refused while invulnerableTime exceeds 10, whereas Minecraft still lets a
        // stronger hit deal its excess over the last one; armour, effects and enchantments never
        // reduce the amount here.
        if (!isAlive() || amount <= 0.0F || invulnerableTime > 10) {
            return false;
        }
        setHealth(health - amount);
        invulnerableTime = 20;
        hurtTime = 10;
        hurtMarked = true;
        if (isDeadOrDying()) {
            die(level, source);
        }
        return true;
    }

    /** Posts LivingDeathEvent first (cancelling it stops the death), then drops the loot and the equipment. */
    protected void die(ServerLevel level, DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        dropCustomDeathLoot(level, source, source.getEntity() != null);
        dropEquipment(level);
        // The entity is removed at once and deathTime never advances, whereas Minecraft plays the
        // death animation and removes it about 20 ticks later; no loot table or experience is
        // dropped here either.
        remove(RemovalReason.KILLED);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    @Override
    public void kill(ServerLevel level) {
        setHealth(0.0F);
        die(level, level.damageSources().genericKill());
    }

    public void knockback(double strength, double x, double z) {
        if (strength <= 0.0) {
            return;
        }
        // Knockback resistance never scales the strength and no knockback event is posted, unlike
        // Minecraft with NeoForge.
        Vec3 away = new Vec3(x, 0.0, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0 - away.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - away.z);
        hurtMarked = true;
    }

    // ---- hands and items ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Whether using items costs nothing (creative players). */
    public boolean hasInfiniteMaterials() {
        return false;
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        this.useItem = stack;
        this.usedItemHand = hand;
        this.useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    // ---- rotation ----

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isUsingItem() && --useItemRemaining <= 0) {
            releaseUsingItem();
        }
        aiStep();
        double moved = position().subtract(xo, yo, zo).horizontalDistance();
        walkAnimation.update((float) Math.min(moved * 4.0, 1.0));
    }

    /** One tick of behaviour: server AI, then the plain travel step. */
    public void aiStep() {
        if (level() instanceof ServerLevel server && isAlive()) {
            serverAiStep(server);
        }
        travel(getDeltaMovement());
    }

    protected void serverAiStep(ServerLevel level) {
    }

    /** Moves by the motion; gravity pulls down while nothing is right below the feet. */
    protected void travel(Vec3 motion) {
        move(MoverType.SELF, motion);
        Vec3 next = getDeltaMovement();
        if (!isNoGravity() && !noPhysics && getDefaultGravity() > 0.0) {
            next = onGround() ? new Vec3(next.x, Math.max(0.0, next.y), next.z) : next.add(0.0, -getDefaultGravity(), 0.0);
        }
        // Minecraft scales horizontal motion by the friction of the block below (0.546 on most
        // ground, 0.91 in the air) and handles fluids separately; here a flat 0.6 applies
        // everywhere.
        setDeltaMovement(next.x * 0.6, next.y * 0.98, next.z * 0.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Minecraft also saves attributes, effects, equipment and more; here only health and hurt
        // time survive a save.
        output.putFloat("Health", health);
        output.putShort("HurtTime", (short) hurtTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.health = input.getFloatOr("Health", getMaxHealth());
        this.hurtTime = input.getShortOr("HurtTime", (short) 0);
    }
}
