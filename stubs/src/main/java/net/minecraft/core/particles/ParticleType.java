// Stand-in for Minecraft's ParticleType: a registered kind of particle (not the real code).
package net.minecraft.core.particles;

/**
 * Has no codecs, unlike Minecraft's.
 */
public class ParticleType<T extends ParticleOptions> {
}
