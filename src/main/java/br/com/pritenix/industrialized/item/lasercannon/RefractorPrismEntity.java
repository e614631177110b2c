/*
 * A deployable entity that records its owner and a synced birth time. On each server tick it
 * checks its age against PRISM_LIFETIME_TICKS and hands itself to LaserCannonService.shatter once
 * that age is reached. It has no physics or gravity, refuses damage and picking, and writes no
 * extra save data, in line with its entity type being marked noSave.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A short-lived, non-living relay that cannot be damaged or picked and
 * shatters once its lifetime runs out.
 */
public final class RefractorPrismEntity extends Entity {
    private static final EntityDataAccessor<Long> BORN_AT = SynchedEntityData.defineId(
            RefractorPrismEntity.class, EntityDataSerializers.LONG);

    private @Nullable UUID owner;

    public RefractorPrismEntity(EntityType<? extends RefractorPrismEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public void deploy(UUID owner, long now) {
        this.owner = owner;
        // BORN_AT is synced entity data, so client copies compute the same age; owner is a plain
        // field that is not synced.
        this.entityData.set(BORN_AT, now);
    }

    public @Nullable UUID owner() {
        return owner;
    }

    public float age(float partialTick) {
        // Age is level game time minus BORN_AT, plus the partial tick for in-between frames, and
        // never below zero. An entity never deployed keeps BORN_AT at 0, so its age is the whole
        // game time and the next server tick shatters it.
        return Math.max(0.0F, level().getGameTime() - this.entityData.get(BORN_AT)
                + partialTick);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BORN_AT, 0L);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server
                && age(0.0F) >= LaserCannonTuning.PRISM_LIFETIME_TICKS) {
            LaserCannonService.shatter(server, this);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
