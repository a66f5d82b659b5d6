/*
 * An immutable record of one logged action: the player, the Discord account, the action name, when
 * it happened and free-text details.
 */
package net.calridex.simpleverify.database.model;

import java.util.UUID;

/**
 * One row of verification_logs. timestamp is in epoch seconds; id is 0 until the database assigns
 * one.
 */
public class VerificationLog {

    private final int id;
    private final UUID uuid;
    private final String discordId;
    /**
     * This is free text, and nothing here limits it to a fixed set of actions.
     */
    private final String action;
    private final long timestamp;
    private final String details;

    public VerificationLog(int id, UUID uuid, String discordId, String action, long timestamp, String details) {
        this.id = id;
        this.uuid = uuid;
        this.discordId = discordId;
        this.action = action;
        this.timestamp = timestamp;
        this.details = details;
    }

    public int getId() { return id; }
    public UUID getUuid() { return uuid; }
    public String getDiscordId() { return discordId; }
    public String getAction() { return action; }
    public long getTimestamp() { return timestamp; }
    public String getDetails() { return details; }
}
