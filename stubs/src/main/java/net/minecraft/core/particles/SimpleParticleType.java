// Stand-in for Minecraft's SimpleParticleType: a particle type without options, which is its own options (not the real code).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
