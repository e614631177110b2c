/*
 * Registers a hub icon painter and a stats supplier with the client API for each of the two Mana
 * Drill masteries. Each stats supplier runs per player and returns rows of translation key, base
 * value and effective value. The icon painters fill flat rectangles inside a 16 by 16 cell and
 * switch to darker colours when the icon is disabled.
 */
package br.com.pritenix.industrialized.client.manadrill;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.client.PriteNixClientApi;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillMasteries;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Registra icone de hub + breakdown de mastery stats para cada skill da
 * Mana Drill no registry client-side do
 * {@link PriteNixClientApi}.
 */
final class ManaDrillSkillIcons {
	private ManaDrillSkillIcons() {
	}

	/**
	 * Icons and stats are keyed by the same mastery constants. Only the mana rows and the
	 * cataclysm damage row pass through the player's mastery scaling; every other row repeats its
	 * base value as the effective value.
	 */
	static void register() {
		PriteNixClientApi.registerMasteryIcon(
				ManaDrillMasteries.CHANNELED_DRILLING, ManaDrillSkillIcons::drawChanneledDrilling);
		PriteNixClientApi.registerMasteryIcon(
				ManaDrillMasteries.RESONANCE_CATACLYSM, ManaDrillSkillIcons::drawResonanceCataclysm);
		// Cada stats row guarda chave traduzivel + valor base + valor efetivo
		// para o player.
		PriteNixClientApi.registerMasteryStats(ManaDrillMasteries.CHANNELED_DRILLING, (player, mastery) -> List.of(
				new PriteNixClientApi.MasteryStat(statKey("range"), 5.5, 5.5),
				new PriteNixClientApi.MasteryStat(statKey("drilling_interval"), 5.0, 5.0),
				new PriteNixClientApi.MasteryStat(statKey("mana_per_block"), 3.0,
						PriteNixApi.scaleMasteryManaCost(player, ManaDrillMasteries.CHANNELED_DRILLING, 3.0))));
		PriteNixClientApi.registerMasteryStats(ManaDrillMasteries.RESONANCE_CATACLYSM, (player, mastery) -> List.of(
				new PriteNixClientApi.MasteryStat(statKey("damage"), 18.0,
						PriteNixApi.scaleMasteryDamage(player, ManaDrillMasteries.RESONANCE_CATACLYSM, 18.0F)),
				new PriteNixClientApi.MasteryStat(statKey("radius"), 8.0, 8.0),
				new PriteNixClientApi.MasteryStat(statKey("speed"), 3.15F, 3.15F),
				new PriteNixClientApi.MasteryStat(statKey("mana"), 72.0,
						PriteNixApi.scaleMasteryManaCost(player, ManaDrillMasteries.RESONANCE_CATACLYSM, 72.0))));
	}

	/**
	 * Example: statKey("range") gives "screen.arcane_realms_industrialized.mastery.stat.range".
	 */
	private static String statKey(String key) {
		return "screen.arcane_realms_industrialized.mastery.stat." + key;
	}

	/**
	 * Fills are drawn in order, so later rectangles cover earlier ones. For example, the steel
	 * block from x+9 paints over the right column of the brass collar that spans x+6 to x+10.
	 */
	private static void drawChanneledDrilling(GuiGraphicsExtractor context, int x, int y, boolean enabled) {
		int steel = enabled ? 0xFFD8E3E8 : 0xFF7B878D;
		int brass = enabled ? 0xFFF39A62 : 0xFFA45F3C;
		int mana = enabled ? 0xFF5DE4F2 : 0xFF2B8FA7;
		context.fill(x + 1, y + 6, x + 8, y + 10, steel);
		context.fill(x + 6, y + 4, x + 10, y + 12, brass);
		context.fill(x + 9, y + 5, x + 12, y + 11, steel);
		context.fill(x + 12, y + 6, x + 15, y + 10, brass);
		context.fill(x + 14, y + 7, x + 16, y + 9, mana);
		context.fill(x + 2, y + 3, x + 4, y + 5, mana);
		context.fill(x + 1, y + 11, x + 3, y + 13, mana);
	}

	private static void drawResonanceCataclysm(GuiGraphicsExtractor context, int x, int y, boolean enabled) {
		int stone = enabled ? 0xFFBB8DF1 : 0xFF71549A;
		int mana = enabled ? 0xFF54E2F0 : 0xFF2B8FA7;
		int gold = enabled ? 0xFFF3A06A : 0xFFA45F3C;
		context.fill(x + 6, y + 1, x + 10, y + 5, gold);
		context.fill(x + 4, y + 4, x + 12, y + 7, mana);
		context.fill(x + 7, y + 6, x + 9, y + 14, gold);
		context.fill(x + 1, y + 11, x + 5, y + 13, stone);
		context.fill(x + 11, y + 11, x + 15, y + 13, stone);
		context.fill(x + 3, y + 8, x + 7, y + 10, stone);
		context.fill(x + 9, y + 8, x + 13, y + 10, stone);
		// Full-width base strip, two pixels tall; it is the only fill in this icon that reaches
		// x+16 and y+16.
		context.fill(x, y + 14, x + 16, y + 16, mana);
	}
}
