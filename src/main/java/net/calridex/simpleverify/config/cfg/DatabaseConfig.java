/*
 * Exposes the storage section of a YAML configuration as typed getters, each with a built-in
 * default used when the key is absent. Nothing is cached: every call queries the held
 * YamlConfiguration. DatabaseManager reads these values when it picks and sets up its connection
 * pool.
 */
package net.calridex.simpleverify.config.cfg;

import org.bukkit.configuration.file.YamlConfiguration;

public class DatabaseConfig {

    private final YamlConfiguration config;

    public DatabaseConfig(YamlConfiguration config) {
        this.config = config;
    }

    /**
     * Returned as written; DatabaseManager uppercases it and treats anything other than MYSQL or
     * SQLITE as SQLITE.
     */
    public String storageType() { return config.getString("storage.type", "SQLITE"); }

    public String mysqlHost() { return config.getString("storage.mysql.host", "localhost"); }
    public int mysqlPort() { return config.getInt("storage.mysql.port", 3306); }
    public String mysqlDatabase() { return config.getString("storage.mysql.database", "simpleverify"); }
    public String mysqlUsername() { return config.getString("storage.mysql.username", "root"); }
    public String mysqlPassword() { return config.getString("storage.mysql.password", ""); }

    public String sqliteFile() { return config.getString("storage.sqlite.file", "database.db"); }

    public int poolMaximumSize() { return config.getInt("storage.pool.maximum-pool-size", 10); }
    public int poolMinimumIdle() { return config.getInt("storage.pool.minimum-idle", 5); }
    public int poolConnectionTimeout() { return config.getInt("storage.pool.connection-timeout", 5000); }
    public int poolIdleTimeout() { return config.getInt("storage.pool.idle-timeout", 300000); }
    public int poolMaxLifetime() { return config.getInt("storage.pool.max-lifetime", 600000); }
}
