/*
 * Registers the Mana Drill's two mastery spells through MasterySpell.register when the class is
 * first initialised. initialize has no body; calling it only forces that class initialisation, so
 * the static fields, and the ManaDrillSkill entries that read them, are set up at a chosen time.
 */
package br.com.pritenix.industrialized.item;

import br.com.pritenix.skill.MasterySpell;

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
            700
    );

    private ManaDrillMasteries() {
    }

    public static void initialize() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("arcane_realms_industrialized", path);
    }
}
