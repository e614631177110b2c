// Stand-in for Minecraft's Husk: a plain hostile mob used as a target (no AI here; not the real code).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Minecraft's Husk extends Zombie.
 */
public class Husk extends PathfinderMob {
    public Husk(EntityType<? extends Husk> type, Level level) {
        super(type, level);
    }
}
