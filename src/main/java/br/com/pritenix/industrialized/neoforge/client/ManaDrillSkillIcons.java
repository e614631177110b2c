/*
 * Adds client-side presentation for the two mana drill skills. It registers hand-drawn 16×16 icons
 * with SpellIconRenderer, keyed by each skill's translation key. It also registers per-player stat
 * suppliers with SpellMasteryScreen that compare fixed literals against values derived from the
 * player's mastery level. register runs once, from the client setup work queue.
 */
package br.com.pritenix.industrialized.neoforge.client;

import br.com.pritenix.client.SpellIconRenderer;
import br.com.pritenix.client.SpellMasteryScreen;
import br.com.pritenix.industrialized.item.ManaDrillMasteries;
import br.com.pritenix.industrialized.item.ManaDrillSkill;
import br.com.pritenix.industrialized.item.ManaDrillTuning;
import br.com.pritenix.skill.SkillModifierService;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class ManaDrillSkillIcons {
	private ManaDrillSkillIcons() {
	}

	/**
	 * Icons are keyed by translation key, while stats are keyed by the mastery object. Both must
	 * match what the spell screens look up.
	 */
	static void register() {
		SpellIconRenderer.registerIcon(ManaDrillSkill.CHANNELED_DRILLING.translationKey(), ManaDrillSkillIcons::drawChanneledDrilling);
		SpellIconRenderer.registerIcon(ManaDrillSkill.RESONANCE_CATACLYSM.translationKey(), ManaDrillSkillIcons::drawResonanceCataclysm);
		// Reads the player's level when the supplier is called, not when it is registered, so the
		// displayed stats follow later level-ups. The mana cost comes from
		// SkillModifierService.manaCost applied to a base of 3.0, not from the level directly.
		SpellMasteryScreen.registerStats(ManaDrillMasteries.CHANNELED_DRILLING, player -> {
			int level = SkillModifierService.level(player, ManaDrillMasteries.CHANNELED_DRILLING);
			return List.of(
				new SpellMasteryScreen.MasteryStat("range", 5.5D, ManaDrillTuning.channelRange(level)),
				new SpellMasteryScreen.MasteryStat("drilling_interval", 5.0D, ManaDrillTuning.channelIntervalTicks(level)),
				new SpellMasteryScreen.MasteryStat("mana_per_block", 3.0D, SkillModifierService.manaCost(player, ManaDrillMasteries.CHANNELED_DRILLING, 3.0D))
			);
		});
		// Damage and mana go through SkillModifierService scaling of base values 18 and 72. Radius
		// and speed come from ManaDrillTuning at the player's level. Each stat pairs a literal
		// with its computed value.
		SpellMasteryScreen.registerStats(ManaDrillMasteries.RESONANCE_CATACLYSM, player -> {
			int level = SkillModifierService.level(player, ManaDrillMasteries.RESONANCE_CATACLYSM);
			return List.of(
				new SpellMasteryScreen.MasteryStat("damage", 18.0D, SkillModifierService.damageValue(player, ManaDrillMasteries.RESONANCE_CATACLYSM, 18.0F)),
				new SpellMasteryScreen.MasteryStat("radius", 8.0D, ManaDrillTuning.cataclysmRadius(level)),
				new SpellMasteryScreen.MasteryStat("speed", 3.15F, ManaDrillTuning.cataclysmProjectileSpeed(level)),
				new SpellMasteryScreen.MasteryStat("mana", 72.0D, SkillModifierService.manaCost(player, ManaDrillMasteries.RESONANCE_CATACLYSM, 72.0D))
			);
		});
	}

	/**
	 * Draws with opaque ARGB colours, using a brighter palette when active and a dimmer one
	 * otherwise. Each fill is a rectangle from (x1,y1) up to (x2,y2) inside the 16×16 box at
	 * (x,y). Later fills paint over earlier ones where they overlap.
	 */
	private static void drawChanneledDrilling(GuiGraphicsExtractor context, int x, int y, boolean active) {
		int metal = active ? 0xFFD8E3E8 : 0xFF7B878D;
		int copper = active ? 0xFFF39A62 : 0xFFA45F3C;
		int mana = active ? 0xFF5DE4F2 : 0xFF2B8FA7;
		context.fill(x + 1, y + 6, x + 8, y + 10, metal);
		context.fill(x + 6, y + 4, x + 10, y + 12, copper);
		context.fill(x + 9, y + 5, x + 12, y + 11, metal);
		context.fill(x + 12, y + 6, x + 15, y + 10, copper);
		context.fill(x + 14, y + 7, x + 16, y + 9, mana);
		context.fill(x + 2, y + 3, x + 4, y + 5, mana);
		context.fill(x + 1, y + 11, x + 3, y + 13, mana);
	}

	/**
	 * Uses the same palette scheme as the other icon. The final fill spans the full 16-pixel width
	 * along the bottom two rows, from y+14 to y+16.
	 */
	private static void drawResonanceCataclysm(GuiGraphicsExtractor context, int x, int y, boolean active) {
		int quake = active ? 0xFFBB8DF1 : 0xFF71549A;
		int mana = active ? 0xFF54E2F0 : 0xFF2B8FA7;
		int core = active ? 0xFFF3A06A : 0xFFA45F3C;
		context.fill(x + 6, y + 1, x + 10, y + 5, core);
		context.fill(x + 4, y + 4, x + 12, y + 7, mana);
		context.fill(x + 7, y + 6, x + 9, y + 14, core);
		context.fill(x + 1, y + 11, x + 5, y + 13, quake);
		context.fill(x + 11, y + 11, x + 15, y + 13, quake);
		context.fill(x + 3, y + 8, x + 7, y + 10, quake);
		context.fill(x + 9, y + 8, x + 13, y + 10, quake);
		context.fill(x, y + 14, x + 16, y + 16, mana);
	}
}
