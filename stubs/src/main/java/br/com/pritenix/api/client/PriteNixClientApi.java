// Stand-in for the base mod's client API: mastery icons, mastery stat rows and cast feedback (not the real code).
package br.com.pritenix.api.client;

import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.api.spell.SelectableSpell;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class PriteNixClientApi {
    private static final Map<MasterySpell, MasteryIcon> ICONS = new LinkedHashMap<>();
    private static final Map<MasterySpell, MasteryStats> STATS = new LinkedHashMap<>();
    private static final Map<Integer, SelectableSpell> CONFIRMED_CASTS = new ConcurrentHashMap<>();

    private PriteNixClientApi() {
    }

    // Draws a 16x16 icon at (x, y); inactive icons use darker colours.
    @FunctionalInterface
    public interface MasteryIcon {
        void draw(GuiGraphicsExtractor graphics, int x, int y, boolean active);
    }

    @FunctionalInterface
    public interface MasteryStats {
        List<MasteryStat> stats(Player player, MasterySpell mastery);
    }

    // One row of the mastery screen: the base value and the player's current value.
    public record MasteryStat(String translationKey, double base, double current) {
    }

    public static synchronized void registerMasteryIcon(MasterySpell spell, MasteryIcon icon) {
        ICONS.put(spell, icon);
    }

    public static synchronized void registerMasteryStats(MasterySpell spell, MasteryStats stats) {
        STATS.put(spell, stats);
    }

    // The server confirmed that the entity cast the spell; the latest one is kept per entity.
    public static void notifyCastConfirmed(int entityId, SelectableSpell spell) {
        CONFIRMED_CASTS.put(entityId, spell);
    }

    public static @Nullable SelectableSpell lastConfirmedCast(int entityId) {
        return CONFIRMED_CASTS.get(entityId);
    }
}
