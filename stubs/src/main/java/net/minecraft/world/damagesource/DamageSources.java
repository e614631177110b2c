// Stand-in for Minecraft's DamageSources: factories for the damage sources in use (not the real code).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null, null);

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource genericKill() {
        return new DamageSource("genericKill", null, null);
    }
}
