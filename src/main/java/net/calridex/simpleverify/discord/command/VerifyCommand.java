/*
 * Handles /verify <code>. It defers a private reply, optionally limits the command to one
 * configured channel, then asks the verification manager to claim the code for the caller's
 * Discord id. The status of the asynchronous result decides the reply. On SUCCESS it also updates
 * statistics, posts the log embed and webhook entry, and starts a Discord-to-Minecraft role sync.
 */
package net.calridex.simpleverify.discord.command;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.discord.DiscordBot;
import net.calridex.simpleverify.discord.embed.VerificationEmbed;

public class VerifyCommand extends ListenerAdapter {

    private final SimpleVerifyPlugin plugin;
    private final DiscordBot bot;

    public VerifyCommand(SimpleVerifyPlugin plugin, DiscordBot bot) {
        this.plugin = plugin;
        this.bot = bot;
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        if (!event.getName().equals("verify")) return;

        event.deferReply(true).queue();

        // getOption returns null when the option is absent. code then stays null and the user gets
        // the usage hint below.
        String code = event.getOption("code") != null ? event.getOption("code").getAsString() : null;
        // A value of 0 means no channel restriction. For example, with 123 configured, a command
        // sent from channel 456 is refused before any code lookup.
        long verifyChannel = plugin.getConfigManager().getDiscordConfig().verifyChannelId();

        if (verifyChannel != 0 && event.getChannel().getIdLong() != verifyChannel) {
            event.getHook().sendMessage("Please use this command in the verification channel.").setEphemeral(true).queue();
            return;
        }

        if (code == null) {
            event.getHook().sendMessage("Usage: `/verify <code>`").setEphemeral(true).queue();
            return;
        }

        String discordId = event.getUser().getId();

        // Lookup and claim happen in one call. A SUCCESS result therefore means the code is
        // already bound to this Discord id, and result.uuid() identifies the linked player.
        plugin.getVerificationManager().lookupAndClaimCode(code, discordId).thenAccept(result -> {
            switch (result.status()) {
                case SUCCESS -> {
                    // The linked player's Minecraft name is what appears as "Player" in the log
                    // embed and in the welcome text.
                    String username = plugin.getServer().getOfflinePlayer(result.uuid()).getName();
                    // Each successful claim raises both the total and the daily counter by one.
                    plugin.getStatisticsManager().incrementVerifications();
                    plugin.getStatisticsManager().incrementDaily();

                    VerificationEmbed.sendSuccess(event.getUser(), username, bot);

                    // getMember() is null when the command did not come from a guild, and the
                    // welcome text then leaves out the name.
                    Member member = event.getMember();
                    if (member != null) {
                        event.getHook().sendMessage("Verification successful! Welcome, **" + username + "**.")
                                .setEphemeral(true).queue();
                    } else {
                        event.getHook().sendMessage("Verification successful!").setEphemeral(true).queue();
                    }

                    // Runs after the replies are queued, and is given the Discord id rather than
                    // the UUID.
                    plugin.getRoleSyncManager().syncDiscordToMinecraft(discordId);
                }
                // Failure statuses edit the deferred reply in place instead of sending a follow-up
                // message.
                case INVALID_CODE -> event.getHook().editOriginal("Invalid verification code. Please generate a new code in-game with `/verify`.").queue();
                case EXPIRED_CODE -> event.getHook().editOriginal("This verification code has expired. Please generate a new code in-game with `/verify`.").queue();
                case MAX_ATTEMPTS -> event.getHook().editOriginal("Too many failed attempts. Please generate a new code in-game with `/verify`.").queue();
                case ALREADY_VERIFIED -> event.getHook().editOriginal("This code has already been used.").queue();
                case DISCORD_LINKED -> event.getHook().editOriginal("This Discord account is already linked to another Minecraft account.").queue();
                case ERROR -> event.getHook().editOriginal("An error occurred. Please try again later.").queue();
                // Any status not listed above produces no message.
                default -> {
                }
            }
        });
    }
}
