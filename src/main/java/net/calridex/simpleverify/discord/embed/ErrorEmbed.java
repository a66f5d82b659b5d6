/*
 * Builds an error embed without sending it. It takes the error colour, footer text and footer icon
 * from the Discord config of the plugin instance and stamps it with the current time, and the
 * caller decides where to send it.
 */
package net.calridex.simpleverify.discord.embed;

import java.time.Instant;

import net.dv8tion.jda.api.EmbedBuilder;
import net.calridex.simpleverify.SimpleVerifyPlugin;

public final class ErrorEmbed {

    private ErrorEmbed() {}

    public static EmbedBuilder create(String title, String description) {
        SimpleVerifyPlugin plugin = SimpleVerifyPlugin.getInstance();
        return new EmbedBuilder()
                .setTitle(title)
                .setDescription(description)
                .setColor(plugin.getConfigManager().getDiscordConfig().embedColorError())
                .setFooter(plugin.getConfigManager().getDiscordConfig().embedFooterText(),
                        plugin.getConfigManager().getDiscordConfig().embedFooterIcon())
                .setTimestamp(Instant.now());
    }
}
