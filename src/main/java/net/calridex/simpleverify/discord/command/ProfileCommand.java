/*
 * Answers /profile with a private embed showing the caller's linked Minecraft name, Discord tag
 * and verification time. The reply is deferred first, the account is looked up asynchronously by
 * Discord id, and the result is sent through the interaction hook when the lookup completes.
 */
package net.calridex.simpleverify.discord.command;

import java.time.Instant;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.database.model.VerifiedAccount;
import net.calridex.simpleverify.discord.DiscordBot;
import net.calridex.simpleverify.util.TimeUtil;

public class ProfileCommand extends ListenerAdapter {

    private final SimpleVerifyPlugin plugin;
    private final DiscordBot bot;

    public ProfileCommand(SimpleVerifyPlugin plugin, DiscordBot bot) {
        this.plugin = plugin;
        this.bot = bot;
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        // Every listener sees every slash command, so each one returns early on names that are not
        // its own.
        if (!event.getName().equals("profile")) return;

        // Acknowledges the interaction inside Discord's three-second window, which the database
        // lookup may outlast. Passing true makes the follow-ups sent through the hook private.
        event.deferReply(true).queue();

        String discordId = event.getUser().getId();

        plugin.getVerificationManager().getVerificationByDiscord(discordId).thenAccept(opt -> {
            // A stored link that is inactive is treated exactly like having no link.
            if (opt.isEmpty() || !opt.get().isActive()) {
                event.getHook().sendMessage("You don't have a linked Minecraft account.").setEphemeral(true).queue();
                return;
            }

            VerifiedAccount account = opt.get();
            User user = event.getUser();

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("Verification Profile");
            embed.setColor(plugin.getConfigManager().getDiscordConfig().embedColorInfo());
            embed.addField("Minecraft Username", account.getUsername(), true);
            embed.addField("Discord User", user.getAsTag(), true);
            embed.addField("Verified Since", TimeUtil.formatTimestamp(account.getVerifiedAt()), false);
            embed.setFooter(plugin.getConfigManager().getDiscordConfig().embedFooterText());
            embed.setTimestamp(Instant.now());

            event.getHook().sendMessageEmbeds(embed.build()).setEphemeral(true).queue();
        });
    }
}
