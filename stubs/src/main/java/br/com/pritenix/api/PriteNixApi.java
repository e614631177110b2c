// Stand-in for the base mod's PriteNixApi: player mana, spell mastery, spell damage and catalysts (not the real code).
package br.com.pritenix.api;

import br.com.pritenix.api.mastery.MasterySpell;
import br.com.pritenix.api.spell.SelectableCatalyst;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class PriteNixApi {
    public static final double DEFAULT_MAXIMUM_MANA = 100.0;
    // Mastery level = experience / EXPERIENCE_PER_LEVEL, capped at MAX_MASTERY_LEVEL.
    public static final int EXPERIENCE_PER_LEVEL = 100;
    public static final int MAX_MASTERY_LEVEL = 10;

    private static final Map<UUID, Double> MANA = new ConcurrentHashMap<>();
    private static final Map<MasteryKey, Progress> MASTERY = new ConcurrentHashMap<>();
    private static final Map<UUID, MasteryKey> PENDING_CASTS = new ConcurrentHashMap<>();
    private static final Map<Identifier, SelectableCatalyst> CATALYSTS = new LinkedHashMap<>();

    private PriteNixApi() {
    }

    private record MasteryKey(UUID player, MasterySpell spell) {
    }

    private static final class Progress {
        int experience;
        int casts;
    }

    // --- mana: kept per player, starting full ---

    public static PlayerManaSnapshot playerManaSnapshot(Player player) {
        return new PlayerManaSnapshot(currentMana(player), DEFAULT_MAXIMUM_MANA);
    }

    public static boolean tryConsumePlayerMana(Player player, double amount) {
        if (amount <= 0.0) {
            return true;
        }
        synchronized (MANA) {
            double current = currentMana(player);
            if (current < amount) {
                return false;
            }
            MANA.put(player.getUUID(), current - amount);
            return true;
        }
    }

    public static void restorePlayerMana(Player player, double amount) {
        if (amount <= 0.0) {
            return;
        }
        synchronized (MANA) {
            MANA.put(player.getUUID(), Math.min(DEFAULT_MAXIMUM_MANA, currentMana(player) + amount));
        }
    }

    private static double currentMana(Player player) {
        return MANA.getOrDefault(player.getUUID(), DEFAULT_MAXIMUM_MANA);
    }

    // --- mastery: experience and credited casts per player and spell ---

    // Opens a cast; it is credited once its first damage lands, or dropped by cancelMasteryCast.
    public static UUID beginMasteryCast(Player player, MasterySpell spell) {
        UUID castId = UUID.randomUUID();
        PENDING_CASTS.put(castId, new MasteryKey(player.getUUID(), spell));
        return castId;
    }

    public static void cancelMasteryCast(@Nullable UUID castId) {
        if (castId != null) {
            PENDING_CASTS.remove(castId);
        }
    }

    public static void addMasteryExperience(Player player, MasterySpell spell, int amount) {
        if (amount > 0) {
            Progress progress = progress(new MasteryKey(player.getUUID(), spell));
            synchronized (progress) {
                progress.experience += amount;
            }
        }
    }

    public static int masteryLevel(Player player, @Nullable MasterySpell spell) {
        if (spell == null) {
            return 0;
        }
        Progress progress = MASTERY.get(new MasteryKey(player.getUUID(), spell));
        return progress == null ? 0 : Math.min(MAX_MASTERY_LEVEL, progress.experience / EXPERIENCE_PER_LEVEL);
    }

    // Each mastery level takes 3% off the cost (identity at level 0).
    public static double scaleMasteryManaCost(Player player, @Nullable MasterySpell spell, double baseCost) {
        return baseCost * (1.0 - 0.03 * masteryLevel(player, spell));
    }

    // Each mastery level adds 5% damage (identity at level 0).
    public static float scaleMasteryDamage(Player player, @Nullable MasterySpell spell, float baseDamage) {
        return baseDamage * (1.0F + 0.05F * masteryLevel(player, spell));
    }

    private static Progress progress(MasteryKey key) {
        return MASTERY.computeIfAbsent(key, ignored -> new Progress());
    }

    // --- damage: dealt through the target's own hurt method, as a player attack ---

    public static float dealMasteryDamage(ServerPlayer player, LivingEntity target, float damage, MasterySpell spell,
            @Nullable UUID castId, float multiplier, boolean ignoreInvulnerability) {
        float amount = scaleMasteryDamage(player, spell, damage) * multiplier;
        float dealt = dealPlayerDamage(player, target, amount, ignoreInvulnerability);
        if (dealt > 0.0F && castId != null) {
            MasteryKey key = PENDING_CASTS.remove(castId);
            if (key != null) {
                // A landed cast counts once and earns one experience point.
                Progress progress = progress(key);
                synchronized (progress) {
                    progress.casts++;
                    progress.experience++;
                }
            }
        }
        return dealt;
    }

    // Returns the health the target lost (0 when the hit was refused).
    public static float dealPlayerDamage(ServerPlayer player, LivingEntity target, float damage,
            boolean ignoreInvulnerability) {
        if (damage <= 0.0F || !target.isAlive()) {
            return 0.0F;
        }
        ServerLevel level = player.level();
        DamageSource source = level.damageSources().playerAttack(player);
        if (ignoreInvulnerability) {
            target.invulnerableTime = 0;
        }
        float before = target.getHealth();
        if (!target.hurtServer(level, source, damage)) {
            return 0.0F;
        }
        return Math.max(0.0F, before - target.getHealth());
    }

    // --- catalysts ---

    public static void registerCatalyst(SelectableCatalyst catalyst) {
        synchronized (CATALYSTS) {
            CATALYSTS.put(catalyst.id(), catalyst);
        }
    }

    // Registered catalysts, highest priority first.
    public static List<SelectableCatalyst> catalysts() {
        synchronized (CATALYSTS) {
            List<SelectableCatalyst> list = new ArrayList<>(CATALYSTS.values());
            list.sort(Comparator.comparingInt(SelectableCatalyst::priority).reversed());
            return list;
        }
    }
}
