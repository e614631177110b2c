// Stand-in for NeoForge's InputEvent: game-bus events about player input (not the real code).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    // An attack, use or pick-block key press, before the game acts on it; cancelling stops the action.
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        public static final int ATTACK = 0;

        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isAttack() {
            return button == ATTACK;
        }

        public InteractionHand getHand() {
            return hand;
        }

        /**
         * Only stored here; NeoForge's event also has shouldSwingHand() for reading it back.
         */
        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }
    }
}
