/*
 * Turns one action into a Discord embed with Player, Details and Action fields, wraps it in a
 * webhook JSON body and posts it with the JDK HTTP client. The Discord config is read again on
 * every call, so after a reload the next log uses the new URL and colours without needing a new
 * logger.
 */
package net.calridex.simpleverify.discord;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.config.cfg.DiscordConfig;

/**
 * Posts one embed per logged action to the configured Discord webhook. Does nothing while the
 * webhook is disabled or its URL is empty. The post runs off the calling thread, and a failure is
 * only logged.
 */
public class WebhookLogger {

    /**
     * One client is shared by every logger instance. HttpClient is thread-safe and keeps its own
     * connections.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final SimpleVerifyPlugin plugin;

    public WebhookLogger(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    public void log(String title, String player, String details, String action) {
        DiscordConfig config = plugin.getConfigManager().getDiscordConfig();
        // The URL must not be null here; an empty string counts as unset.
        if (!config.webhookEnabled() || config.webhookUrl().isEmpty()) return;

        EmbedBuilder embed = new EmbedBuilder()
                .setTitle(title)
                .setColor(config.embedColorInfo())
                .addField("Player", player, true)
                .addField("Details", details, true)
                .addField("Action", action, false)
                .setFooter(config.embedFooterText())
                .setTimestamp(Instant.now());
        // Discord's webhook endpoint takes an embeds array, and this sends one element, giving
        // {"embeds":[{"title":...}]}.
        DataObject body = DataObject.empty().put("embeds", DataArray.empty().add(embed.build().toData()));

        HttpRequest request = HttpRequest.newBuilder(URI.create(config.webhookUrl()))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toJson()))
                .build();
        // Nothing waits on this future, so log returns before the request is sent and no error
        // ever reaches the caller.
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
            if (error != null) {
                plugin.getLogger().warning("Failed to send webhook log: " + error.getMessage());
            } else if (response.statusCode() >= 300) {
                plugin.getLogger().warning("Failed to send webhook log: HTTP " + response.statusCode());
            }
        });
    }
}
