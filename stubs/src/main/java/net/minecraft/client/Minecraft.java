// Stand-in for Minecraft's Minecraft: the client singleton holding the level, player, screen and client services (nothing is drawn) (not the real code).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.FileNotFoundException;
import java.net.URL;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    /**
     * The window size and GUI scale are fixed in this stub, unlike Minecraft, where they follow
     * the real window and the GUI scale option.
     */
    private final Window window = new Window(1708, 960, 2);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final LanguageManager languageManager = new LanguageManager();
    private final ModelManager modelManager = new ModelManager();
    private final SoundManager soundManager = new SoundManager();
    // Client resources are the assets/<namespace>/<path> files on the classpath.
    private final ResourceManager resourceManager = Minecraft::classpathResource;
    private @Nullable Entity cameraEntity;

    protected Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    private static Resource classpathResource(Identifier id) throws FileNotFoundException {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader != null ? loader : Minecraft.class.getClassLoader()).getResource(path);
        if (url == null) {
            throw new FileNotFoundException(id.toString());
        }
        return new Resource(url::openStream);
    }

    // Closes the current screen (if any) and opens the new one, sized to the GUI-scaled window.
    public void setScreen(@Nullable Screen newScreen) {
        // Passing null only clears the screen in this stub, unlike Minecraft, which opens the
        // title screen when no level is loaded or the death screen for a dead player.
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public @Nullable Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }
}
