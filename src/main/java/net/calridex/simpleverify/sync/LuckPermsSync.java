/*
 * Adds or removes LuckPerms inheritance nodes for each group named in the plugin's role config.
 * The service is resolved once in the constructor; when LuckPerms is absent the field stays null
 * and every method returns without doing anything. Adding needs the player online, while removal
 * works for any UUID.
 */
package net.calridex.simpleverify.sync;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.InheritanceNode;
import net.calridex.simpleverify.SimpleVerifyPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LuckPermsSync {
    
    private final SimpleVerifyPlugin plugin;
    private LuckPerms luckPerms;

    public LuckPermsSync(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
        // The service is loaded only if a plugin named LuckPerms is present; isAvailable reports
        // the result.
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            this.luckPerms = Bukkit.getServicesManager().load(LuckPerms.class);
        }
    }

    public void addVerifiedGroup(UUID uuid) {
        if (luckPerms == null) return;

        Player player = plugin.getServer().getPlayer(uuid);
        // Groups are added only while the player is online.
        if (player == null) return;

        // modifyUser loads the user, applies the changes and saves them.
        luckPerms.getUserManager().modifyUser(uuid, user -> {
            plugin.getConfigManager().getPluginConfig().getRoles().forEach((roleName, data) -> {
                String group = plugin.getConfigManager().getPluginConfig().getRoleLuckPermsGroup(roleName);
                // Roles with no LuckPerms group configured are skipped.
                if (group.isEmpty()) return;

                Node node = InheritanceNode.builder(group).build();
                user.data().add(node);
            });
        });
    }

    public void removeVerifiedGroup(UUID uuid) {
        if (luckPerms == null) return;

        luckPerms.getUserManager().modifyUser(uuid, user -> {
            plugin.getConfigManager().getPluginConfig().getRoles().forEach((roleName, data) -> {
                String group = plugin.getConfigManager().getPluginConfig().getRoleLuckPermsGroup(roleName);
                if (group.isEmpty()) return;

                // Builds a node equal to the one added, so the matching inheritance entry is
                // removed.
                user.data().remove(InheritanceNode.builder(group).build());
            });
        });
    }

    public boolean isAvailable() {
        return luckPerms != null;
    }
}
