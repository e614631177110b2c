// Stand-in for the base mod's PlayerManaSnapshot: a player's mana at one moment (not the real code).
package br.com.pritenix.api;

import java.util.Locale;

public record PlayerManaSnapshot(double current, double maximum) {
    public String formattedCurrent() {
        return String.format(Locale.ROOT, "%.1f", current);
    }
}
