/*
 * Lists the three cannon skills. Each pairs a stored selection index (1 to 3), a mastery entry and
 * a cooldown in ticks taken from LaserCannonTuning. Cycling and visible positions use ordinals,
 * while stored selections use selectionIndex, so the two numberings are offset by one.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.api.spell.SelectableSpell;

/**
 * Native selectable spells for the Laser Cannon catalyst.
 */
public enum LaserCannonSkill implements SelectableSpell {
    CONTINUOUS_BEAM(1, LaserCannonMasteries.CONTINUOUS_BEAM, 0),
    OVERCHARGED_SHOT(2, LaserCannonMasteries.OVERCHARGED_SHOT, LaserCannonTuning.OVERCHARGE_COOLDOWN_TICKS),
    REFRACTOR_PRISM(3, LaserCannonMasteries.REFRACTOR_PRISM, LaserCannonTuning.PRISM_COOLDOWN_TICKS);

    private static final LaserCannonSkill[] VALUES = values();

    private final int selectionIndex;
    private final MasterySpell masterySpell;
    private final int cooldownTicks;

    LaserCannonSkill(int selectionIndex, MasterySpell masterySpell, int cooldownTicks) {
        this.selectionIndex = selectionIndex;
        this.masterySpell = masterySpell;
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public String translationKey() {
        return masterySpell.translationKey();
    }

    @Override
    public int index() {
        return selectionIndex;
    }

    @Override
    public MasterySpell masterySpell() {
        return masterySpell;
    }

    @Override
    public int cooldownTicks() {
        return cooldownTicks;
    }

    @Override
    public boolean held() {
        // Only REFRACTOR_PRISM casts once; the other two keep the item in use until released.
        return this != REFRACTOR_PRISM;
    }

    @Override
    public LaserCannonSkill cycle(int direction) {
        // Any negative direction steps back one and anything else steps forward one, wrapping
        // around. CONTINUOUS_BEAM with -1 gives floorMod(-1, 3) = 2, which is REFRACTOR_PRISM.
        return VALUES[Math.floorMod(ordinal() + (direction < 0 ? -1 : 1), VALUES.length)];
    }

    public static int count() {
        return VALUES.length;
    }

    public static LaserCannonSkill atVisibleIndex(int visibleIndex) {
        // Takes a zero-based position, so 0 is CONTINUOUS_BEAM, and out-of-range values wrap, for
        // example 4 becomes OVERCHARGED_SHOT.
        return VALUES[Math.floorMod(visibleIndex, VALUES.length)];
    }

    public static LaserCannonSkill fromSelectionIndex(int selectionIndex) {
        for (LaserCannonSkill skill : VALUES) {
            if (skill.selectionIndex == selectionIndex) {
                return skill;
            }
        }
        // Unknown indices, including 0 and negatives, fall back to CONTINUOUS_BEAM.
        return CONTINUOUS_BEAM;
    }
}
