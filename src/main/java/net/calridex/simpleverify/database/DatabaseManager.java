/*
 * Owns the connection pool, creates the schema and hands out repositories plus async helpers that
 * run SQL on pooled connections. initialize must run first: it chooses MySQL or SQLite from the
 * storage type, initializes the pool with DatabaseConfig, creates the four tables, and only then
 * builds the repositories, each given this manager so they reach connections through it. shutdown
 * closes the pool if one was created.
 */
package net.calridex.simpleverify.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.config.cfg.DatabaseConfig;
import net.calridex.simpleverify.database.connection.HikariConnectionPool;
import net.calridex.simpleverify.database.connection.MySQLConnectionPool;
import net.calridex.simpleverify.database.connection.SQLiteConnectionPool;
import net.calridex.simpleverify.database.repository.LogRepository;
import net.calridex.simpleverify.database.repository.RoleSyncRepository;
import net.calridex.simpleverify.database.repository.VerificationCodeRepository;
import net.calridex.simpleverify.database.repository.VerificationRepository;

public class DatabaseManager {

    private final SimpleVerifyPlugin plugin;
    private HikariConnectionPool connectionPool;

    /**
     * Built at the end of initialize, so the getters return null until it has run.
     */
    private VerificationRepository verificationRepository;
    private VerificationCodeRepository verificationCodeRepository;
    private LogRepository logRepository;
    private RoleSyncRepository roleSyncRepository;

    public DatabaseManager(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        DatabaseConfig config = plugin.getConfigManager().getDatabaseConfig();
        // Uppercased so that mysql or Sqlite in the config select the same pool as MYSQL or
        // SQLITE.
        String type = config.storageType().toUpperCase();

        switch (type) {
            case "MYSQL":
                connectionPool = new MySQLConnectionPool();
                break;
            case "SQLITE":
                connectionPool = new SQLiteConnectionPool(plugin);
                break;
            // Any other value is logged and treated as SQLITE so startup still proceeds.
            default:
                plugin.getLogger().warning("Unknown storage type: " + type + ". Falling back to SQLITE.");
                connectionPool = new SQLiteConnectionPool(plugin);
                break;
        }

        connectionPool.initialize(config);
        createTables();

        verificationRepository = new VerificationRepository(this);
        verificationCodeRepository = new VerificationCodeRepository(this);
        logRepository = new LogRepository(this);
        roleSyncRepository = new RoleSyncRepository(this);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on each start leaves existing tables and
     * data untouched. All four share one statement; if one fails the rest are skipped and the
     * error is only logged, and initialize still builds the repositories.
     */
    private void createTables() {
        try (Connection connection = connectionPool.getConnection();
             Statement statement = connection.createStatement()) {

            // uuid as primary key allows one row per player, and the UNIQUE discord_id lets a
            // Discord account link to only one player.
            statement.execute("""
                    CREATE TABLE IF NOT EXISTS verified_accounts (
                        uuid VARCHAR(36) PRIMARY KEY,
                        username VARCHAR(16) NOT NULL,
                        discord_id VARCHAR(20) NOT NULL UNIQUE,
                        verified_at BIGINT NOT NULL,
                        active BOOLEAN NOT NULL DEFAULT 1
                    )
                """);

            // The composite key (uuid, code) lets one player hold several codes at once, as long
            // as the codes differ.
            statement.execute("""
                    CREATE TABLE IF NOT EXISTS verification_codes (
                        uuid VARCHAR(36) NOT NULL,
                        code VARCHAR(16) NOT NULL,
                        created_at BIGINT NOT NULL,
                        expires_at BIGINT NOT NULL,
                        attempts INT NOT NULL DEFAULT 0,
                        PRIMARY KEY (uuid, code)
                    )
                """);

            statement.execute("""
                    CREATE TABLE IF NOT EXISTS verification_logs (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        uuid VARCHAR(36) NOT NULL,
                        discord_id VARCHAR(20),
                        action VARCHAR(50) NOT NULL,
                        timestamp BIGINT NOT NULL,
                        details TEXT
                    )
                """);

            statement.execute("""
                    CREATE TABLE IF NOT EXISTS role_sync (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        uuid VARCHAR(36) NOT NULL,
                        discord_role_id VARCHAR(20),
                        luck_perms_group VARCHAR(50),
                        synced_at BIGINT NOT NULL,
                        active BOOLEAN NOT NULL DEFAULT 1
                    )
                """);

        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to create database tables: " + e.getMessage());
        }
    }

    /**
     * Runs the consumer on CompletableFuture's default async executor with a connection that is
     * closed when it returns. An SQLException is logged and swallowed, so the future still
     * completes normally and callers cannot detect the failure from it.
     */
    public CompletableFuture<Void> executeAsync(ConnectionConsumer consumer) {
        return CompletableFuture.runAsync(() -> {
            try (Connection connection = connectionPool.getConnection()) {
                consumer.accept(connection);
            } catch (SQLException e) {
                plugin.getLogger().severe("Database error: " + e.getMessage());
            }
        });
    }

    /**
     * Returns the function's result; on SQLException it logs and rethrows wrapped in a
     * RuntimeException, so the future completes exceptionally and dependents see the error.
     */
    public <T> CompletableFuture<T> executeAsync(ConnectionFunction<T> function) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connectionPool.getConnection()) {
                return function.apply(connection);
            } catch (SQLException e) {
                plugin.getLogger().severe("Database error: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Hands the connection to the caller, who must close it; unlike executeAsync this runs on the
     * calling thread.
     */
    public Connection getConnection() throws SQLException {
        return connectionPool.getConnection();
    }

    /**
     * The null check covers a shutdown before initialize has created a pool.
     */
    public void shutdown() {
        if (connectionPool != null) {
            connectionPool.close();
        }
    }

    public VerificationRepository getVerificationRepository() { return verificationRepository; }
    public VerificationCodeRepository getVerificationCodeRepository() { return verificationCodeRepository; }
    public LogRepository getLogRepository() { return logRepository; }
    public RoleSyncRepository getRoleSyncRepository() { return roleSyncRepository; }

    @FunctionalInterface
    public interface ConnectionConsumer {
        void accept(Connection connection) throws SQLException;
    }

    @FunctionalInterface
    public interface ConnectionFunction<T> {
        T apply(Connection connection) throws SQLException;
    }
}
