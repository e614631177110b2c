/*
 * Holds one static Access implementation so item code can start and stop casts without referring
 * to the server service directly. Call initialize before start or stop. Until then both throw
 * IllegalStateException, and a later initialize call replaces the stored access.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * Provider boundary between the selectable catalyst and the server cast path.
 */
public final class LaserCannonCastDispatcher {
    private static Access access;

    private LaserCannonCastDispatcher() {
    }

    public static void initialize(Access castAccess) {
        // Null is rejected here, so a bad setup fails at initialization rather than at the first
        // cast.
        access = Objects.requireNonNull(castAccess, "castAccess");
    }

    public static boolean start(ServerPlayer player, InteractionHand hand, LaserCannonSkill skill) {
        return access().start(player, hand, skill);
    }

    public static void stop(ServerPlayer player) {
        access().stop(player);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("Laser Cannon cast dispatcher is not initialized");
        }
        return access;
    }

    public interface Access {
        boolean start(ServerPlayer player, InteractionHand hand, LaserCannonSkill skill);

        void stop(ServerPlayer player);
    }
}
