// Stand-in for Bukkit's Player: an online player of the stand-in server. Messages print as
// "[<name>] <plain text>"; an op has every permission.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, OfflinePlayer {
    private final Server server;
    private final String name;
    private final boolean op;
    private final UUID uuid;
    private InventoryView openInventory;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        // The offline-mode UUID, as a server without authentication gives it.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }

    @Override
    public boolean hasPermission(String permission) {
        return op || server.isGrantedByDefault(permission);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + Server.plain(message));
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        return openInventory;
    }

    public void closeInventory() { openInventory = null; }

    /** null while no inventory is open. */
    public InventoryView getOpenInventory() { return openInventory; }
}
