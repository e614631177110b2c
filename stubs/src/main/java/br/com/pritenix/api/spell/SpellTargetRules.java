// Stand-in for the base mod's SpellTargetRules: who a caster's spells may hit (not the real code).
package br.com.pritenix.api.spell;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SpellTargetRules {
    private SpellTargetRules() {
    }

    // Plain rule: never the caster itself, only living targets that are not spectators.
    public static boolean canAffect(Entity caster, LivingEntity target) {
        return target != caster && target.isAlive() && !target.isSpectator();
    }
}
