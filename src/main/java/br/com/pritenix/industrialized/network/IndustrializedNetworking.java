/*
 * Wires each custom payload of the mod to its codec, direction and handler when the mod event bus
 * fires payload registration. Client-bound payloads go to client drill and visual-effect handlers.
 * The server-bound terminal payloads are routed to the player's open terminal menu after the same
 * guard: the sender must be a server player whose current menu is an arcane storage terminal with
 * the container id the payload names. The recipe stock query and the stock payload form a round
 * trip, where the server answers a query with a stock payload that the client hands to its menu.
 */
package br.com.pritenix.industrialized.network;

import br.com.pritenix.industrialized.client.lasercannon.LaserCannonClient;
import br.com.pritenix.industrialized.client.manadrill.ManaDrillClientPayloadHandler;
import br.com.pritenix.industrialized.client.manadrill.ManaDrillVfx;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonService;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Owns custom payload registration. */
public final class IndustrializedNetworking {
    /**
     * Version string handed to the registrar for every payload below. NeoForge compares it with
     * the other side's, so a change to any payload's wire format should come with a new value.
     */
    private static final String PROTOCOL_VERSION = "1";

    private IndustrializedNetworking() {
    }

    public static void register(IEventBus modEventBus) {
        // Only subscribes here; the registration itself runs later, when the bus posts
        // RegisterPayloadHandlersEvent.
        modEventBus.addListener(IndustrializedNetworking::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(
                ManaDrillCastPayload.ID,
                ManaDrillCastPayload.CODEC,
                ManaDrillClientPayloadHandler::handle);
        registrar.playToClient(
                ManaDrillVfxPayload.ID,
                ManaDrillVfxPayload.CODEC,
                (payload, context) -> ManaDrillVfx.cue(payload));
        registrar.playToClient(
                LaserCannonVfxPayload.ID,
                LaserCannonVfxPayload.CODEC,
                (payload, context) -> LaserCannonClient.cue(payload));
        registrar.playToServer(
                LaserCannonPulsePayload.ID,
                LaserCannonPulsePayload.CODEC,
                (payload, context) -> {
                    // A pulse whose context player is not a server player is ignored.
                    if (context.player() instanceof ServerPlayer player) LaserCannonService.pulse(player);
                });
        registrar.playToServer(
                ArcaneStorageTerminalRecipeTransferPayload.ID,
                ArcaneStorageTerminalRecipeTransferPayload.CODEC,
                IndustrializedNetworking::handleRecipeTransfer);
        registrar.playToServer(
                ArcaneStorageTerminalRecipeStockQueryPayload.ID,
                ArcaneStorageTerminalRecipeStockQueryPayload.CODEC,
                IndustrializedNetworking::handleRecipeStockQuery);
        registrar.playToClient(
                ArcaneStorageTerminalRecipeStockPayload.ID,
                ArcaneStorageTerminalRecipeStockPayload.CODEC,
                IndustrializedNetworking::handleRecipeStock);
        registrar.playToServer(
                ArcaneStorageTerminalQueryPayload.ID,
                ArcaneStorageTerminalQueryPayload.CODEC,
                IndustrializedNetworking::handleQuery);
        registrar.playToServer(
                ArcaneStorageTerminalAutocraftAmountPayload.ID,
                ArcaneStorageTerminalAutocraftAmountPayload.CODEC,
                IndustrializedNetworking::handleAutocraftAmount);
    }

    private static void handleAutocraftAmount(
            ArcaneStorageTerminalAutocraftAmountPayload payload, IPayloadContext context) {
        // A packet for a menu the player has since closed or replaced fails the container id check
        // and is dropped silently, as in each terminal handler below.
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof ArcaneStorageTerminalMenu menu)
                || menu.containerId != payload.containerId()) return;
        menu.updateAutocraftAmount(player, payload.requestedItems());
    }

    private static void handleQuery(ArcaneStorageTerminalQueryPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof ArcaneStorageTerminalMenu menu)
                || menu.containerId != payload.containerId()) return;
        menu.updateSearchQuery(player, payload.query());
    }

    private static void handleRecipeStockQuery(
            ArcaneStorageTerminalRecipeStockQueryPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof ArcaneStorageTerminalMenu menu)
                || menu.containerId != payload.containerId()) return;
        // A reply is sent only when the menu yields a stock list, and an empty Optional sends
        // nothing. The reply goes back through the same context to the requesting player, echoing
        // the query's container id and recipe key.
        menu.recipeStock(player, payload.recipeId())
                .ifPresent(stock -> context.reply(new ArcaneStorageTerminalRecipeStockPayload(
                        payload.containerId(), payload.recipeId(), stock)));
    }

    private static void handleRecipeStock(
            ArcaneStorageTerminalRecipeStockPayload payload, IPayloadContext context) {
        // Runs on the client, so the player is not narrowed to ServerPlayer. Only the open menu
        // type and the container id are checked before the stock is handed over.
        if (!(context.player().containerMenu instanceof ArcaneStorageTerminalMenu menu)
                || menu.containerId != payload.containerId()) return;
        menu.acceptRecipeStock(payload.recipeId(), payload.stock());
    }

    private static void handleRecipeTransfer(
            ArcaneStorageTerminalRecipeTransferPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof ArcaneStorageTerminalMenu menu)
                || menu.containerId != payload.containerId()) return;
        menu.transferRecipeFromNetwork(player, payload.recipeId(), payload.maxTransfer());
    }
}
