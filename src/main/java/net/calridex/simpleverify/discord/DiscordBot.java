/*
 * Connects the plugin to Discord. start() reads the token from config and builds a JDA client that
 * has the three slash-command listeners. It waits until the client is ready, then creates the
 * webhook logger and registers /verify, /unlink and /profile in the configured guild. The enabled
 * flag records whether that whole sequence completed, and shutdown() closes whatever client was
 * built.
 */
package net.calridex.simpleverify.discord;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.MemberCachePolicy;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.discord.command.ProfileCommand;
import net.calridex.simpleverify.discord.command.UnlinkCommand;
import net.calridex.simpleverify.discord.command.VerifyCommand;

public class DiscordBot {

    private final SimpleVerifyPlugin plugin;
    private JDA jda;
    private WebhookLogger webhookLogger;
    private boolean enabled;

    public DiscordBot(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        String token = plugin.getConfigManager().getDiscordConfig().token();

        // With an empty token nothing is built, so getJDA() and getWebhookLogger() both return
        // null afterwards.
        if (token.isEmpty()) {
            plugin.getLogger().warning("Discord token not configured. Bot disabled.");
            this.enabled = false;
            return;
        }

        try {
            // createLight turns off most caches, but GUILD_MEMBERS together with
            // MemberCachePolicy.ALL keeps guild members cached. Every listener receives every
            // slash-command event and filters by name itself.
            this.jda = JDABuilder.createLight(token)
                    .setActivity(Activity.playing(plugin.getConfigManager().getDiscordConfig().status()))
                    .enableIntents(GatewayIntent.GUILD_MEMBERS, GatewayIntent.MESSAGE_CONTENT)
                    .setMemberCachePolicy(MemberCachePolicy.ALL)
                    .addEventListeners(new VerifyCommand(plugin, this))
                    .addEventListeners(new UnlinkCommand(plugin, this))
                    .addEventListeners(new ProfileCommand(plugin, this))
                    .build();
            // Blocks the calling thread until gateway login finishes. It can throw
            // InterruptedException, which the catch below turns into a disabled bot.
            jda.awaitReady();

            // Created only once the client is ready, so any failure above leaves it null.
            this.webhookLogger = new WebhookLogger(plugin);

            // A guild id of 0 means no guild is configured, and then no commands are registered.
            // Upsert creates a command or updates one of the same name, so restarting does not
            // duplicate them.
            long guildId = plugin.getConfigManager().getDiscordConfig().guildId();
            if (guildId != 0 && jda.getGuildById(guildId) != null) {
                jda.getGuildById(guildId).upsertCommand("verify", "Verify your Minecraft account")
                        .addOption(OptionType.STRING, "code", "Your verification code", true)
                        .queue();
                jda.getGuildById(guildId).upsertCommand("unlink", "Unlink your Minecraft account").queue();
                jda.getGuildById(guildId).upsertCommand("profile", "View your verification profile").queue();
            }

            // Reached only if nothing above threw. The queued upserts run asynchronously, so their
            // later failures don't change this flag.
            this.enabled = true;
            plugin.getLogger().info("Discord bot connected.");

        } catch (Exception e) {
            // An invalid token or an interrupted wait ends up here. jda may already be non-null at
            // this point, and shutdown() still closes it.
            plugin.getLogger().severe("Failed to start Discord bot: " + e.getMessage());
            this.enabled = false;
        }
    }

    public void shutdown() {
        // jda is null when the token was empty or build() threw. It is set before awaitReady(), so
        // a client that never became ready is closed here too.
        if (jda != null) {
            jda.shutdown();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public JDA getJDA() {
        return jda;
    }

    public WebhookLogger getWebhookLogger() {
        return webhookLogger;
    }
}
