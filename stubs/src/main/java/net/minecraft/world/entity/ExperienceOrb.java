// Stand-in for Minecraft's ExperienceOrb: an amount of experience lying in the level (not the real code).
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Drops the reward at the position as one orb; a reward of 0 or less drops nothing. */
    public static void award(ServerLevel level, Vec3 position, int amount) {
        // Minecraft splits the amount into orbs of standard sizes and merges them with orbs
        // nearby.
        if (amount > 0) {
            level.addFreshEntity(new ExperienceOrb(level, position.x, position.y, position.z, amount));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage never affects the orb here; in Minecraft an orb loses health and disappears.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.value = input.getIntOr("Value", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Value", value);
    }
}
