/*
 * Checks the rules that do not depend on a platform. MaintenanceManager is driven through enable,
 * disable, extend, schedule and warnings against a hand-moved clock. Other tests cover TimeParser
 * and TimeFormatter limits, RecurringSchedule parsing with RecurringRunner arming, FlatConfig
 * reading, and how both JSON stores treat missing and broken files. Manager tests share the now
 * field as their clock and the events list as an ordered record of every listener call, so each
 * one asserts the exact sequence of callbacks.
 */
package com.dorlevan.smaintenance.core;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlevan.smaintenance.core.config.FlatConfig;
import com.dorlevan.smaintenance.core.proxy.ProxyData;
import com.dorlevan.smaintenance.core.proxy.ProxyStateStore;
import com.dorlevan.smaintenance.core.schedule.RecurringRunner;
import com.dorlevan.smaintenance.core.schedule.RecurringSchedule;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.state.StateStore;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.dorlevan.smaintenance.core.time.TimeParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreRulesTest {

    /**
     * The clock for every manager built here; tests move time by adding to it before calling tick.
     */
    long now = 1_000_000L;
    final List<String> events = new ArrayList<>();

    /**
     * Each manager gets a fresh state and a listener that appends one short entry per callback.
     * marks are passed straight through as the warning marks, in seconds, e.g. 60, 30, 10.
     */
    MaintenanceManager manager(long... marks) {
        return new MaintenanceManager(() -> now, new MaintenanceState(), new MaintenanceListener() {
            public void onEnabled(MaintenanceState s) { events.add("on " + s.getReason()); }
            public void onDisabled(MaintenanceState s, boolean auto, String by) { events.add("off " + auto); }
            public void onScheduled(MaintenanceState s) { events.add("scheduled"); }
            public void onScheduleCancelled() { events.add("cancelled"); }
            // left is in milliseconds and integer division drops the remainder, so 9 000 ms left
            // is logged as warn 9.
            public void onWarning(long left) { events.add("warn " + left / 1000); }
            public void onChanged() { }
        }, marks);
    }

    @Test
    void enableDisableExtendAndAutoEnd() {
        MaintenanceManager m = manager();
        assertTrue(m.enable("admin", 0, "r"));
        assertFalse(m.enable("admin", 0, "again"));
        assertFalse(m.extend(60_000), "no end time, nothing to extend");
        assertTrue(m.disable("admin"));
        assertFalse(m.disable("admin"));
        assertTrue(m.enable("admin", 60_000, "timed"));
        assertTrue(m.extend(60_000));
        // 60 000 from enable plus 60 000 from extend, with the clock unchanged, leaves exactly 120
        // 000.
        assertEquals(120_000, m.timeLeft());
        now += 120_000;
        // The clock now sits at the end time, so tick ends maintenance by itself. The listener
        // logs this as off true, unlike the manual disable above, which logged off false.
        m.tick();
        assertFalse(m.isEnabled());
        assertEquals(List.of("on r", "off false", "on timed", "off true"), events);
    }

    @Test
    void scheduleWarnsAtMarksThenStarts() {
        MaintenanceManager m = manager(60, 30, 10);
        // A zero delay is refused, so no scheduled event is recorded for it.
        assertFalse(m.schedule("a", 0, 0, "x"));
        assertTrue(m.schedule("a", 25_000, 5_000, "night"));
        m.tick();               // 25 s left: only the 30 s mark
        now += 5_000; m.tick(); // 20 s: nothing new
        now += 11_000; m.tick(); // 9 s: the 10 s mark
        // 9 000 ms more reaches the start. Maintenance turns on with its 5 000 ms duration counted
        // from now, so timeLeft is 5 000 and startsIn is 0.
        now += 9_000; m.tick(); // due
        assertEquals(List.of("scheduled", "warn 25", "warn 9", "on night"), events);
        assertEquals(5_000, m.timeLeft());
        assertEquals(0, m.startsIn());
        // A new schedule is accepted while maintenance is already on; it can then be cancelled
        // once, and a second cancel finds nothing.
        assertTrue(m.schedule("a", 1_000, 0, "x"));
        assertTrue(m.cancelSchedule());
        assertFalse(m.cancelSchedule());
    }

    @Test
    void timeParserAndFormatter() {
        // 1h30m is 3 600 000 + 1 800 000 = 5 400 000 ms; 3650d is accepted as exactly the upper
        // limit.
        assertEquals(5_400_000L, TimeParser.parseMillis("1h30m"));
        assertEquals(TimeParser.MAX_MILLIS, TimeParser.parseMillis("3650d"));
        // Each input must be refused: empty, a space, a fraction, a sign, zero, one day past the
        // limit, and a count too large for a long.
        for (String bad : new String[] {"", "1h 30m", "1.5h", "-5m", "0s", "3651d", "99999999999999999999d"}) {
            assertThrows(IllegalArgumentException.class, () -> TimeParser.parseMillis(bad), bad);
        }
        // 93 784 s splits into 86 400 (1d) + 7 200 (2h) + 180 (3m) + 4s. 59 001 ms rounds up to 60
        // s, shown as 1m with the zero seconds dropped.
        assertEquals("1d 2h 3m 4s", TimeFormatter.format(93_784_000L));
        assertEquals("1m", TimeFormatter.format(59_001L));
        assertEquals("0s", TimeFormatter.format(-5));
    }

    @Test
    void recurringParsesAndFindsNextStart() {
        // The leading word Lobby becomes the lowercased scope, and the words after the duration
        // form the reason.
        RecurringSchedule s = RecurringSchedule.parse("Lobby sat 03:30 2h full restart", "global", true);
        assertEquals("lobby", s.scope);
        assertEquals("full restart", s.reason);
        assertEquals(7_200_000L, s.durationMillis);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar c = Calendar.getInstance(utc);
        c.clear();
        c.set(2026, Calendar.DECEMBER, 19, 3, 30); // a Saturday
        long sat = c.getTimeInMillis();
        // A start at the given instant itself is not returned. One millisecond before gives that
        // Saturday; the instant itself gives the next one, seven days later.
        assertEquals(sat, s.nextStart(sat - 1, utc));
        assertEquals(sat + 7 * 86_400_000L, s.nextStart(sat, utc));
        // With no scope word in the line, the scope is the second argument.
        RecurringSchedule daily = RecurringSchedule.parse("daily 03:30 1h", "server", false);
        assertEquals("server", daily.scope);
        assertEquals(sat + 86_400_000L, daily.nextStart(sat, utc));
        assertThrows(IllegalArgumentException.class, () -> RecurringSchedule.parse("sat 24:00 1h", "g", false));
        assertThrows(IllegalArgumentException.class, () -> RecurringSchedule.parse("someday 03:00 1h", "g", false));
        assertThrows(IllegalArgumentException.class, () -> RecurringSchedule.parse("sat 03:00", "g", false));

        // The runner schedules once the start is within the lead, and not again while pending.
        MaintenanceManager m = manager();
        // With a 600 000 ms lead, a tick at 700 000 ms before the next daily start arms nothing,
        // and one at 500 000 ms before it schedules the start.
        RecurringRunner r = new RecurringRunner(List.of(daily), utc, 600_000L);
        r.tick(sat + 86_400_000L - 700_000L, scope -> m);
        assertEquals(0, m.startsIn());
        now = sat + 86_400_000L - 500_000L;
        r.tick(now, scope -> m);
        assertEquals(500_000L, m.startsIn());
        r.tick(now, scope -> m);
        assertEquals(List.of("scheduled"), events);
        // A cancelled start stays cancelled; the next day's start is armed in its turn.
        m.cancelSchedule();
        r.tick(now + 1_000L, scope -> m);
        assertEquals(0, m.startsIn());
        // A day later the next daily start is again 500 000 ms ahead, so it is armed despite the
        // earlier cancel.
        now += 86_400_000L;
        r.tick(now, scope -> m);
        assertEquals(500_000L, m.startsIn());
        assertEquals(List.of("scheduled", "cancelled", "scheduled"), events);
    }

    @Test
    void flatConfigReadsTheConfigForm() throws Exception {
        // Exercises escaped double quotes, doubled single quotes, a trailing comment after a
        // number, a block list with a quoted item, and an inline list; bad holds text that is not
        // a number.
        FlatConfig c = FlatConfig.parse("# comment\nname: \"a: \\\"b\\\"\"\nsingle: 'it''s'\nn: 42 # trailing\n"
                + "flag: true\nmarks:\n  - 60\n  - '30'\ninline: [a, b]\nbad: x\n");
        assertEquals("a: \"b\"", c.getString("name", null));
        assertEquals("it's", c.getString("single", null));
        assertEquals(42, c.getInt("n", 0));
        // The default comes back because x does not parse as an int.
        assertEquals(7, c.getInt("bad", 7));
        assertTrue(c.getBoolean("flag", false));
        assertTrue(c.getBoolean("missing", true));
        assertEquals(List.of("60", "30"), c.getList("marks"));
        assertEquals(List.of("a", "b"), c.getList("inline"));
        assertEquals(List.of(), c.getList("none"));
        // The second config's n overrides the first one's 42.
        c.putAll(FlatConfig.parse("n: 1"));
        assertEquals(1, c.getInt("n", 0));
        // A null stream reads as an empty config rather than failing.
        assertTrue(FlatConfig.read(null).strings().isEmpty());
    }

    @Test
    void storesSurviveMissingAndBrokenFiles(@TempDir Path dir) throws Exception {
        // The sub folder does not exist yet, so the first load sees a missing file and save has to
        // create the folder.
        Path file = dir.resolve("sub/data.json");
        ProxyStateStore proxy = new ProxyStateStore(file);
        assertTrue(proxy.load().states.isEmpty());
        ProxyData d = new ProxyData();
        d.states.put("lobby", new MaintenanceState());
        d.states.get("lobby").setReason("saved");
        proxy.save(d);
        assertEquals("saved", proxy.load().states.get("lobby").getReason());
        // A broken file is not read as empty data, which the next save would write over it.
        Files.writeString(file, "{ broken");
        assertThrows(IllegalStateException.class, proxy::load);
        // A null states field still loads as a non-null map.
        Files.writeString(file, "{\"states\": null}");
        assertNotNull(proxy.load().states);

        StateStore server = new StateStore(file);
        Files.writeString(file, "{ broken");
        assertThrows(IllegalStateException.class, server::load);
        // A file holding JSON null loads as default data with maintenance off; null state and
        // whitelist fields come back non-null.
        Files.writeString(file, "null");
        assertFalse(server.load().state.isEnabled());
        Files.writeString(file, "{\"state\": null, \"whitelist\": null}");
        assertNotNull(server.load().whitelist);
    }
}
