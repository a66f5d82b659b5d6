/*
 * Holds one row of the verified_accounts table, linking a player UUID and username to a Discord id
 * with the time of verification. Only active can change after construction, via setActive, and
 * that change stays in this object unless other code persists it.
 */
package net.calridex.simpleverify.database.model;

import java.util.UUID;

public class VerifiedAccount {

    private final UUID uuid;
    private final String username;
    private final String discordId;
    private final long verifiedAt;
    private boolean active;

    public VerifiedAccount(UUID uuid, String username, String discordId, long verifiedAt, boolean active) {
        this.uuid = uuid;
        this.username = username;
        this.discordId = discordId;
        this.verifiedAt = verifiedAt;
        this.active = active;
    }

    public UUID getUuid() { return uuid; }
    public String getUsername() { return username; }
    public String getDiscordId() { return discordId; }
    public long getVerifiedAt() { return verifiedAt; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
