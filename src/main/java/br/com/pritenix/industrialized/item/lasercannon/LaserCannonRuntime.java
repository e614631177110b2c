/*
 * One-time setup that initializes LaserCannonService and then wires the cast dispatcher to it
 * through an Access adapter that forwards start and stop.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * Runtime entrypoint for the Laser Cannon content.
 */
public final class LaserCannonRuntime {
    private static boolean initialized;

    private LaserCannonRuntime() {
    }

    /**
     * Synchronized, with the flag set before the work, so repeated or concurrent calls run setup
     * once. If the service setup throws, the flag stays true and setup is not retried.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        LaserCannonService.initialize();
        LaserCannonCastDispatcher.initialize(new LaserCannonCastDispatcher.Access() {
            @Override
            public boolean start(ServerPlayer player, InteractionHand hand, LaserCannonSkill skill) {
                return LaserCannonService.start(player, hand, skill);
            }

            @Override
            public void stop(ServerPlayer player) {
                LaserCannonService.stop(player);
            }
        });
    }
}
