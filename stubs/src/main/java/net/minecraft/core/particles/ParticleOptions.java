// Stand-in for Minecraft's ParticleOptions: a particle to spawn (nothing is drawn; not the real code).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
