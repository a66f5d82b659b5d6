/*
 * Builds an embed announcing that a Discord user's link was removed, without sending it. It uses
 * the warning colour, the user's tag, the current time formatted by TimeUtil, and the configured
 * footer text and icon.
 */
package net.calridex.simpleverify.discord.embed;

import java.time.Instant;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.User;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.util.TimeUtil;

public final class UnlinkEmbed {

    private UnlinkEmbed() {}

    public static EmbedBuilder create(User user) {
        SimpleVerifyPlugin plugin = SimpleVerifyPlugin.getInstance();
        // Instant.now() is read twice, once for the Date field and once for the embed timestamp,
        // so the two can differ by the time between the calls.
        return new EmbedBuilder()
                .setTitle("Account Unlinked")
                .setColor(plugin.getConfigManager().getDiscordConfig().embedColorWarning())
                .addField("Discord User", user.getAsTag(), true)
                .addField("Date", TimeUtil.format(Instant.now()), false)
                .setFooter(plugin.getConfigManager().getDiscordConfig().embedFooterText(),
                        plugin.getConfigManager().getDiscordConfig().embedFooterIcon())
                .setTimestamp(Instant.now());
    }
}
