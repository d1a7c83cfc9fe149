/*
 * Converts text made only of number-unit pairs (s, m, h, d) into milliseconds. It first checks the
 * whole string against FULL, then adds each PART match times its unit with overflow-checked
 * arithmetic; for example "1h30m" gives 3,600,000 + 30 × 60,000 = 5,400,000.
 */
package com.dorlevan.smaintenance.core.time;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses duration strings like 30m, 1h30m, 2d. */
public final class TimeParser {
    private static final Pattern FULL = Pattern.compile("([0-9]+[smhd])+");
    private static final Pattern PART = Pattern.compile("([0-9]+)([smhd])");

    /** Longest accepted duration (10 years); beyond that we reject instead of overflowing. */
    public static final long MAX_MILLIS = 315_360_000_000L;

    private TimeParser() {}

    public static long parseMillis(String input) {
        if (input == null) {
            throw new IllegalArgumentException("time is empty");
        }
        // Trimming and lowercasing let " 2D " parse like "2d".
        String s = input.trim().toLowerCase(Locale.ROOT);
        // An empty string, inner spaces, signs or decimals fail here.
        if (!FULL.matcher(s).matches()) {
            throw new IllegalArgumentException("invalid time: " + input);
        }
        long total = 0;
        Matcher m = PART.matcher(s);
        while (m.find()) {
            try {
                total = Math.addExact(total, Math.multiplyExact(Long.parseLong(m.group(1)),
                        unit(m.group(2).charAt(0))));
            } catch (ArithmeticException | NumberFormatException e) {
                // Digit runs too long for a long fail in parseLong and also land here.
                throw new IllegalArgumentException("time too large: " + input);
            }
        }
        if (total > MAX_MILLIS) {
            throw new IllegalArgumentException("time too large: " + input);
        }
        // Catches all-zero input such as "0m".
        if (total <= 0) {
            throw new IllegalArgumentException("time must be positive: " + input);
        }
        return total;
    }

    private static long unit(char c) {
        switch (c) {
            case 's': return 1000L;
            case 'm': return 60_000L;
            case 'h': return 3_600_000L;
            case 'd': return 86_400_000L;
            // Unreachable, since FULL admits only s, m, h and d.
            default: return 86_400_000L;
        }
    }
}
