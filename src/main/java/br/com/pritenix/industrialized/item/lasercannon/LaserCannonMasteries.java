/*
 * Registers the three cannon skills with the mastery system as static constants. Each one has an
 * id, a translation key and a number (0, 160 or 400) passed to MasterySpell.register.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.industrialized.IndustrializedContentIds;

/**
 * Mastery entries for the Laser Cannon's selectable skills.
 */
public final class LaserCannonMasteries {
    /**
     * LaserCannonSkill reads these constants in its enum constants. Touching them from there runs
     * this class's static registrations first.
     */
    public static final MasterySpell CONTINUOUS_BEAM = MasterySpell.register(
            IndustrializedContentIds.id("continuous_beam"),
            "skill.arcane_realms_industrialized.continuous_beam",
            0);
    public static final MasterySpell OVERCHARGED_SHOT = MasterySpell.register(
            IndustrializedContentIds.id("overcharged_shot"),
            "skill.arcane_realms_industrialized.overcharged_shot",
            160);
    public static final MasterySpell REFRACTOR_PRISM = MasterySpell.register(
            IndustrializedContentIds.id("refractor_prism"),
            "skill.arcane_realms_industrialized.refractor_prism",
            400);

    private LaserCannonMasteries() {
    }

    public static void initialize() {
        // Calling this loads the class, which registers the masteries above.
    }
}
