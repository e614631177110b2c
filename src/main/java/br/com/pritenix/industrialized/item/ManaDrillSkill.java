/*
 * Lists the four Mana Drill skills, each with a 1-based selection index, translation key, optional
 * mastery spell and cooldown in ticks. The first two reuse values from PickaxeSkill, and the last
 * two use ManaDrillMasteries and ManaDrillTuning. Navigation works on declaration order, while
 * stored selections use the selection index.
 */
package br.com.pritenix.industrialized.item;

import br.com.pritenix.magic.PickaxeSkill;
import br.com.pritenix.magic.SelectableSpell;
import br.com.pritenix.skill.MasterySpell;

import org.jspecify.annotations.Nullable;

public enum ManaDrillSkill implements SelectableSpell {
    RESONANT_EXCAVATION(1, PickaxeSkill.RESONANT_EXCAVATION.translationKey(),
            PickaxeSkill.RESONANT_EXCAVATION.masterySpell(),
            0),
    PROSPECTOR_PULSE(2, PickaxeSkill.PROSPECTOR_PULSE.translationKey(),
            PickaxeSkill.PROSPECTOR_PULSE.masterySpell(),
            PickaxeSkill.PROSPECTOR_PULSE.cooldownTicks()),
    CHANNELED_DRILLING(3, "skill.arcane_realms_industrialized.channeled_drilling",
            ManaDrillMasteries.CHANNELED_DRILLING, 0),
    RESONANCE_CATACLYSM(4, "skill.arcane_realms_industrialized.resonance_cataclysm",
            ManaDrillMasteries.RESONANCE_CATACLYSM,
            ManaDrillTuning.CATACLYSM_COOLDOWN_TICKS);

    /**
     * Cached once, because values() returns a new array on each call.
     */
    private static final ManaDrillSkill[] VALUES = values();

    private final int selectionIndex;
    private final String translationKey;
    private final @Nullable MasterySpell masterySpell;
    private final int cooldownTicks;

    ManaDrillSkill(
            int selectionIndex,
            String translationKey,
            @Nullable MasterySpell masterySpell,
            int cooldownTicks
    ) {
        this.selectionIndex = selectionIndex;
        this.translationKey = translationKey;
        this.masterySpell = masterySpell;
        this.cooldownTicks = cooldownTicks;
    }

    public String translationKey() {
        return translationKey;
    }

    public int index() {
        return selectionIndex;
    }

    public @Nullable MasterySpell masterySpell() {
        return masterySpell;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    /**
     * Any negative direction steps back one, and zero or positive steps forward, with wrapping.
     * RESONANCE_CATACLYSM.cycle(1) gives RESONANT_EXCAVATION, and RESONANT_EXCAVATION.cycle(-5)
     * gives RESONANCE_CATACLYSM.
     */
    public ManaDrillSkill cycle(int direction) {
        int delta = direction < 0 ? -1 : 1;
        return VALUES[Math.floorMod(ordinal() + delta, VALUES.length)];
    }

    public static int count() {
        return VALUES.length;
    }

    /**
     * Uses the 0-based declaration position, not the selection index. atVisibleIndex(0) and
     * fromSelectionIndex(1) both give RESONANT_EXCAVATION, and atVisibleIndex(-1) wraps to
     * RESONANCE_CATACLYSM.
     */
    public static ManaDrillSkill atVisibleIndex(int visibleIndex) {
        return VALUES[Math.floorMod(visibleIndex, VALUES.length)];
    }

    /**
     * Unknown indices, such as 0 or 5, return RESONANT_EXCAVATION instead of failing.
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
