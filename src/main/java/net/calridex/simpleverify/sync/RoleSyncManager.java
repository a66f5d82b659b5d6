/*
 * Routes role sync calls to the Discord and LuckPerms helpers it creates, each gated by a config
 * flag read at call time. Both Discord methods require syncRoles, and both LuckPerms methods
 * require syncLuckPerms. When a flag is off the call does nothing.
 */
package net.calridex.simpleverify.sync;

import java.util.UUID;

import net.calridex.simpleverify.SimpleVerifyPlugin;

public class RoleSyncManager {
    
    private final SimpleVerifyPlugin plugin;
    private final DiscordRoleSync discordRoleSync;
    private final LuckPermsSync luckPermsSync;

    public RoleSyncManager(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
        this.discordRoleSync = new DiscordRoleSync(plugin);
        this.luckPermsSync = new LuckPermsSync(plugin);
    }

    /**
     * Passes the Discord id directly to the Discord role sync.
     */
    public void syncDiscordToMinecraft(String discordId) {
        if (!plugin.getConfigManager().getPluginConfig().syncRoles()) return;
        discordRoleSync.syncRoles(discordId);
    }

    public void syncMinecraftToDiscord(UUID uuid) {
        if (!plugin.getConfigManager().getPluginConfig().syncRoles()) return;
        // Goes through the UUID overload, which grants roles only for an active verification.
        discordRoleSync.syncRoles(uuid);
    }

    public void addLuckPermsGroup(UUID uuid) {
        if (!plugin.getConfigManager().getPluginConfig().syncLuckPerms()) return;
        luckPermsSync.addVerifiedGroup(uuid);
    }

    public void removeLuckPermsGroup(UUID uuid) {
        if (!plugin.getConfigManager().getPluginConfig().syncLuckPerms()) return;
        luckPermsSync.removeVerifiedGroup(uuid);
    }

    /**
     * Only adds groups: it needs both autoRoleOnJoin and, through addLuckPermsGroup,
     * syncLuckPerms, and nothing here removes groups or touches Discord roles.
     */
    public void syncAllOnJoin(UUID uuid) {
        if (plugin.getConfigManager().getPluginConfig().autoRoleOnJoin()) {
            addLuckPermsGroup(uuid);
        }
    }
}
