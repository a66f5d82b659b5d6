/*
 * Keeps links between a player UUID, a Discord role id and a LuckPerms group in the role_sync
 * table, running each statement through DatabaseManager.executeAsync. Entries are soft-deleted:
 * deactivateByUuid clears the active flag on every row for a player, and findByUuid then returns
 * only the rows still marked active. save always inserts, so syncing again after deactivation adds
 * new rows beside the inactive ones.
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
import net.calridex.simpleverify.database.model.RoleSyncEntry;

public class RoleSyncRepository {

    private final DatabaseManager databaseManager;

    public RoleSyncRepository(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * A plain INSERT with no conflict clause, so each call adds a row even when the same role and
     * group are already stored for the player.
     */
    public CompletableFuture<Void> save(RoleSyncEntry entry) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO role_sync (uuid, discord_role_id, luck_perms_group, synced_at, active) VALUES (?, ?, ?, ?, ?)"
            )) {
                ps.setString(1, entry.getUuid().toString());
                ps.setString(2, entry.getDiscordRoleId());
                ps.setString(3, entry.getLuckPermsGroup());
                ps.setLong(4, entry.getSyncedAt());
                ps.setBoolean(5, entry.isActive());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Filters on active = 1, so rows flagged by deactivateByUuid stay in the table but are left
     * out. A player with no active rows gets an empty list.
     */
    public CompletableFuture<List<RoleSyncEntry>> findByUuid(UUID uuid) {
        return databaseManager.executeAsync(conn -> {
            List<RoleSyncEntry> entries = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT * FROM role_sync WHERE uuid = ? AND active = 1"
            )) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        entries.add(map(rs));
                    }
                }
            }
            return entries;
        });
    }

    /**
     * Flags every row for the player as inactive in one statement instead of deleting them. The
     * call completes normally even when no row matches.
     */
    public CompletableFuture<Void> deactivateByUuid(UUID uuid) {
        return databaseManager.executeAsync(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE role_sync SET active = 0 WHERE uuid = ?"
            )) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Maps the current row, reading active back with getBoolean to match the setBoolean used in
     * save.
     */
    private RoleSyncEntry map(ResultSet rs) throws SQLException {
        return new RoleSyncEntry(
                rs.getInt("id"),
                UUID.fromString(rs.getString("uuid")),
                rs.getString("discord_role_id"),
                rs.getString("luck_perms_group"),
                rs.getLong("synced_at"),
                rs.getBoolean("active")
        );
    }
}
