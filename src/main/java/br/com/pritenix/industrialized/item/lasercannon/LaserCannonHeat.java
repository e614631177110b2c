/*
 * Immutable heat state kept on the cannon stack. Each change returns a new record stamped with the
 * given time, and current(now) works out the cooled value when asked instead of ticking it down.
 * Reaching MAX locks the cannon until lockedUntil; while locked, add ignores new heat and current
 * reports MAX.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Heat built up by firing. It starts cooling after a short delay and locks
 * the cannon for a while once it reaches the maximum.
 */
public record LaserCannonHeat(int heat, long changedAt, long lockedUntil) {
    public static final int MAX = 1_000;
    public static final int COOL_DELAY = 20;
    public static final int COOL_RATE = 25;
    public static final int OVERHEAT_LOCK = 40;

    public static final LaserCannonHeat COLD = new LaserCannonHeat(0, 0, 0);
    public static final Codec<LaserCannonHeat> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                    Codec.INT.fieldOf("heat").forGetter(LaserCannonHeat::heat),
                    Codec.LONG.fieldOf("changed_at").forGetter(LaserCannonHeat::changedAt),
                    Codec.LONG.fieldOf("locked_until").forGetter(LaserCannonHeat::lockedUntil))
                    .apply(instance, LaserCannonHeat::new));
    public static final StreamCodec<ByteBuf, LaserCannonHeat> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LaserCannonHeat::heat,
            ByteBufCodecs.VAR_LONG, LaserCannonHeat::changedAt,
            ByteBufCodecs.VAR_LONG, LaserCannonHeat::lockedUntil,
            LaserCannonHeat::new);

    public LaserCannonHeat {
        // Clamps heat to 0..MAX on every construction, decoding included, so no stored or synced
        // value leaves that range.
        heat = Math.clamp(heat, 0, MAX);
    }

    public int current(long now) {
        if (now < lockedUntil) {
            return MAX;
        }
        // Example: heat 500 changed at 100 and read at 130 gives cooling = 130 - 100 - 20 = 10, so
        // 500 - 25 * 10 = 250.
        long cooling = Math.max(0, now - changedAt - COOL_DELAY);
        return (int) Math.max(0, heat - COOL_RATE * cooling);
    }

    public float fraction(long now) {
        return current(now) / (float) MAX;
    }

    public boolean overheated(long now) {
        return now < lockedUntil;
    }

    public LaserCannonHeat add(long now, int amount) {
        if (overheated(now)) {
            return this;
        }
        int next = current(now) + Math.max(0, amount);
        if (next >= MAX) {
            // changedAt is set to now + 40 - 20 so cooling starts exactly when the lock ends. At
            // now + 40 the cooling term is 0 and heat reads 1000; at now + 41 it reads 975.
            return new LaserCannonHeat(MAX, now + OVERHEAT_LOCK - COOL_DELAY, now + OVERHEAT_LOCK);
        }
        return new LaserCannonHeat(next, now, lockedUntil);
    }

    public LaserCannonHeat discharge(long now) {
        // Keeps lockedUntil, so a discharge during a lock still reads MAX until the lock ends.
        return new LaserCannonHeat(0, now, lockedUntil);
    }
}
