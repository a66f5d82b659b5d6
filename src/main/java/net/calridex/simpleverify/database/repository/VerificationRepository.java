/*
 * Reads and writes player accounts linked to Discord ids in verified_accounts, with each method
 * passing a JDBC callback to DatabaseManager.executeAsync and returning its future. save upserts
 * the whole account with INSERT OR REPLACE. updateUsername and setActive change one column of an
 * existing row and do nothing when the UUID has no row. Lookups by UUID or Discord id build
 * objects through map. The three count methods supply summary figures: active accounts, all
 * accounts, and accounts verified in the last 24 hours.
 */
package net.calridex.simpleverify.database.repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.calridex.simpleverify.database.DatabaseManager;
import net.calridex.simpleverify.database.model.VerifiedAccount;

public class VerificationRepository {

    private final DatabaseManager databaseManager;

    public VerificationRepository(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * INSERT OR REPLACE writes the full row. When the new row clashes with an existing one on a
     * unique or primary key, the previous username, Discord id, verified time and active flag are
     * all overwritten.
     */
    public CompletableFuture<Void> save(VerifiedAccount account) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT OR REPLACE INTO verified_accounts (uuid, username, discord_id, verified_at, active) VALUES (?, ?, ?, ?, ?)"
            )) {
                ps.setString(1, account.getUuid().toString());
                ps.setString(2, account.getUsername());
                ps.setString(3, account.getDiscordId());
                ps.setLong(4, account.getVerifiedAt());
                ps.setBoolean(5, account.isActive());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Returns the account whether it is active or not, so callers must check isActive themselves.
     */
    public CompletableFuture<Optional<VerifiedAccount>> findByUuid(UUID uuid) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM verified_accounts WHERE uuid = ?"
            )) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return Optional.of(map(rs));
                    }
                    return Optional.empty();
                }
            }
        });
    }

    /**
     * As in findByUuid, no active filter is applied. If a Discord id appears on several rows, only
     * the first row returned is mapped.
     */
    public CompletableFuture<Optional<VerifiedAccount>> findByDiscordId(String discordId) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM verified_accounts WHERE discord_id = ?"
            )) {
                ps.setString(1, discordId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return Optional.of(map(rs));
                    }
                    return Optional.empty();
                }
            }
        });
    }

    /**
     * Changes only the username of an existing row. An unknown UUID changes nothing and creates no
     * row.
     */
    public CompletableFuture<Void> updateUsername(UUID uuid, String username) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE verified_accounts SET username = ? WHERE uuid = ?"
            )) {
                ps.setString(1, username);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Toggles the flag without removing the row, so countActive drops the account while countTotal
     * and findByUuid still see it.
     */
    public CompletableFuture<Void> setActive(UUID uuid, boolean active) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE verified_accounts SET active = ? WHERE uuid = ?"
            )) {
                ps.setBoolean(1, active);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Removes the row outright, unlike setActive(uuid, false), so countTotal and both lookups stop
     * seeing the account.
     */
    public CompletableFuture<Void> delete(UUID uuid) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "DELETE FROM verified_accounts WHERE uuid = ?"
            )) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Counts only rows whose active column holds 1, and yields 0 if no row comes back.
     */
    public CompletableFuture<Integer> countActive() {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT COUNT(*) FROM verified_accounts WHERE active = 1"
            );
                 ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        });
    }

    public CompletableFuture<Integer> countTotal() {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT COUNT(*) FROM verified_accounts"
            );
                 ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        });
    }

    /**
     * Counts a rolling window of the last 86400 seconds, not the calendar day. With
     * currentTimeMillis 200,000,500 the bound is 200,000 - 86,400 = 113,600, so rows with
     * verified_at of 113,600 or later are counted. verified_at must therefore hold epoch seconds.
     */
    public CompletableFuture<Integer> countToday() {
        return databaseManager.executeAsync(conn -> {
            long startOfDay = (System.currentTimeMillis() / 1000) - 86400;
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT COUNT(*) FROM verified_accounts WHERE verified_at >= ?"
            )) {
                ps.setLong(1, startOfDay);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getInt(1) : 0;
                }
            }
        });
    }

    /**
     * Maps the current row. A stored uuid that UUID.fromString cannot parse makes it throw
     * IllegalArgumentException.
     */
    private VerifiedAccount map(ResultSet rs) throws SQLException {
        return new VerifiedAccount(
                UUID.fromString(rs.getString("uuid")),
                rs.getString("username"),
                rs.getString("discord_id"),
                rs.getLong("verified_at"),
                rs.getBoolean("active")
        );
    }
}
