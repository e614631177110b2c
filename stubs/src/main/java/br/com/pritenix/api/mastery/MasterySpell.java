// Stand-in for the base mod's MasterySpell: a registered spell that earns mastery (not the real code).
package br.com.pritenix.api.mastery;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class MasterySpell {
    private static final Map<Identifier, MasterySpell> REGISTERED = new LinkedHashMap<>();

    // The base mod's own drill skills; their cooldown here is a plain default.
    public static final MasterySpell RESONANT_EXCAVATION = register(
            Identifier.fromNamespaceAndPath("arcane_realms", "resonant_excavation"),
            "skill.arcane_realms.resonant_excavation", 0);
    public static final MasterySpell PROSPECTOR_PULSE = register(
            Identifier.fromNamespaceAndPath("arcane_realms", "prospector_pulse"),
            "skill.arcane_realms.prospector_pulse", 0);

    private final Identifier id;
    private final String translationKey;
    private final int cooldownTicks;

    private MasterySpell(Identifier id, String translationKey, int cooldownTicks) {
        this.id = id;
        this.translationKey = translationKey;
        this.cooldownTicks = cooldownTicks;
    }

    public static synchronized MasterySpell register(Identifier id, String translationKey, int cooldownTicks) {
        if (REGISTERED.containsKey(id)) {
            throw new IllegalStateException("Mastery spell already registered: " + id);
        }
        MasterySpell spell = new MasterySpell(id, translationKey, cooldownTicks);
        REGISTERED.put(id, spell);
        return spell;
    }

    public String translationKey() {
        return translationKey;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    @Override
    public String toString() {
        return "MasterySpell[" + id + "]";
    }
}
