// Stand-in for Minecraft's ContainerUser: an entity that can have a container open (not the real code).
package net.minecraft.world.entity;

public interface ContainerUser {
    LivingEntity getLivingEntity();

    double getContainerInteractionRange();
}
