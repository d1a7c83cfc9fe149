/*
 * Tracks maintenance per scope, the global scope or a lowercased server name, on top of one shared
 * ProxyData. For each scope it lazily builds a MaintenanceManager and a Whitelist and caches them.
 * They work on the state objects and maps held inside that data, so snapshot later reads what they
 * changed. Join checks go through closingScope, which tests the global scope before the target
 * server, and hasBypass, which combines permissions, the group check and both whitelists. Manager
 * events are passed to the ProxyListener tagged with their scope. Each enable is also added to the
 * history log.
 */
package com.dorlevan.smaintenance.core.proxy;

import com.dorlevan.smaintenance.core.MaintenanceListener;
import com.dorlevan.smaintenance.core.MaintenanceManager;
import com.dorlevan.smaintenance.core.TimeSource;
import com.dorlevan.smaintenance.core.history.HistoryEntry;
import com.dorlevan.smaintenance.core.history.HistoryLog;
import com.dorlevan.smaintenance.core.luckperms.BypassGroups;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.dorlevan.smaintenance.core.whitelist.Whitelist;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class ProxyMaintenance {

    /**
     * Scope key checked before any server scope by closingScope and globalBlock, so its
     * maintenance closes every server to players without a bypass.
     */
    public static final String GLOBAL = "global";

    private final TimeSource time;
    private final ProxyData data;
    private final ProxyListener listener;
    /**
     * Passed as is to every manager that manager() builds.
     */
    private final long[] warningSeconds;
    private final String defaultReason;

    private final Map<String, MaintenanceManager> managers = new LinkedHashMap<String, MaintenanceManager>();
    private final Map<String, Whitelist> whitelists = new LinkedHashMap<String, Whitelist>();
    private final HistoryLog history;

    /**
     * Set by the setters and read by hasBypass and snapshot without the lock, so volatile lets
     * those reads see the latest value.
     */
    private volatile BypassCheck groupBypass;
    private volatile BypassGroups bypassGroups;

    public ProxyMaintenance(TimeSource time, ProxyData data, ProxyListener listener,
                     long[] warningSeconds, String defaultReason) {
        this.time = time;
        this.data = data;
        this.listener = listener;
        this.warningSeconds = warningSeconds;
        this.defaultReason = defaultReason;

        // A loaded ProxyData may lack a history list, so one is created here and stored back in
        // data before HistoryLog is built on it.
        if (data.history == null) data.history = new ArrayList<HistoryEntry>();
        this.history = new HistoryLog(data.history, 50);

        // Builds a manager and a whitelist for every loaded scope up front, because enabledScopes,
        // scheduledScopes, tick and snapshot only walk the cached maps. The key sets are copied
        // first, since manager() and whitelist() may put into data.
        for (String scope : new ArrayList<String>(data.states.keySet())) manager(scope);
        for (String scope : new ArrayList<String>(data.whitelists.keySet())) whitelist(scope);
    }

    public HistoryLog history() {
        return history;
    }

    /**
     * Forwards to the same listener.onChanged that each manager's onChanged reaches.
     */
    public void changed() {
        listener.onChanged();
    }

    public void setBypassGroups(BypassGroups groups) {
        this.bypassGroups = groups;
    }

    /**
     * Copy of the groups loaded into data, which snapshot uses when no live BypassGroups has been
     * set.
     */
    public List<String> savedGroups() {
        return new ArrayList<String>(data.bypassGroups);
    }

    public void setGroupBypass(BypassCheck check) {
        this.groupBypass = check;
    }

    public interface BypassCheck {
        boolean has(UUID id);
    }

    /**
     * Locale.ROOT keeps case folding the same under any default locale, so "Lobby" and "lobby"
     * always share one manager, one whitelist and one data entry.
     */
    public static String normalize(String scope) {
        return scope.toLowerCase(Locale.ROOT);
    }

    /**
     * Synchronized so two callers cannot build two managers for one scope. A new manager reuses
     * the loaded state for the scope if there is one; otherwise a fresh state is put into
     * data.states so it is saved. The anonymous listener captures the normalized scope and tags
     * each forwarded event with it.
     */
    public synchronized MaintenanceManager manager(String rawScope) {
        final String scope = normalize(rawScope);
        MaintenanceManager m = managers.get(scope);
        if (m == null) {
            MaintenanceState state = data.states.get(scope);
            if (state == null) {
                state = new MaintenanceState();
                data.states.put(scope, state);
            }
            m = new MaintenanceManager(time, state, new MaintenanceListener() {
                public void onEnabled(MaintenanceState s) {
                    // Records the time still left when an end time is set, else 0. Example: endAt
                    // = now + 600,000 gives 600,000 ms.
                    history.add(new HistoryEntry(time.now(), scope, s.getEnabledBy(), s.getReason(),
                            s.getEndAt() > 0 ? s.getEndAt() - time.now() : 0));
                    listener.onEnabled(scope, s);
                }
                public void onDisabled(MaintenanceState s, boolean auto, String by) {
                    listener.onDisabled(scope, s, auto, by);
                }
                public void onScheduled(MaintenanceState s) {
                    listener.onScheduled(scope, s);
                }
                public void onScheduleCancelled() {
                    listener.onScheduleCancelled(scope);
                }
                public void onWarning(long left) {
                    listener.onWarning(scope, left);
                }
                public void onChanged() {
                    listener.onChanged();
                }
            }, warningSeconds);
            managers.put(scope, m);
        }
        return m;
    }

    /**
     * Same lazy pattern as manager(): the Whitelist wraps the string-keyed map stored in
     * data.whitelists, creating and storing an empty one when the scope has none.
     */
    public synchronized Whitelist whitelist(String rawScope) {
        final String scope = normalize(rawScope);
        Whitelist w = whitelists.get(scope);
        if (w == null) {
            Map<String, String> backing = data.whitelists.get(scope);
            if (backing == null) {
                backing = new LinkedHashMap<String, String>();
                data.whitelists.put(scope, backing);
            }
            w = new Whitelist(backing);
            whitelists.put(scope, w);
        }
        return w;
    }

    public boolean hasBypass(String scope, UUID id, PermissionChecker perms) {
        scope = normalize(scope);
        // Any one of the five checks grants bypass. The two whitelist() calls create an empty
        // whitelist for a scope not seen before, so merely checking a player adds that scope to
        // the cache and to later snapshots.
        return perms.has("smaintenance.bypass")
                || perms.has("smaintenance.bypass." + scope)
                || (groupBypass != null && groupBypass.has(id))
                || whitelist(GLOBAL).contains(id)
                || whitelist(scope).contains(id);
    }

    /**
     * Returns the scope that keeps this player out, or null if none. Global is checked first, so
     * global maintenance is reported even when the server itself is open. manager(server) creates
     * state for any server name checked.
     */
    public String closingScope(String server, UUID id, PermissionChecker perms) {
        final String globalBlock = globalBlock(id, perms);
        if (globalBlock != null) return globalBlock;
        server = normalize(server);
        if (manager(server).isEnabled() && !hasBypass(server, id, perms)) return server;
        return null;
    }

    public String globalBlock(UUID id, PermissionChecker perms) {
        if (manager(GLOBAL).isEnabled() && !hasBypass(GLOBAL, id, perms)) return GLOBAL;
        return null;
    }

    /**
     * Returns the first fallback, in list order, that is not the excluded server
     * (case-insensitive) and does not close on the player. Example: fallbacks [lobby, hub],
     * exclude "Lobby", hub open gives "hub". While global maintenance blocks the player, every
     * candidate is closed and the result is null.
     */
    public String fallbackFor(List<String> fallbacks, String exclude, UUID id, PermissionChecker perms) {
        for (String f : fallbacks) {
            if (f.equalsIgnoreCase(exclude)) continue;
            if (closingScope(f, id, perms) == null) return f;
        }
        return null;
    }

    /**
     * The copy is taken under the lock so callers can iterate it while manager() adds scopes. The
     * managers themselves are then called outside the lock.
     */
    private synchronized Map<String, MaintenanceManager> managersCopy() {
        return new LinkedHashMap<String, MaintenanceManager>(managers);
    }

    private synchronized Map<String, Whitelist> whitelistsCopy() {
        return new LinkedHashMap<String, Whitelist>(whitelists);
    }

    public List<String> enabledScopes() {
        final List<String> out = new ArrayList<String>();
        for (Map.Entry<String, MaintenanceManager> e : managersCopy().entrySet()) {
            if (e.getValue().isEnabled()) out.add(e.getKey());
        }
        return out;
    }

    /**
     * A positive startsIn marks a pending schedule, so this lists scopes with a start still to
     * come.
     */
    public List<String> scheduledScopes() {
        final List<String> out = new ArrayList<String>();
        for (Map.Entry<String, MaintenanceManager> e : managersCopy().entrySet()) {
            if (e.getValue().startsIn() > 0) out.add(e.getKey());
        }
        return out;
    }

    /**
     * Ticks every cached manager in creation order, outside the ProxyMaintenance lock.
     */
    public void tick() {
        for (MaintenanceManager m : managersCopy().values()) m.tick();
    }

    /**
     * Builds a separate ProxyData for saving: each state comes from the manager's snapshot, and
     * whitelist UUID keys are turned back into strings. bypassGroups is read once into a local so
     * the null check and the use see the same object.
     */
    public ProxyData snapshot() {
        final ProxyData copy = new ProxyData();
        final BypassGroups bg = bypassGroups;
        copy.history = history.snapshot();
        copy.bypassGroups = bg != null ? bg.list() : savedGroups();
        for (Map.Entry<String, MaintenanceManager> e : managersCopy().entrySet()) {
            copy.states.put(e.getKey(), e.getValue().snapshot());
        }
        for (Map.Entry<String, Whitelist> e : whitelistsCopy().entrySet()) {
            final Map<String, String> m = new LinkedHashMap<String, String>();
            for (Map.Entry<UUID, String> w : e.getValue().entries().entrySet()) {
                m.put(w.getKey().toString(), w.getValue());
            }
            copy.whitelists.put(e.getKey(), m);
        }
        return copy;
    }

    /**
     * Works on a snapshot of the state rather than the live object.
     */
    public Map<String, String> placeholders(String rawScope) {
        final String scope = normalize(rawScope);
        final MaintenanceState s = manager(scope).snapshot();
        return placeholders(scope, s);
    }

    public Map<String, String> placeholders(String scope, MaintenanceState s) {
        // A null or empty reason falls back to the configured default.
        final String reason = s.getReason() != null && !s.getReason().isEmpty() ? s.getReason() : defaultReason;
        // Clamped at 0 so an end time already passed shows no negative time.
        final long left = s.getEndAt() > 0 ? Math.max(0, s.getEndAt() - time.now()) : 0;
        final Map<String, String> m = new HashMap<String, String>();
        m.put("reason", reason);
        // Each field with no value is shown as "-".
        m.put("time_left", s.getEndAt() > 0 ? TimeFormatter.format(left) : "-");
        m.put("enabled_by", s.getEnabledBy() == null ? "-" : s.getEnabledBy());
        m.put("end_time", s.getEndAt() > 0 ? new Date(s.getEndAt()).toString() : "-");
        m.put("server", scope);
        return m;
    }
}
