/*
 * Parses one schedule line of the form "[scope] day HH:mm duration [reason]" and finds its next
 * start in a given time zone. parse checks the token count, the day name and the hour and minute
 * ranges, throwing IllegalArgumentException on bad input. Duration parsing is left to TimeParser.
 */
package com.dorlevan.smaintenance.core.schedule;

import com.dorlevan.smaintenance.core.time.TimeParser;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class RecurringSchedule {

    public final String scope;
    public final int dayOfWeek;
    public final int hour;
    public final int minute;
    public final long durationMillis;
    public final String reason;

    private RecurringSchedule(String scope, int dayOfWeek, int hour, int minute, long durationMillis, String reason) {
        this.scope = scope;
        this.dayOfWeek = dayOfWeek;
        this.hour = hour;
        this.minute = minute;
        this.durationMillis = durationMillis;
        this.reason = reason;
    }

    /**
     * Example: "lobby mon 03:00 1h Weekly restart" with withScope gives scope lobby, Monday, 3:00,
     * the parsed duration and reason "Weekly restart". Without withScope the default scope is kept
     * unchanged, not lowercased. Reason tokens are joined with single spaces, and a line with no
     * reason gives an empty string.
     */
    public static RecurringSchedule parse(String line, String defaultScope, boolean withScope) {
        // Trimming first stops leading whitespace from producing an empty first token.
        final String[] t = line.trim().split("\\s+");
        int i = 0;
        String scope = defaultScope;
        if (withScope) {
            if (t.length < 4) throw new IllegalArgumentException("expected: <scope> <day> HH:mm <duration> [reason]");
            scope = t[i++].toLowerCase(Locale.ROOT);
        } else {
            if (t.length < 3) throw new IllegalArgumentException("expected: <day> HH:mm <duration> [reason]");
        }
        final int day = day(t[i++]);
        final String[] hm = t[i++].split(":");
        if (hm.length != 2) throw new IllegalArgumentException("bad time: " + line);
        final int hour;
        final int minute;
        try {
            hour = Integer.parseInt(hm[0]);
            minute = Integer.parseInt(hm[1]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad time: " + line);
        }
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) throw new IllegalArgumentException("bad time: " + line);
        final long duration = TimeParser.parseMillis(t[i++]);
        final StringBuilder reason = new StringBuilder();
        while (i < t.length) {
            if (reason.length() > 0) reason.append(' ');
            reason.append(t[i++]);
        }
        return new RecurringSchedule(scope, day, hour, minute, duration, reason.toString());
    }

    // 0 means every day, otherwise a Calendar day-of-week value
    private static int day(String s) {
        final String d = s.toLowerCase(Locale.ROOT);
        if (d.equals("daily")) return 0;
        if (d.equals("mon")) return Calendar.MONDAY;
        if (d.equals("tue")) return Calendar.TUESDAY;
        if (d.equals("wed")) return Calendar.WEDNESDAY;
        if (d.equals("thu")) return Calendar.THURSDAY;
        if (d.equals("fri")) return Calendar.FRIDAY;
        if (d.equals("sat")) return Calendar.SATURDAY;
        if (d.equals("sun")) return Calendar.SUNDAY;
        throw new IllegalArgumentException("bad day: " + s);
    }

    /**
     * Tries today and then later days. For each, it sets the wall-clock time in tz and returns the
     * first candidate on a matching day that is strictly after now, so a start equal to now moves
     * to the next occurrence. Offsets 0 to 8 give nine candidates, which span more than a week.
     * Example: now Monday 04:00 with "mon 03:00": offset 0 is already past, so the result is the
     * Monday seven days later at 03:00.
     */
    public long nextStart(long nowMillis, TimeZone tz) {
        for (int offset = 0; offset <= 8; offset++) {
            final Calendar c = Calendar.getInstance(tz);
            c.setTimeInMillis(nowMillis);
            // The day is added before the time is set, so the date moves in calendar days of tz
            // and the fields below set that day's time.
            c.add(Calendar.DATE, offset);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            final boolean dayOk = dayOfWeek == 0 || c.get(Calendar.DAY_OF_WEEK) == dayOfWeek;
            if (dayOk && c.getTimeInMillis() > nowMillis) return c.getTimeInMillis();
        }
        throw new IllegalStateException("no next start");
    }
}
