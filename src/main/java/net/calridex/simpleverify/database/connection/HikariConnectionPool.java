/*
 * Builds one HikariCP data source from DatabaseConfig. The subclass's configure sets the JDBC URL
 * and login, then the shared pool sizes and timeouts are applied. Connections are lent from the
 * resulting pool. initialize must run before getConnection, and close does nothing before
 * initialize.
 */
package net.calridex.simpleverify.database.connection;

import java.sql.Connection;
import java.sql.SQLException;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import net.calridex.simpleverify.config.cfg.DatabaseConfig;

/**
 * Base of the connection pools. Subclasses set the JDBC URL and credentials; the pool settings are
 * the same for every storage type.
 */
public abstract class HikariConnectionPool {

    private HikariDataSource dataSource;

    protected abstract void configure(HikariConfig hikari, DatabaseConfig config);

    public void initialize(DatabaseConfig config) {
        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName("SimpleVerify");
        // configure runs before the shared settings, so its values come first and the later
        // setters overwrite any pool size or timeout a subclass sets.
        configure(hikari, config);
        hikari.setMaximumPoolSize(config.poolMaximumSize());
        hikari.setMinimumIdle(config.poolMinimumIdle());
        hikari.setConnectionTimeout(config.poolConnectionTimeout());
        hikari.setIdleTimeout(config.poolIdleTimeout());
        hikari.setMaxLifetime(config.poolMaxLifetime());
        // Creating the data source starts the pool, so a wrong URL or login can already fail here.
        dataSource = new HikariDataSource(hikari);
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    public void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
