/*
 * Points the shared pool at an SQLite file resolved against the plug-in's data folder. No username
 * or password is set.
 */
package net.calridex.simpleverify.database.connection;

import java.io.File;

import com.zaxxer.hikari.HikariConfig;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.config.cfg.DatabaseConfig;

/**
 * The database file lives in the plugin's data folder.
 */
public class SQLiteConnectionPool extends HikariConnectionPool {

    private final SimpleVerifyPlugin plugin;

    public SQLiteConnectionPool(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void configure(HikariConfig hikari, DatabaseConfig config) {
        // The folder may not exist yet on a first start. The SQLite driver creates the database
        // file but not its parent folders.
        plugin.getDataFolder().mkdirs();
        // An absolute path is used, so the URL does not depend on the server's working directory.
        hikari.setJdbcUrl("jdbc:sqlite:" + new File(plugin.getDataFolder(), config.sqliteFile()).getAbsolutePath());
    }
}
