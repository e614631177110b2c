// Stand-in for Minecraft's SimpleSoundInstance: a sound event played at a volume and pitch (not the real code).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier id;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(Identifier id, float volume, float pitch) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
    }

    // A GUI sound: full volume at the given pitch.
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        // Volume is 1.0 here; Minecraft's forUI uses 0.25.
        return new SimpleSoundInstance(sound.value().location(), 1.0F, pitch);
    }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + id + ", volume " + volume + ", pitch " + pitch + "]";
    }
}
