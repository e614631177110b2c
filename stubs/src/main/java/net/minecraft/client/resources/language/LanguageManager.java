// Stand-in for Minecraft's LanguageManager: the selected language code (not the real code).
package net.minecraft.client.resources.language;

public class LanguageManager {
    /**
     * Fixed at en_us; Minecraft takes it from the options.
     */
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }
}
