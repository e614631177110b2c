package br.com.pritenix.industrialized.item.manadrill;

/**
 * Pure motion and mechanical-feel math for the Drill's rotor, with no client, player, or
 * world reference. State advances once per tick; every frame-rate quantity (spin angle,
 * channel blend, shake jitter, throw progress) is interpolated from those ticks using a
 * partial tick.
 *
 * <p>One-shot events ({@link #onBlockDrilled()}, {@link #onThrow()}) restart their
 * envelope locally; everything else evolves continuously toward its target.
 */
public final class ManaDrillMotion {
    /** Slow idle turn, degrees per tick. */
    public static final float IDLE_SPIN_DEGREES = 15.0f;
    /** Spin while channeling, degrees per tick. */
    public static final float CHANNEL_SPIN_DEGREES = 60.0f;

    /** Spin-up acceleration, per tick. */
    public static final float SPIN_UP_DEGREES = 9.0f;
    /** Spin-down deceleration, per tick. */
    public static final float SPIN_DOWN_DEGREES = 3.0f;

    /**
     * Spin lost on each drilled block, never dropping below idle spin.
     */
    public static final float BITE_SPIN_LOSS_DEGREES = 12.0f;
    /**
     * Lifetime of the kick envelope; at 6 ticks it decays fully over 0.3 s at 20 ticks per second.
     */
    public static final int KICK_TICKS = 6;
    /** Peak backward shove on a fresh bite, in pixels. */
    public static final float KICK_RECOIL_PIXELS = 0.9f;
    /** Peak one-shot jitter riding on top of the channel vibration, in pixels. */
    public static final float KICK_SHAKE_PIXELS = 0.35f;
    /** Peak roll tilt of the kicked rotor, degrees. */
    public static final float KICK_ROLL_DEGREES = 2.5f;

    /** Constant micro-vibration at full spin, in pixels. */
    public static final float CHANNEL_BUZZ_PIXELS = 0.12f;

    /**
     * The blend moves 1/4 per tick while channeling and 1/5 per tick when idle, so it rises faster
     * than it falls.
     */
    public static final int BLEND_IN_TICKS = 4;
    public static final int BLEND_OUT_TICKS = 5;
    public static final int THROW_TICKS = 14;

    private static final int INACTIVE = -1;
    /**
     * A multiple of 360, so wrapping never jumps the visible angle and float precision stays
     * bounded.
     */
    private static final float WRAP_DEGREES = 23_040.0f;

    private float spinSpeed = IDLE_SPIN_DEGREES;
    private float rotor;
    private float previousRotor;
    private float blend;
    private float previousBlend;
    private int kickAge = INACTIVE;
    private int throwAge = INACTIVE;

    /** Advances one tick. Call exactly once per tick, before reading any getter. */
    public void tick(boolean channeling) {
        float target = channeling ? CHANNEL_SPIN_DEGREES : IDLE_SPIN_DEGREES;
        if (this.spinSpeed < target) {
            this.spinSpeed = Math.min(target, this.spinSpeed + SPIN_UP_DEGREES);
        } else {
            this.spinSpeed = Math.max(target, this.spinSpeed - SPIN_DOWN_DEGREES);
        }

        this.previousRotor = this.rotor;
        this.rotor += this.spinSpeed;
        // Both angles shift together so interpolation across the wrap stays continuous.
        if (this.rotor >= WRAP_DEGREES) {
            this.rotor -= WRAP_DEGREES;
            this.previousRotor -= WRAP_DEGREES;
        }

        this.previousBlend = this.blend;
        this.blend = channeling
                ? Math.min(1.0f, this.blend + (1.0f / BLEND_IN_TICKS))
                : Math.max(0.0f, this.blend - (1.0f / BLEND_OUT_TICKS));

        this.kickAge = advance(this.kickAge, KICK_TICKS);
        this.throwAge = advance(this.throwAge, THROW_TICKS);
    }

    /** A block was just drilled: restart the backward-kick envelope and lose some spin. */
    public void onBlockDrilled() {
        this.kickAge = 0;
        // Example: at 60 the spin drops to 48; at 20 it clamps to 15.
        this.spinSpeed = Math.max(IDLE_SPIN_DEGREES, this.spinSpeed - BITE_SPIN_LOSS_DEGREES);
    }

    /** The rotor was launched: start the throw envelope over {@link #THROW_TICKS}. */
    public void onThrow() {
        this.throwAge = 0;
    }

    public float spinSpeed() {
        return this.spinSpeed;
    }

    /** Interpolated rotor angle in degrees, wrapped every {@link #WRAP_DEGREES}. */
    public float rotorDegrees(float partialTick) {
        return this.previousRotor + (this.rotor - this.previousRotor) * clamp01(partialTick);
    }

    /** The current spin as a {@code [0, 1]} fraction between idle and channel spin. */
    public float spinFraction() {
        return clamp01((this.spinSpeed - IDLE_SPIN_DEGREES) / (CHANNEL_SPIN_DEGREES - IDLE_SPIN_DEGREES));
    }

    /**
     * Smoothstep-eased channel blend in {@code [0, 1]} (0 = idle hold, 1 = channel hold).
     */
    public float channelBlend(float partialTick) {
        float linear = this.previousBlend + (this.blend - this.previousBlend) * clamp01(partialTick);
        // Smoothstep: 0.5 maps to 0.5, 0.25 maps to about 0.156.
        return linear * linear * (3.0f - 2.0f * linear);
    }

    /** Recoil envelope in {@code [0, 1]}: squared ramp-out over {@link #KICK_TICKS}. */
    public float kick(float partialTick) {
        if (this.kickAge == INACTIVE) {
            return 0.0f;
        }
        // Example: age 3 with partial 0 gives remaining 0.5 and a kick of 0.25.
        float remaining = 1.0f - ((this.kickAge + clamp01(partialTick)) / KICK_TICKS);
        return remaining <= 0.0f ? 0.0f : remaining * remaining;
    }

    /** Backward shove along the aim axis, in pixels. */
    public float recoilPixels(float partialTick) {
        return KICK_RECOIL_PIXELS * kick(partialTick);
    }

    /** Shake amplitude: constant channel buzz plus the decaying bite kick. */
    public float shakeAmplitude(float partialTick) {
        return CHANNEL_BUZZ_PIXELS * spinFraction() + KICK_SHAKE_PIXELS * kick(partialTick);
    }

    /**
     * Writes the shake offset {@code {x, y, roll}} into {@code out}, in pixels/degrees.
     * Three phase-offset sinusoids.
     */
    public void shake(float time, float partialTick, float[] out) {
        float amplitude = shakeAmplitude(partialTick);
        out[0] = amplitude * (float) Math.sin(time * 9.7f);
        out[1] = amplitude * (float) Math.sin(time * 13.3f + 1.1f);
        out[2] = KICK_ROLL_DEGREES * kick(partialTick) * (float) Math.sin(time * 11.9f + 0.4f);
    }

    /** Throw animation phase in {@code [0, THROW_TICKS]}, or {@code -1} when not throwing. */
    public float throwTicks(float partialTick) {
        return this.throwAge == INACTIVE ? INACTIVE : this.throwAge + clamp01(partialTick);
    }

    /** Ages an envelope: {@code -1} while idle, its index while running, {@code -1} once done. */
    private static int advance(int counter, int lifetime) {
        if (counter == INACTIVE) {
            return INACTIVE;
        }
        int next = counter + 1;
        // An envelope reaching its lifetime turns inactive: age 5 steps to 6 and becomes -1 for
        // KICK_TICKS.
        return next >= lifetime ? INACTIVE : next;
    }

    /** Clamps a partial-tick-style factor to {@code [0, 1]}. */
    private static float clamp01(float value) {
        return value < 0.0f ? 0.0f : Math.min(1.0f, value);
    }
}
