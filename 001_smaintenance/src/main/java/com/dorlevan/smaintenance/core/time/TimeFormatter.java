package com.dorlevan.smaintenance.core.time;

/** Formats durations the way players read them, like 1d 2h 30m or 45s. */
public final class TimeFormatter {

    private TimeFormatter() {}

    /**
     * Rounds up to whole seconds, so a countdown never shows 0s while time is left. Zero units are
     * left out, and zero or less gives "0s".
     */
    public static String format(long millis) {
        long seconds = millis <= 0 ? 0 : (millis + 999) / 1000;
        if (seconds == 0) return "0s";
        long[] sizes = {86_400, 3_600, 60, 1};
        String[] units = {"d", "h", "m", "s"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sizes.length; i++) {
            long n = seconds / sizes[i];
            seconds %= sizes[i];
            if (n == 0) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(n).append(units[i]);
        }
        return sb.toString();
    }
}
