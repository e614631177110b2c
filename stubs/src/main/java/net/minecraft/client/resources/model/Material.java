// Stand-in for Minecraft's Material: a texture inside an atlas (not the real code).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier atlasLocation, Identifier texture) {
    // The stand-in stitches no atlases: each sprite spans its whole atlas.
    public TextureAtlasSprite sprite() {
        return new TextureAtlasSprite(atlasLocation, texture, 0.0F, 0.0F, 1.0F, 1.0F);
    }
}
