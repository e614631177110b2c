// Stand-in for the base mod's SelectableSpell: a spell a catalyst can select (not the real code).
package br.com.pritenix.api.spell;

import br.com.pritenix.api.mastery.MasterySpell;

import org.jspecify.annotations.Nullable;

public interface SelectableSpell {
    String translationKey();

    // One-based index stored on the catalyst stack.
    int index();

    @Nullable MasterySpell masterySpell();

    int cooldownTicks();

    SelectableSpell cycle(int direction);

    // Held spells keep casting while the use key is down.
    default boolean held() {
        return false;
    }
}
