/*
 * Lists the drill's four selectable skills, each with a stored 1-based selection index,
 * translation key, mastery spell and cooldown. Two skills reuse shared mastery spells; the other
 * two use the drill's own masteries and tuning. fromSelectionIndex maps a stored index back to a
 * skill, and cycle and atVisibleIndex step through declaration order with wrap-around.
 */
package br.com.pritenix.industrialized.item.manadrill;

import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.api.spell.SelectableSpell;

import org.jspecify.annotations.Nullable;

public enum ManaDrillSkill implements SelectableSpell {
    RESONANT_EXCAVATION(1, MasterySpell.RESONANT_EXCAVATION.translationKey(),
            MasterySpell.RESONANT_EXCAVATION, MasterySpell.RESONANT_EXCAVATION.cooldownTicks()),
    PROSPECTOR_PULSE(2, MasterySpell.PROSPECTOR_PULSE.translationKey(),
            MasterySpell.PROSPECTOR_PULSE, MasterySpell.PROSPECTOR_PULSE.cooldownTicks()),
    CHANNELED_DRILLING(3, "skill.arcane_realms_industrialized.channeled_drilling",
            ManaDrillMasteries.CHANNELED_DRILLING, 0),
    RESONANCE_CATACLYSM(4, "skill.arcane_realms_industrialized.resonance_cataclysm",
            ManaDrillMasteries.RESONANCE_CATACLYSM, ManaDrillTuning.CATACLYSM_COOLDOWN_TICKS);

    /**
     * Caches values() once, since each call to values() builds a new array.
     */
    private static final ManaDrillSkill[] VALUES = values();

    private final int selectionIndex;
    private final String translationKey;
    private final @Nullable MasterySpell masterySpell;
    private final int cooldownTicks;

    ManaDrillSkill(int selectionIndex, String translationKey, @Nullable MasterySpell masterySpell, int cooldownTicks) {
        this.selectionIndex = selectionIndex;
        this.translationKey = translationKey;
        this.masterySpell = masterySpell;
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public String translationKey() {
        return translationKey;
    }

    @Override
    public int index() {
        return selectionIndex;
    }

    @Override
    public @Nullable MasterySpell masterySpell() {
        return masterySpell;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    /**
     * Only the sign matters, and zero counts as forward: RESONANCE_CATACLYSM (ordinal 3) with +1
     * gives floorMod(4, 4) = 0, RESONANT_EXCAVATION.
     */
    public ManaDrillSkill cycle(int direction) {
        int delta = direction < 0 ? -1 : 1;
        return VALUES[Math.floorMod(ordinal() + delta, VALUES.length)];
    }

    public static int count() {
        return VALUES.length;
    }

    /**
     * Uses the 0-based declaration order, not the selection index; -1 wraps to
     * RESONANCE_CATACLYSM.
     */
    public static ManaDrillSkill atVisibleIndex(int visibleIndex) {
        return VALUES[Math.floorMod(visibleIndex, VALUES.length)];
    }

    /**
     * An unknown index, such as 0 or 9, falls back to RESONANT_EXCAVATION rather than returning
     * null.
     */
    public static ManaDrillSkill fromSelectionIndex(int selectionIndex) {
        for (ManaDrillSkill skill : VALUES) {
            if (skill.selectionIndex == selectionIndex) {
                return skill;
            }
        }
        return RESONANT_EXCAVATION;
    }
}
