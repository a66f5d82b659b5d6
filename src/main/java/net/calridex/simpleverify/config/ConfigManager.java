/*
 * Reads the plug-in's five YAML files from the data folder into typed wrappers and hands them out
 * through getters. Every getter returns null until loadConfigs has run. Each reload builds new
 * wrapper objects, so code that kept an old wrapper still sees the old values.
 */
package net.calridex.simpleverify.config;

import java.io.File;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.config.cfg.DatabaseConfig;
import net.calridex.simpleverify.config.cfg.DiscordConfig;
import net.calridex.simpleverify.config.cfg.GUIConfig;
import net.calridex.simpleverify.config.cfg.MessagesConfig;
import net.calridex.simpleverify.config.cfg.PluginConfig;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the five config files from the data folder. Each file is copied from the jar on first
 * start, so edits on disk are kept and read again by reloadConfigs.
 */
public class ConfigManager {

    private final SimpleVerifyPlugin plugin;
    private PluginConfig pluginConfig;
    private DatabaseConfig databaseConfig;
    private DiscordConfig discordConfig;
    private GUIConfig guiConfig;
    private MessagesConfig messagesConfig;

    public ConfigManager(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadConfigs() {
        pluginConfig = new PluginConfig(load("config.yml"));
        databaseConfig = new DatabaseConfig(load("database.yml"));
        discordConfig = new DiscordConfig(load("discord.yml"));
        guiConfig = new GUIConfig(load("gui.yml"));
        messagesConfig = new MessagesConfig(load("messages.yml"));
    }

    /**
     * This does the same work as a first load: every file is read from disk again and every
     * wrapper is replaced.
     */
    public void reloadConfigs() {
        loadConfigs();
    }

    /**
     * The name is resolved against the data folder. The existence check means saveResource is only
     * asked for files that are missing, so a file on disk is left as it is.
     */
    private YamlConfiguration load(String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
        // loadConfiguration does not throw on an unreadable or malformed file. Bukkit logs the
        // error and returns an empty configuration instead.
        return YamlConfiguration.loadConfiguration(file);
    }

    public PluginConfig getPluginConfig() { return pluginConfig; }
    public DatabaseConfig getDatabaseConfig() { return databaseConfig; }
    public DiscordConfig getDiscordConfig() { return discordConfig; }
    public GUIConfig getGuiConfig() { return guiConfig; }
    public MessagesConfig getMessagesConfig() { return messagesConfig; }
}
