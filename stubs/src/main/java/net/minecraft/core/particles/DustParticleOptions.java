// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle (0xRRGGBB) and its scale (not the real code).
package net.minecraft.core.particles;

/**
 * Unlike Minecraft, scale is not clamped.
 */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
