// Stand-in for Minecraft's ResourceManager: looks up a resource file by id (not the real code).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface ResourceManager {
    Resource getResourceOrThrow(Identifier id) throws FileNotFoundException;
}
