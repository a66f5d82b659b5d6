/*
 * Supplies message templates from a YAML configuration, falling back to defaults for missing keys.
 */
package net.calridex.simpleverify.config.cfg;

import org.bukkit.configuration.file.YamlConfiguration;

public class MessagesConfig {

    private final YamlConfiguration config;

    public MessagesConfig(YamlConfiguration config) {
        this.config = config;
    }

    public String prefix() {
        return config.getString("prefix", "<gradient:#7289DA:#5865F2>[SimpleVerify]</gradient>");
    }

    /**
     * A missing path returns visible text naming it, e.g. raw("a.b") gives a red "Message not
     * found: a.b".
     */
    public String raw(String path) {
        return config.getString(path, "<red>Message not found: " + path + "</red>");
    }
}
