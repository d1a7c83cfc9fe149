/*
 * Turns recurring schedules into one-off manager schedules. On each tick it finds every schedule's
 * next start. Once that start is within the lead window, it asks the scope's manager to schedule
 * it, passing the remaining delay. The armed map keeps, across ticks, the last start scheduled for
 * each schedule.
 */
package com.dorlevan.smaintenance.core.schedule;

import com.dorlevan.smaintenance.core.MaintenanceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class RecurringRunner {

    private final List<RecurringSchedule> schedules;
    private final TimeZone tz;
    private final long leadMillis;
    private final Map<RecurringSchedule, Long> armed = new HashMap<>();

    public RecurringRunner(List<RecurringSchedule> schedules, TimeZone tz, long leadMillis) {
        this.schedules = schedules;
        this.tz = tz;
        this.leadMillis = leadMillis;
    }

    public void tick(long now, Managers managers) {
        for (RecurringSchedule s : schedules) {
            final long next = s.nextStart(now, tz);
            // Starts farther away than leadMillis are left for a later tick.
            if (next - now > leadMillis) continue;
            final MaintenanceManager m = managers.get(s.scope);
            // Arms each start once, so a cancelled one stays cancelled, and skips busy scopes.
            // Example: lead 10 min and start in 5 min gives a 300,000 ms delay.
            if (armed.getOrDefault(s, 0L) == next || m.isEnabled() || m.startsIn() != 0) continue;
            m.schedule("recurring", next - now, s.durationMillis, s.reason);
            armed.put(s, next);
        }
    }

    public interface Managers {
        MaintenanceManager get(String scope);
    }
}
