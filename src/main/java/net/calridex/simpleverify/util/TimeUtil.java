package net.calridex.simpleverify.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Times are stored and compared as epoch seconds. Dates are shown in the server's time zone.
 */
public final class TimeUtil {

    private static final DateTimeFormatter FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private TimeUtil() {}

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String format(Instant instant) {
        return FORMATTER.format(instant);
    }

    public static String formatTimestamp(long epochSeconds) {
        return format(Instant.ofEpochSecond(epochSeconds));
    }
}
