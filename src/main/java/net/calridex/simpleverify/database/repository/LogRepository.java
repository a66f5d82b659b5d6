/*
 * Stores and reads rows of the verification_logs table, with every method handing a JDBC callback
 * to DatabaseManager.executeAsync and returning the future it gives back. save appends rows,
 * findByUuid turns rows into VerificationLog objects through map, and countFailed counts rows
 * across all players. The only state is the shared DatabaseManager, so callers order operations by
 * chaining the returned futures.
 */
package net.calridex.simpleverify.database.repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.calridex.simpleverify.database.DatabaseManager;
import net.calridex.simpleverify.database.model.VerificationLog;

public class LogRepository {

    private final DatabaseManager databaseManager;

    public LogRepository(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Uses a plain INSERT with no conflict clause, so saving the same entry twice stores two rows.
     * The five parameters bind in the column order written in the SQL.
     */
    public CompletableFuture<Void> save(VerificationLog log) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO verification_logs (uuid, discord_id, action, timestamp, details) VALUES (?, ?, ?, ?, ?)"
            )) {
                ps.setString(1, log.getUuid().toString());
                ps.setString(2, log.getDiscordId());
                ps.setString(3, log.getAction());
                ps.setLong(4, log.getTimestamp());
                ps.setString(5, log.getDetails());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Returns at most the 50 newest entries for the player, sorted newest first by timestamp. An
     * unknown UUID gives an empty list, not null.
     */
    public CompletableFuture<List<VerificationLog>> findByUuid(UUID uuid) {
        return databaseManager.executeAsync(conn -> {
            List<VerificationLog> logs = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM verification_logs WHERE uuid = ? ORDER BY timestamp DESC LIMIT 50"
            )) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        logs.add(map(rs));
                    }
                }
            }
            return logs;
        });
    }

    /**
     * Counts failed attempts over the whole table by matching the action text exactly. The ternary
     * yields 0 if no row comes back.
     */
    public CompletableFuture<Integer> countFailed() {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT COUNT(*) FROM verification_logs WHERE action = 'VERIFY_FAILED'"
            );
                 ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        });
    }

    /**
     * Reads the current row by column name. A stored uuid that is not a valid UUID string makes
     * UUID.fromString throw IllegalArgumentException.
     */
    private VerificationLog map(ResultSet rs) throws SQLException {
        return new VerificationLog(
                rs.getInt("id"),
                UUID.fromString(rs.getString("uuid")),
                rs.getString("discord_id"),
                rs.getString("action"),
                rs.getLong("timestamp"),
                rs.getString("details")
        );
    }
}
