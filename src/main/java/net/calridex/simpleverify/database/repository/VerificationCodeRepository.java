/*
 * Stores pending verification codes in verification_codes and looks them up by code text or by
 * player UUID. save uses SQLite's INSERT OR REPLACE, so a new row that clashes with an existing
 * one on a unique or primary key replaces it instead of failing. updateAttempts rewrites the
 * attempt counter. Rows are removed by UUID, by code, or in bulk once expired. deleteExpired
 * compares expiry against whole epoch seconds, so expires_at must be stored in seconds for that
 * cleanup to match the intended rows.
 */
package net.calridex.simpleverify.database.repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.calridex.simpleverify.database.DatabaseManager;
import net.calridex.simpleverify.database.model.VerificationCode;

public class VerificationCodeRepository {

    private final DatabaseManager databaseManager;

    public VerificationCodeRepository(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Writes all five columns, including attempts, so re-saving stores the attempt count exactly
     * as the object holds it, whether that is zero or a carried-over value.
     */
    public CompletableFuture<Void> save(VerificationCode verificationCode) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT OR REPLACE INTO verification_codes (uuid, code, created_at, expires_at, attempts) VALUES (?, ?, ?, ?, ?)"
            )) {
                ps.setString(1, verificationCode.getUuid().toString());
                ps.setString(2, verificationCode.getCode());
                ps.setLong(3, verificationCode.getCreatedAt());
                ps.setLong(4, verificationCode.getExpiresAt());
                ps.setInt(5, verificationCode.getAttempts());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Returns only the first matching row. If the same code text is stored for more than one
     * player, the database decides which row comes back.
     */
    public CompletableFuture<Optional<VerificationCode>> findByCode(String code) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM verification_codes WHERE code = ?"
            )) {
                ps.setString(1, code);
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
     * A missing row gives an empty Optional rather than null, so callers test for presence instead
     * of handling an exception.
     */
    public CompletableFuture<Optional<VerificationCode>> findByUuid(UUID uuid) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM verification_codes WHERE uuid = ?"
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
     * Sets the counter to the given value rather than incrementing it in SQL. The caller computes
     * the new count; for example, it reads 2 and passes 3.
     */
    public CompletableFuture<Void> updateAttempts(UUID uuid, int attempts) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE verification_codes SET attempts = ? WHERE uuid = ?"
            )) {
                ps.setInt(1, attempts);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Removes the player's code. If no row matches, nothing changes and the call still completes.
     */
    public CompletableFuture<Void> deleteByUuid(UUID uuid) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "DELETE FROM verification_codes WHERE uuid = ?"
            )) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Deletes by code text, so every row carrying that code is removed, whichever player it
     * belongs to.
     */
    public CompletableFuture<Void> deleteByCode(String code) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "DELETE FROM verification_codes WHERE code = ?"
            )) {
                ps.setString(1, code);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Removes rows whose expiry is at or before the current epoch second. For example,
     * currentTimeMillis 5,000,999 becomes 5,000, so a row with expires_at 5000 is deleted and one
     * with 5001 is kept.
     */
    public CompletableFuture<Void> deleteExpired() {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "DELETE FROM verification_codes WHERE expires_at <= ?"
            )) {
                ps.setLong(1, System.currentTimeMillis() / 1000);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Builds the model from the current row. Unlike the other repositories, no id column is read.
     */
    private VerificationCode map(ResultSet rs) throws SQLException {
        return new VerificationCode(
                UUID.fromString(rs.getString("uuid")),
                rs.getString("code"),
                rs.getLong("created_at"),
                rs.getLong("expires_at"),
                rs.getInt("attempts")
        );
    }
}
