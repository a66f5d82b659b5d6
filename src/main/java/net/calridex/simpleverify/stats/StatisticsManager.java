/*
 * Keeps in-memory counters for verifications, unlinks, daily verifications and failed attempts.
 * Atomics keep increments from separate threads from being lost. Daily verifications and failed
 * attempts are zeroed together once more than 86400 seconds have passed since lastReset, a check
 * made only by incrementDaily and getDailyVerifications.
 */
package net.calridex.simpleverify.stats;

import java.util.concurrent.atomic.AtomicInteger;

public class StatisticsManager {
    
    private final AtomicInteger totalVerifications = new AtomicInteger(0);
    private final AtomicInteger totalUnlinks = new AtomicInteger(0);
    private final AtomicInteger dailyVerifications = new AtomicInteger(0);
    private final AtomicInteger failedAttempts = new AtomicInteger(0);
    
    /**
     * Epoch seconds; set when the object is created and moved forward only by checkDailyReset.
     */
    private long lastReset = System.currentTimeMillis() / 1000L;

    public void incrementVerifications() {
        totalVerifications.incrementAndGet();
    }

    public void incrementUnlinks() {
        totalUnlinks.incrementAndGet();
    }

    public void incrementDaily() {
        checkDailyReset();
        dailyVerifications.incrementAndGet();
    }

    public void incrementFailed() {
        failedAttempts.incrementAndGet();
    }

    public int getTotalVerifications() {
        return totalVerifications.get();
    }

    public int getTotalUnlinks() {
        return totalUnlinks.get();
    }

    public int getDailyVerifications() {
        checkDailyReset();
        return dailyVerifications.get();
    }

    public int getFailedAttempts() {
        return failedAttempts.get();
    }

    private void checkDailyReset() {
        long now = System.currentTimeMillis() / 1000L;
        // Strictly greater: with lastReset 1000, now 87400 keeps the counts, while 87401 gives
        // 86401 and resets them.
        if (now - lastReset > 86400) {
            dailyVerifications.set(0);
            // Failed attempts are cleared as well, though incrementFailed and getFailedAttempts do
            // not run this check themselves.
            failedAttempts.set(0);
            lastReset = now;
        }
    }

    /**
     * The setters overwrite values without touching lastReset.
     */
    public void setTotalVerifications(int total) {
        totalVerifications.set(total);
    }

    public void setDailyVerifications(int daily) {
        dailyVerifications.set(daily);
    }

    public void setFailedAttempts(int failed) {
        failedAttempts.set(failed);
    }
}
