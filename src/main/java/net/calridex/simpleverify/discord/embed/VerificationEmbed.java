/*
 * Sends audit messages for verification events. Each method builds an embed from the configured
 * colours and footer and posts it to the log channel when that channel resolves. It also forwards
 * an entry to the webhook logger when webhooks are enabled. sendError additionally sends the embed
 * to the user by direct message. The bot's JDA client and webhook logger are used directly, so
 * these methods depend on DiscordBot.start() having set them.
 */
package net.calridex.simpleverify.discord.embed;

import java.time.Instant;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.User;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.discord.DiscordBot;
import net.calridex.simpleverify.util.TimeUtil;

public final class VerificationEmbed {

    private VerificationEmbed() {}

    public static void sendSuccess(User user, String username, DiscordBot bot) {
        SimpleVerifyPlugin plugin = SimpleVerifyPlugin.getInstance();

        EmbedBuilder embed = new EmbedBuilder();
        embed.setTitle("Verification Successful");
        embed.setColor(plugin.getConfigManager().getDiscordConfig().embedColorSuccess());
        embed.addField("Player", username, true);
        embed.addField("Discord User", user.getAsTag(), true);
        embed.addField("Date", TimeUtil.format(Instant.now()), false);
        embed.setFooter(plugin.getConfigManager().getDiscordConfig().embedFooterText(),
                plugin.getConfigManager().getDiscordConfig().embedFooterIcon());
        embed.setTimestamp(Instant.now());

        // A log channel id of 0 turns off the channel post. An id the client cannot resolve
        // (getTextChannelById returns null) is skipped without a message.
        long channelId = plugin.getConfigManager().getDiscordConfig().logChannelId();
        if (channelId != 0 && bot.getJDA().getTextChannelById(channelId) != null) {
            bot.getJDA().getTextChannelById(channelId).sendMessageEmbeds(embed.build()).queue();
        }

        if (plugin.getConfigManager().getDiscordConfig().webhookEnabled()) {
            // WebhookLogger.log takes a title, two detail strings and a type key. Here the details
            // carry the Minecraft name and the Discord tag.
            bot.getWebhookLogger().log("Verification Success", username, user.getAsTag(), "VERIFY");
        }
    }

    /**
     * Same flow as sendSuccess but without a Player field, because this method is given only the
     * Discord user.
     */
    public static void sendUnlink(User user, DiscordBot bot) {
        SimpleVerifyPlugin plugin = SimpleVerifyPlugin.getInstance();

        EmbedBuilder embed = new EmbedBuilder();
        embed.setTitle("Account Unlinked");
        embed.setColor(plugin.getConfigManager().getDiscordConfig().embedColorWarning());
        embed.addField("Discord User", user.getAsTag(), true);
        embed.addField("Date", TimeUtil.format(Instant.now()), false);
        embed.setFooter(plugin.getConfigManager().getDiscordConfig().embedFooterText(),
                plugin.getConfigManager().getDiscordConfig().embedFooterIcon());
        embed.setTimestamp(Instant.now());

        long channelId = plugin.getConfigManager().getDiscordConfig().logChannelId();
        if (channelId != 0 && bot.getJDA().getTextChannelById(channelId) != null) {
            bot.getJDA().getTextChannelById(channelId).sendMessageEmbeds(embed.build()).queue();
        }

        if (plugin.getConfigManager().getDiscordConfig().webhookEnabled()) {
            // Only one detail is available here, so the second detail string is empty.
            bot.getWebhookLogger().log("Account Unlinked", user.getAsTag(), "", "UNLINK");
        }
    }

    /**
     * Unlike the other two methods, this one also messages the user directly, and it adds the
     * reason both as a field and as the webhook detail.
     */
    public static void sendError(User user, String reason, DiscordBot bot) {
        SimpleVerifyPlugin plugin = SimpleVerifyPlugin.getInstance();

        EmbedBuilder embed = new EmbedBuilder();
        embed.setTitle("Verification Failed");
        embed.setColor(plugin.getConfigManager().getDiscordConfig().embedColorError());
        embed.addField("Discord User", user.getAsTag(), true);
        embed.addField("Reason", reason, false);
        embed.addField("Date", TimeUtil.format(Instant.now()), false);
        embed.setFooter(plugin.getConfigManager().getDiscordConfig().embedFooterText(),
                plugin.getConfigManager().getDiscordConfig().embedFooterIcon());
        embed.setTimestamp(Instant.now());

        // flatMap makes the send wait until the private channel is open. Because queue() is
        // asynchronous, a DM that cannot be delivered does not stop the log posts below.
        user.openPrivateChannel().flatMap(ch -> ch.sendMessageEmbeds(embed.build())).queue();

        long channelId = plugin.getConfigManager().getDiscordConfig().logChannelId();
        // embed.build() is called again here, making a second embed from the same builder for the
        // log channel.
        if (channelId != 0 && bot.getJDA().getTextChannelById(channelId) != null) {
            bot.getJDA().getTextChannelById(channelId).sendMessageEmbeds(embed.build()).queue();
        }

        if (plugin.getConfigManager().getDiscordConfig().webhookEnabled()) {
            bot.getWebhookLogger().log("Verification Failed", user.getAsTag(), reason, "VERIFY_FAILED");
        }
    }
}
