/*
 * Holds one row of the role_sync table: the Discord role id and permission group recorded for a
 * player, and when they were synced. Every field is fixed at construction except active, which
 * setActive changes only in this object; nothing here writes that change back to the database.
 */
package net.calridex.simpleverify.database.model;

import java.util.UUID;

public class RoleSyncEntry {

    private final int id;
    private final UUID uuid;
    private final String discordRoleId;
    private final String luckPermsGroup;
    private final long syncedAt;
    private boolean active;

    public RoleSyncEntry(int id, UUID uuid, String discordRoleId, String luckPermsGroup, long syncedAt, boolean active) {
        this.id = id;
        this.uuid = uuid;
        this.discordRoleId = discordRoleId;
        this.luckPermsGroup = luckPermsGroup;
        this.syncedAt = syncedAt;
        this.active = active;
    }

    public int getId() { return id; }
    public UUID getUuid() { return uuid; }
    public String getDiscordRoleId() { return discordRoleId; }
    public String getLuckPermsGroup() { return luckPermsGroup; }
    public long getSyncedAt() { return syncedAt; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
