/*
 * Plugin entry point that builds every manager in a fixed order on enable, wires up the two
 * commands and the GUI listener, and releases the Discord bot and the database on disable. Configs
 * are loaded before the database is initialized, and the bot starts only after the verification
 * and role-sync managers exist. Other classes reach the managers through the static instance and
 * the getters. Those return null until onEnable has assigned them.
 */
package net.calridex.simpleverify;

import net.calridex.simpleverify.command.CommandRegistry;
import net.calridex.simpleverify.command.VerifyAdminCommand;
import net.calridex.simpleverify.command.VerifyCommand;
import net.calridex.simpleverify.config.ConfigManager;
import net.calridex.simpleverify.database.DatabaseManager;
import net.calridex.simpleverify.discord.DiscordBot;
import net.calridex.simpleverify.gui.GUIManager;
import net.calridex.simpleverify.placeholder.SimpleVerifyExpansion;
import net.calridex.simpleverify.stats.StatisticsManager;
import net.calridex.simpleverify.sync.RoleSyncManager;
import net.calridex.simpleverify.verification.VerificationManager;

import org.bukkit.plugin.java.JavaPlugin;

public class SimpleVerifyPlugin extends JavaPlugin {
    private static SimpleVerifyPlugin instance;
    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private VerificationManager verificationManager;
    private DiscordBot discordBot;
    private RoleSyncManager roleSyncManager;
    private GUIManager guiManager;
    private StatisticsManager statisticsManager;
    private CommandRegistry commandRegistry;

    @Override
    public void onEnable() {
        // Set first because CommandRegistry.registerAll reads it through getInstance later in this
        // same method.
        instance = this;
        configManager = new ConfigManager(this);
        configManager.loadConfigs();
        databaseManager = new DatabaseManager(this);
        databaseManager.initialize();
        statisticsManager = new StatisticsManager();
        verificationManager = new VerificationManager(this);
        roleSyncManager = new RoleSyncManager(this);
        discordBot = new DiscordBot(this);
        discordBot.start();
        guiManager = new GUIManager(this);
        commandRegistry = new CommandRegistry();
        commandRegistry.register(new VerifyCommand(this));
        commandRegistry.register(new VerifyAdminCommand(this));
        // Both commands must be added before this call, because registerAll binds only the
        // handlers already in the list.
        commandRegistry.registerAll();
        getServer().getPluginManager().registerEvents(guiManager, this);
        // The placeholder expansion is registered only when PlaceholderAPI is loaded, so the
        // plugin still enables without it.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new SimpleVerifyExpansion(this).register();
        }
        getLogger().info("SimpleVerify Premium v" + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable after onEnable stopped partway and left later managers
        // unset; the bot is shut down before the database.
        if (discordBot != null) discordBot.shutdown();
        if (databaseManager != null) databaseManager.shutdown();
        getLogger().info("SimpleVerify Premium disabled.");
    }

    public static SimpleVerifyPlugin getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public VerificationManager getVerificationManager() { return verificationManager; }
    public DiscordBot getDiscordBot() { return discordBot; }
    public RoleSyncManager getRoleSyncManager() { return roleSyncManager; }
    public GUIManager getGuiManager() { return guiManager; }
    public StatisticsManager getStatisticsManager() { return statisticsManager; }
}
