// Stand-in for Minecraft's PathNavigation: a mob's route follower; routes are planned by the caller here (not the real code).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;
    private boolean canFloat;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public void stop() {
    }

    /**
     * Empty here; Minecraft's navigation moves the mob along its path.
     */
    public void tick() {
    }
}
