/*
 * Client-side setup for the laser cannon: register wires four mod-bus listeners, and the setup
 * listener in turn registers the mastery icons and stats before initialising LaserCannonClient and
 * LaserCannonVfx. The item decoration reads the stack's heat through LaserCannonClient and draws a
 * heat bar under the slot. The three private draw methods paint fixed pixel icons, and stat builds
 * the rows shown for each mastery's figures.
 */
package br.com.pritenix.industrialized.client.lasercannon;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.client.PriteNixClientApi;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonContent;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonHeat;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonMasteries;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

/** Lasercannon subsystem registrations (see LaserCannonContent). */
public final class LaserCannonClientBootstrap {

    private LaserCannonClientBootstrap() {
    }

    /**
     * Must be given the mod event bus; all four listeners fire on that bus during client start-up,
     * so nothing here runs until those events arrive.
     */
    public static void register(IEventBus modEventBus) {
        // enqueueWork defers the body to the main thread after parallel setup, so icon
        // registration and the two initialize calls run there in the order written.
        modEventBus.addListener((final FMLClientSetupEvent event) -> event.enqueueWork(() -> {
            registerIcons();
            LaserCannonClient.initialize();
            LaserCannonVfx.initialize();
        }));
        modEventBus.addListener((final EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(
                        LaserCannonContent.REFRACTOR_PRISM.get(), RefractorPrismRenderer::new));
        modEventBus.addListener((final RegisterSpecialModelRendererEvent event) -> event.register(
                IndustrializedContentIds.id("laser_cannon"),
                LaserCannonModelRenderer.Unbaked.MAP_CODEC));
        modEventBus.addListener((final RegisterItemDecorationsEvent event) -> event.register(
                LaserCannonContent.LASER_CANNON.get(),
                (graphics, font, stack, x, y) -> {
                    // No level means no game clock to measure heat against, so no bar is drawn.
                    ClientLevel level = Minecraft.getInstance().level;
                    if (level == null) {
                        return false;
                    }
                    LaserCannonHeat heat = LaserCannonClient.heat(stack);
                    long now = level.getGameTime();
                    float fraction = heat.fraction(now);
                    if (fraction <= 0.0F) {
                        return false;
                    }

                    // The bar spans up to 13 pixels; for example fraction 0.5 gives round(6.5) =
                    // 7, while 0.01 rounds to 0 and is raised to 1 so any heat stays visible.
                    int width = Math.max(1, Math.round(13.0F * fraction));
                    boolean locked = heat.overheated(now);
                    // Hue shifts from amber towards red as heat rises; overheat flashes between red and amber.
                    int colour = locked
                            ? (now / 4L) % 2L == 0L ? 0xFFFF3B1F : 0xFFFFD27A
                            : 0xFF000000 | Mth.hsvToRgb(0.12F * (1.0F - fraction), 1.0F, 1.0F);
                    // A black two-pixel strip spans the full 13-pixel width first, and the
                    // coloured one-pixel bar is painted over its top row.
                    graphics.fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
                    graphics.fill(x + 2, y + 13, x + 2 + width, y + 14, colour);
                    return false;
                }));
    }

    /**
     * Range and radius rows pass the same value as base and current because they are not scaled;
     * damage and mana costs go through the player's mastery scaling.
     */
    private static void registerIcons() {
        PriteNixClientApi.registerMasteryIcon(LaserCannonMasteries.CONTINUOUS_BEAM,
                LaserCannonClientBootstrap::drawBeam);
        PriteNixClientApi.registerMasteryIcon(LaserCannonMasteries.OVERCHARGED_SHOT,
                LaserCannonClientBootstrap::drawOvercharge);
        PriteNixClientApi.registerMasteryIcon(LaserCannonMasteries.REFRACTOR_PRISM,
                LaserCannonClientBootstrap::drawPrism);
        PriteNixClientApi.registerMasteryStats(LaserCannonMasteries.CONTINUOUS_BEAM,
                (player, mastery) -> List.of(
                        stat("damage", 1.5D,
                                PriteNixApi.scaleMasteryDamage(player, mastery, 1.5F)),
                        stat("range", 24.0D, 24.0D),
                        stat("mana", 1.2D,
                                PriteNixApi.scaleMasteryManaCost(player, mastery, 1.2D))));
        PriteNixClientApi.registerMasteryStats(LaserCannonMasteries.OVERCHARGED_SHOT,
                (player, mastery) -> List.of(
                        stat("damage", 14.0D,
                                PriteNixApi.scaleMasteryDamage(player, mastery, 14.0F)),
                        stat("range", 32.0D, 32.0D),
                        stat("mana", 40.0D,
                                PriteNixApi.scaleMasteryManaCost(player, mastery, 40.0D))));
        PriteNixClientApi.registerMasteryStats(LaserCannonMasteries.REFRACTOR_PRISM,
                (player, mastery) -> List.of(
                        stat("radius", 8.0D, 8.0D),
                        stat("mana", 30.0D,
                                PriteNixApi.scaleMasteryManaCost(player, mastery, 30.0D))));
    }

    /**
     * Prefixes the key to form the stat's translation key, so each key must have a matching lang
     * entry.
     */
    private static PriteNixClientApi.MasteryStat stat(String key, double base, double current) {
        return new PriteNixClientApi.MasteryStat(
                "screen.arcane_realms_industrialized.mastery.stat." + key, base, current);
    }

    /**
     * Each icon fills a 16×16 area from (x, y), and active picks the brighter palette; later fills
     * paint over earlier ones.
     */
    private static void drawBeam(GuiGraphicsExtractor context, int x, int y, boolean active) {
        int metal = active ? 0xFF9A969A : 0xFF5E5A5E;
        int copper = active ? 0xFFF39A62 : 0xFFA45F3C;
        int beam = active ? 0xFFD9A8FF : 0xFF7A4FA8;
        int core = active ? 0xFFFFFFFF : 0xFFB8B8C8;
        context.fill(x + 1, y + 9, x + 6, y + 14, metal);
        context.fill(x + 3, y + 8, x + 5, y + 15, copper);
        context.fill(x + 5, y + 7, x + 16, y + 11, beam);
        // The core strip (rows 8–9) sits inside the beam (rows 7–10), leaving one beam-coloured
        // row above and below it.
        context.fill(x + 5, y + 8, x + 16, y + 10, core);
        context.fill(x + 12, y + 3, x + 14, y + 6, beam);
        context.fill(x + 14, y + 12, x + 16, y + 15, copper);
    }

    private static void drawOvercharge(GuiGraphicsExtractor context, int x, int y, boolean active) {
        int metal = active ? 0xFF9A969A : 0xFF5E5A5E;
        int beam = active ? 0xFFB25CFF : 0xFF6A3A9A;
        int core = active ? 0xFFFFFFFF : 0xFFB8B8C8;
        int heat = active ? 0xFFFF8A1E : 0xFF9A5420;
        context.fill(x, y + 6, x + 4, y + 12, metal);
        context.fill(x + 1, y + 5, x + 3, y + 13, heat);
        context.fill(x + 4, y + 4, x + 16, y + 14, beam);
        context.fill(x + 4, y + 7, x + 16, y + 11, core);
        context.fill(x + 8, y + 2, x + 10, y + 4, beam);
        context.fill(x + 12, y + 14, x + 14, y + 16, beam);
    }

    private static void drawPrism(GuiGraphicsExtractor context, int x, int y, boolean active) {
        int crystal = active ? 0xFFC27CFF : 0xFF6E4A96;
        int light = active ? 0xFFF0D8FF : 0xFF9A88AE;
        int copper = active ? 0xFFF39A62 : 0xFFA45F3C;
        int beam = active ? 0xFFD9A8FF : 0xFF7A4FA8;
        context.fill(x + 6, y + 1, x + 10, y + 15, crystal);
        context.fill(x + 5, y + 4, x + 11, y + 12, crystal);
        context.fill(x + 7, y + 3, x + 9, y + 9, light);
        context.fill(x + 3, y + 7, x + 13, y + 9, copper);
        context.fill(x, y + 3, x + 4, y + 4, beam);
        context.fill(x + 12, y + 3, x + 16, y + 4, beam);
        context.fill(x + 12, y + 13, x + 16, y + 14, beam);
    }
}
