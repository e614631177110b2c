/*
 * Registers the Mana Drill's two MasterySpell entries in static fields, so they exist once the
 * class is loaded.
 */
package br.com.pritenix.industrialized.item.manadrill;

import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.resources.Identifier;

public final class ManaDrillMasteries {
    public static final MasterySpell CHANNELED_DRILLING = MasterySpell.register(
            id("channeled_drilling"),
            "skill.arcane_realms_industrialized.channeled_drilling",
            0
    );
    public static final MasterySpell RESONANCE_CATACLYSM = MasterySpell.register(
            id("resonance_cataclysm"),
            "skill.arcane_realms_industrialized.resonance_cataclysm",
            500
    );

    private ManaDrillMasteries() {
    }

    /**
     * Empty; calling it forces class initialization, which runs the static MasterySpell
     * registrations above exactly once.
     */
    public static void initialize() {
    }

    private static Identifier id(String path) {
        return IndustrializedContentIds.id(path);
    }
}
