/*
 * Builds a configurable chest menu for verification and routes clicks made in it. openMainMenu
 * first fills every slot of a fresh inventory with the border item, then overwrites the configured
 * verify, discord, unlink and help slots and a player-head status slot, and opens the menu. The
 * status head's lore is filled in later: the player's verification record is loaded off the main
 * thread and the lore is applied back on the main thread. Clicks belong to this menu when the view
 * title equals the parsed configured title, and configured slot numbers select the action.
 */
package net.calridex.simpleverify.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.config.cfg.GUIConfig;
import net.calridex.simpleverify.util.ComponentUtil;
import net.calridex.simpleverify.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GUIManager implements Listener {
    
    private final SimpleVerifyPlugin plugin;
    /**
     * Last code shown to each player, keyed by UUID; showVerificationCode writes it and only the
     * %code% lore placeholder reads it, and nothing in this class removes entries.
     */
    private final Map<UUID, String> verificationCodes;

    public GUIManager(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
        this.verificationCodes = new HashMap<>();
    }

    public void openMainMenu(Player player) {
        GUIConfig guiConfig = plugin.getConfigManager().getGuiConfig();
        
        Inventory inv = Bukkit.createInventory(
            null,
            guiConfig.menuSize(),
            ComponentUtil.parse(guiConfig.menuTitle())
        );

        // Runs on the still-empty inventory, so every slot gets the border, and each item set
        // below replaces the border in its own slot.
        fillBorders(inv, guiConfig);

        setItem(inv, guiConfig, "verify");

        setItem(inv, guiConfig, "discord");

        // The head is placed at once with only its name; its lore arrives after the asynchronous
        // lookup.
        setStatusItem(inv, guiConfig, player);

        setItem(inv, guiConfig, "unlink");

        setItem(inv, guiConfig, "help");

        player.openInventory(inv);
    }

    public void showVerificationCode(Player player, String code) {
        // Stored before the menu opens so the status lore can show it; a later call for the same
        // player replaces the earlier code.
        verificationCodes.put(player.getUniqueId(), code);
        openMainMenu(player);
    }

    private void setItem(Inventory inv, GUIConfig config, String itemKey) {
        int slot = config.itemSlot(itemKey);
        String materialName = config.itemMaterial(itemKey);
        String displayName = config.itemName(itemKey);
        List<String> lore = config.itemLore(itemKey);

        // Config names are upper-cased before lookup, so "diamond" resolves to DIAMOND; a name
        // matching no material falls back to STONE.
        Material material = Material.getMaterial(materialName.toUpperCase());
        if (material == null) material = Material.STONE;

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.parse(displayName));
            meta.lore(lore.stream()
                .map(ComponentUtil::parse)
                .collect(Collectors.toList()));
            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }

    private void setStatusItem(Inventory inv, GUIConfig config, Player player) {
        int slot = config.itemSlot("status");
        String displayName = config.itemName("status");
        List<String> loreTemplate = config.itemLore("status");

        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(player);
            meta.displayName(ComponentUtil.parse(displayName));
            
            // The record lookup returns a future and starts off the main thread.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                plugin.getVerificationManager().getVerification(player.getUniqueId())
                    .thenAccept(opt -> {
                        // Switches back to the main thread before changing the item meta or the
                        // inventory.
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // Shows "Verified" only for a present and active record; an inactive
                            // record still supplies its Discord id and date.
                            String status = opt.isPresent() && opt.get().isActive() ? "Verified" : "Not Verified";
                            String discord = opt.map(a -> a.getDiscordId()).orElse("N/A");
                            String date = opt.isPresent() ? TimeUtil.formatTimestamp(opt.get().getVerifiedAt()) : "N/A";

                            // Placeholders are replaced in the raw lore strings, so the
                            // substituted values are also run through ComponentUtil.parse.
                            meta.lore(loreTemplate.stream()
                                .map(l -> l.replace("%status%", status)
                                          .replace("%discord%", discord)
                                          .replace("%date%", date)
                                          .replace("%code%", verificationCodes.getOrDefault(player.getUniqueId(), "N/A")))
                                .map(ComponentUtil::parse)
                                .collect(Collectors.toList()));
                            item.setItemMeta(meta);
                            // Writes the finished head into the same inventory object the player
                            // already has open.
                            inv.setItem(slot, item);
                        });
                    });
            });
        }
        // Puts the head without lore over the border now, before the lookup finishes.
        inv.setItem(slot, item);
    }

    private void fillBorders(Inventory inv, GUIConfig config) {
        // Unlike setItem, the configured name is looked up exactly as written, and an unknown name
        // gives a black glass pane.
        Material material = Material.getMaterial(config.borderMaterial());
        if (material == null) material = Material.BLACK_STAINED_GLASS_PANE;

        ItemStack border = new ItemStack(material);
        ItemMeta meta = border.getItemMeta();
        if (meta != null) {
            meta.displayName(ComponentUtil.parse(config.borderName()));
            border.setItemMeta(meta);
        }

        for (int i = 0; i < inv.getSize(); i++) {
            // Only empty slots are filled, so anything already placed is left alone.
            if (inv.getItem(i) == null) {
                inv.setItem(i, border);
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // A view counts as this menu only when its title equals the parsed configured menu title.
        if (!ComponentUtil.parse(plugin.getConfigManager().getGuiConfig().menuTitle())
                .equals(event.getView().title())) return;

        // Cancelled for any click in the view, including the player's own inventory, so no item
        // can be taken or moved.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        // Clicks on empty slots stop here; border panes and menu items carry meta and pass
        // through.
        if (clicked == null || !clicked.hasItemMeta()) return;

        // Raw slot so clicks in the player's own inventory never match menu slots
        int slot = event.getRawSlot();
        GUIConfig config = plugin.getConfigManager().getGuiConfig();

        if (slot == config.itemSlot("verify")) {
            handleVerifyClick(player);
        } else if (slot == config.itemSlot("discord")) {
            handleDiscordClick(player);
        } else if (slot == config.itemSlot("unlink")) {
            handleUnlinkClick(player);
        } else if (slot == config.itemSlot("help")) {
            handleHelpClick(player);
        }
    }

    private void handleVerifyClick(Player player) {
        player.closeInventory();
        // Runs as the player, so the command's own permission checks still apply.
        plugin.getServer().dispatchCommand(player, "verify");
    }

    private void handleDiscordClick(Player player) {
        player.closeInventory();
        player.sendMessage(ComponentUtil.parse("<color:#5865F2>Join our Discord server for verification!</color>"));
    }

    private void handleUnlinkClick(Player player) {
        player.closeInventory();
        plugin.getServer().dispatchCommand(player, "verify unlink confirm");
    }

    /**
     * Unlike the other actions, help leaves the menu open.
     */
    private void handleHelpClick(Player player) {
        player.sendMessage(ComponentUtil.parse("<gold>=== SimpleVerify Help ===</gold>"));
        player.sendMessage(ComponentUtil.parse("<gray>/verify - Generate a verification code</gray>"));
        player.sendMessage(ComponentUtil.parse("<gray>/verify unlink confirm - Unlink your account</gray>"));
        player.sendMessage(ComponentUtil.parse("<gray>Join our Discord and use /verify <code> to link</gray>"));
    }
}
