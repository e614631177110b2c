// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions, applied straight to the player's open menu (no network) (not the real code).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.neoforged.neoforge.client.StandInClient;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // What the server does with a menu button click: the open menu with that id handles it. The click goes
    // to the server-side player when the client is connected, else to the client's own player.
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player connected = StandInClient.connectedPlayerOrNull();
        Player player = connected != null ? connected : minecraft.player;
        if (player != null && player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clickMenuButton(player, buttonId);
        }
    }

    // A slot click goes the same way: the open menu with that id applies it, then sends its changes back.
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player clicking) {
        // Minecraft applies the click to the clicking player's own menu and sends a packet; here,
        // when connected, the clicking player is ignored.
        Player connected = StandInClient.connectedPlayerOrNull();
        Player player = connected != null ? connected : clicking;
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, input, player);
            player.containerMenu.broadcastChanges();
        }
    }
}
