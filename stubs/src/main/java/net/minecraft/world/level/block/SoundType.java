// Stand-in for Minecraft's SoundType: a named set of block sounds with volume and pitch (not the real code).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType AMETHYST = new SoundType("amethyst", 1.0F, 1.0F);
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks", 1.0F, 1.0F);

    private final String name;
    private final float volume;
    private final float pitch;

    /**
     * Holds no sound events, unlike Minecraft's, which carries break, step, place, hit and fall
     * sounds.
     */
    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
