/*
 * Gives a linked Discord member every Discord role set in the plugin's role config, within the
 * configured guild. The string overload returns early without a message when the bot is disabled,
 * the guild id is 0, or the guild or member cannot be found. The UUID overload first loads the
 * verification record and syncs only an active one. Each role grant is queued through JDA; a
 * success is sent to the webhook logger and a failure is logged as a warning.
 */
package net.calridex.simpleverify.sync;

import java.util.UUID;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.calridex.simpleverify.SimpleVerifyPlugin;

public class DiscordRoleSync {
    
    private final SimpleVerifyPlugin plugin;

    public DiscordRoleSync(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    public void syncRoles(String discordId) {
        if (!plugin.getDiscordBot().isEnabled()) return;

        long guildId = plugin.getConfigManager().getDiscordConfig().guildId();
        if (guildId == 0) return;

        Guild guild = plugin.getDiscordBot().getJDA().getGuildById(guildId);
        if (guild == null) return;

        Member member = guild.getMemberById(discordId);
        // No member for this id in the guild means nothing is granted.
        if (member == null) return;

        // The role loop runs as a later task on the server's main thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            plugin.getConfigManager().getPluginConfig().getRoles().forEach((roleName, data) -> {
                String roleId = plugin.getConfigManager().getPluginConfig().getRoleDiscordId(roleName);
                // Roles with no Discord id configured are skipped.
                if (roleId.isEmpty()) return;

                Role role = guild.getRoleById(roleId);
                if (role == null) return;

                // queue sends the request without blocking, and its callbacks run once Discord
                // responds.
                guild.addRoleToMember(member, role).queue(
                    success -> {
                        plugin.getDiscordBot().getWebhookLogger().log(
                            member.getUser().getName(),
                            discordId,
                            "Added role: " + role.getName(),
                            "ROLE_SYNC"
                        );
                    },
                    failure -> {
                        plugin.getLogger().warning("Failed to add role " + role.getName() + 
                            " to " + member.getUser().getName());
                    }
                );
            });
        });
    }

    public void syncRoles(UUID uuid) {
        // The callback runs on whichever thread completes the lookup future.
        plugin.getVerificationManager().getVerification(uuid).thenAccept(opt -> {
            if (opt.isPresent() && opt.get().isActive()) {
                syncRoles(opt.get().getDiscordId());
            }
        });
    }
}
