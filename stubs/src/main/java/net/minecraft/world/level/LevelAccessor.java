// Stand-in for Minecraft's LevelAccessor: a level that can be read and scheduled (not the real code).
package net.minecraft.world.level;

/**
 * No members of its own, unlike Minecraft's, which adds block updates and level events.
 */
public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
}
