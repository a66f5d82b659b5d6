/*
 * Exposes Discord bot settings from a YAML configuration as typed getters, reading the held
 * YamlConfiguration on every call and returning a fixed default when a key is missing.
 */
package net.calridex.simpleverify.config.cfg;

import org.bukkit.configuration.file.YamlConfiguration;

public class DiscordConfig {

    private final YamlConfiguration config;

    public DiscordConfig(YamlConfiguration config) {
        this.config = config;
    }

    public String token() { return config.getString("token", ""); }
    /**
     * The three ids are read as longs and default to 0 when unset, while the token and webhook URL
     * default to empty strings.
     */
    public long guildId() { return config.getLong("guild-id", 0L); }
    public long logChannelId() { return config.getLong("log-channel-id", 0L); }
    public long verifyChannelId() { return config.getLong("verify-channel-id", 0L); }
    public String status() { return config.getString("status", "Verification System"); }

    public boolean webhookEnabled() { return config.getBoolean("webhook.enabled", false); }
    public String webhookUrl() { return config.getString("webhook.url", ""); }

    /**
     * Colours are read as plain integers; a value that is not a number falls back to the default
     * shown.
     */
    public int embedColorSuccess() { return config.getInt("embeds.color.success", 3066993); }
    public int embedColorError() { return config.getInt("embeds.color.error", 15158332); }
    public int embedColorWarning() { return config.getInt("embeds.color.warning", 15105570); }
    public int embedColorInfo() { return config.getInt("embeds.color.info", 3447003); }

    public String embedFooterText() { return config.getString("embeds.footer.text", "SimpleVerify Premium"); }
    public String embedFooterIcon() { return config.getString("embeds.footer.icon", ""); }
}
