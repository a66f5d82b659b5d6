/*
 * Handles /unlink by chaining two asynchronous steps. It first finds the caller's active link by
 * Discord id, then unlinks by that account's Minecraft UUID, so the unlink runs only after an
 * active account is found. On success it posts the unlink log, confirms to the user and counts the
 * unlink in statistics.
 */
package net.calridex.simpleverify.discord.command;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.database.model.VerifiedAccount;
import net.calridex.simpleverify.discord.DiscordBot;
import net.calridex.simpleverify.discord.embed.VerificationEmbed;

public class UnlinkCommand extends ListenerAdapter {

    private final SimpleVerifyPlugin plugin;
    private final DiscordBot bot;

    public UnlinkCommand(SimpleVerifyPlugin plugin, DiscordBot bot) {
        this.plugin = plugin;
        this.bot = bot;
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        if (!event.getName().equals("unlink")) return;

        event.deferReply(true).queue();

        String discordId = event.getUser().getId();

        plugin.getVerificationManager().getVerificationByDiscord(discordId).thenAccept(opt -> {
            // An inactive stored link counts as no link, and the unlink is never attempted.
            if (opt.isEmpty() || !opt.get().isActive()) {
                event.getHook().sendMessage("You don't have a linked Minecraft account.").setEphemeral(true).queue();
                return;
            }

            VerifiedAccount account = opt.get();

            // The unlink is keyed by the UUID from the stored record, not by the Discord id.
            plugin.getVerificationManager().unlink(account.getUuid()).thenAccept(result -> {
                switch (result) {
                    case SUCCESS -> {
                        // Posts to the log channel and the webhook when they are configured.
                        VerificationEmbed.sendUnlink(event.getUser(), bot);
                        event.getHook().sendMessage("Your account has been unlinked.").setEphemeral(true).queue();
                        plugin.getStatisticsManager().incrementUnlinks();
                    }
                    // Every result other than SUCCESS gets this same generic message.
                    default -> event.getHook().sendMessage("An error occurred while unlinking.").setEphemeral(true).queue();
                }
            });
        });
    }
}
