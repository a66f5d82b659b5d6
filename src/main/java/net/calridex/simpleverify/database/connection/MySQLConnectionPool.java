/*
 * Points a Hikari pool at a MySQL server, taking the host, port, database name and login from the
 * database config.
 */
package net.calridex.simpleverify.database.connection;

import com.zaxxer.hikari.HikariConfig;

import net.calridex.simpleverify.config.cfg.DatabaseConfig;

public class MySQLConnectionPool extends HikariConnectionPool {

    @Override
    protected void configure(HikariConfig hikari, DatabaseConfig config) {
        hikari.setJdbcUrl("jdbc:mysql://" + config.mysqlHost() + ":" + config.mysqlPort() + "/" + config.mysqlDatabase());
        hikari.setUsername(config.mysqlUsername());
        hikari.setPassword(config.mysqlPassword());
    }
}
