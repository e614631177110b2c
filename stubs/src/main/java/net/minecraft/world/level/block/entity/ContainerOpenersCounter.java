// Stand-in for Minecraft's ContainerOpenersCounter: counts who has a container open and reports changes (not the real code).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ContainerOpenersCounter {
    private final List<LivingEntity> openers = new ArrayList<>();

    protected abstract void onOpen(Level level, BlockPos pos, BlockState state);

    protected abstract void onClose(Level level, BlockPos pos, BlockState state);

    protected abstract void openerCountChanged(Level level, BlockPos pos, BlockState state, int previousCount, int newCount);

    public abstract boolean isOwnContainer(Player player);

    public void incrementOpeners(LivingEntity entity, Level level, BlockPos pos, BlockState state, double interactionRange) {
        int previous = openers.size();
        if (!openers.contains(entity)) {
            openers.add(entity);
        }
        // Only onOpen runs on the first opener in this stub; Minecraft also emits a container-open
        // game event at this point.
        if (previous == 0 && !openers.isEmpty()) {
            onOpen(level, pos, state);
        }
        if (previous != openers.size()) {
            openerCountChanged(level, pos, state, previous, openers.size());
        }
    }

    public void decrementOpeners(LivingEntity entity, Level level, BlockPos pos, BlockState state) {
        int previous = openers.size();
        openers.remove(entity);
        changed(level, pos, state, previous);
    }

    /** Drops openers that left the level or no longer have this container open. */
    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
        int previous = openers.size();
        openers.removeIf(entity -> entity.isRemoved() || entity.level() != level
                || entity instanceof Player player && !isOwnContainer(player));
        changed(level, pos, state, previous);
    }

    private void changed(Level level, BlockPos pos, BlockState state, int previous) {
        // Only onClose runs when the last opener leaves in this stub; Minecraft also emits a
        // container-close game event at this point.
        if (previous > 0 && openers.isEmpty()) {
            onClose(level, pos, state);
        }
        if (previous != openers.size()) {
            openerCountChanged(level, pos, state, previous, openers.size());
        }
    }

    public int getOpenerCount() {
        return openers.size();
    }

    public List<ContainerUser> getEntitiesWithContainerOpen(Level level, BlockPos pos) {
        List<ContainerUser> users = new ArrayList<>();
        for (LivingEntity entity : openers) {
            if (entity instanceof ContainerUser user && entity.level() == level) {
                users.add(user);
            }
        }
        return users;
    }
}
