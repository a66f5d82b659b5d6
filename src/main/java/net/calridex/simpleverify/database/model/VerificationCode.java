/*
 * An immutable value holding one issued code, the player it belongs to, its creation and expiry
 * times and its try count. It also offers an expiry check against the current clock.
 */
package net.calridex.simpleverify.database.model;

import java.util.UUID;

import net.calridex.simpleverify.util.TimeUtil;

/**
 * One row of verification_codes. createdAt and expiresAt are epoch seconds.
 */
public class VerificationCode {

    private final UUID uuid;
    private final String code;
    private final long createdAt;
    private final long expiresAt;
    /**
     * No method here changes the count, so a new count needs a new object.
     */
    private final int attempts;

    public VerificationCode(UUID uuid, String code, long createdAt, long expiresAt, int attempts) {
        this.uuid = uuid;
        this.code = code;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.attempts = attempts;
    }

    public UUID getUuid() { return uuid; }
    public String getCode() { return code; }
    public long getCreatedAt() { return createdAt; }
    public long getExpiresAt() { return expiresAt; }
    public int getAttempts() { return attempts; }

    /**
     * Matches VerificationCodeRepository.deleteExpired: a code is expired from expiresAt on.
     */
    public boolean isExpired() {
        // Compares whole seconds. With expiresAt 1000, the code is still valid at 999 and expired
        // at 1000.
        return TimeUtil.now() >= expiresAt;
    }
}
