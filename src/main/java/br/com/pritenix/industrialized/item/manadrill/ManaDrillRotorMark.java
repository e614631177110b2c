/*
 * Records which rotor entity a stack launched and the game time at which that claim lapses. launch
 * creates the mark, and expired, claimedBy and locks query it.
 */
package br.com.pritenix.industrialized.item.manadrill;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Transient item state that advertises the long-range rotor currently in flight for a stack.
 * It is non-persistent and only synchronized to clients.
 */
public record ManaDrillRotorMark(UUID rotorId, long expiresAt) {
    public static final StreamCodec<ByteBuf, ManaDrillRotorMark> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            ManaDrillRotorMark::rotorId,
            ByteBufCodecs.VAR_LONG,
            ManaDrillRotorMark::expiresAt,
            ManaDrillRotorMark::new
    );

    public ManaDrillRotorMark {
        rotorId = Objects.requireNonNull(rotorId, "rotorId");
    }

    /**
     * For example, with N mark ticks, a rotor launched at game time T gets expiresAt = T + N.
     */
    public static ManaDrillRotorMark launch(UUID rotorId, long gameTime) {
        return new ManaDrillRotorMark(rotorId, gameTime + ManaDrillTuning.CATACLYSM_ROTOR_MARK_TICKS);
    }

    public boolean expired(long gameTime) {
        // Expired once the clock reaches expiresAt, and also when more than N ticks remain, which
        // happens if game time is earlier than launch; at T - 1 the remainder is N + 1.
        return gameTime >= this.expiresAt
                || this.expiresAt - gameTime > ManaDrillTuning.CATACLYSM_ROTOR_MARK_TICKS;
    }

    public boolean claimedBy(UUID candidateRotorId) {
        return this.rotorId.equals(candidateRotorId);
    }

    /**
     * The mark locks only while it is unexpired and the supplied check still reports this rotorId
     * in flight.
     */
    public boolean locks(long gameTime, Predicate<UUID> rotorInFlight) {
        return !expired(gameTime) && rotorInFlight.test(this.rotorId);
    }
}
