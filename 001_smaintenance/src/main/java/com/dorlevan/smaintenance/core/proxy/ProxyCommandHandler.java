/*
 * Parses the proxy maintenance command, checks "smaintenance.command.<node>" permissions and acts
 * on per-scope MaintenanceManager instances obtained from ProxyMaintenance, replying through
 * Messages keys. execute first rewrites the scope-first argument order into the command-first
 * form. It then routes the top-level words and otherwise treats the first argument as a scope
 * followed by an action. TimeParser failures in any branch surface as IllegalArgumentException and
 * become the single invalid-time reply. complete builds tab suggestions from the same word lists,
 * and whitelist edits call pm.changed after mutating.
 */
package com.dorlevan.smaintenance.core.proxy;

import com.dorlevan.smaintenance.core.MaintenanceManager;
import com.dorlevan.smaintenance.core.history.HistoryEntry;
import com.dorlevan.smaintenance.core.luckperms.BypassGroups;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.dorlevan.smaintenance.core.time.TimeParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * Proxy maintenance command; all messages route through {@link Messages}.
 * Intentionally thin: arg parsing, permission checks and delegation to
 * {@link ProxyMaintenance}. Player name resolution is injected ({@link UuidResolver}).
 */
public final class ProxyCommandHandler {

    /**
     * Words treated as command-first. With three or more arguments, any other first word, and also
     * "global", is read as a scope.
     */
    private static final List<String> TOP = Arrays.asList("list", "status", "history", "schedule", "whitelist", "reload", "global");
    /**
     * ACTIONS, WL and TIMES feed only tab completion; TIMES values are suggestions, not limits.
     */
    private static final List<String> ACTIONS = Arrays.asList("on", "off", "status", "cancel", "extend");
    private static final List<String> WL = Arrays.asList("add", "remove", "list", "clear", "addgroup", "removegroup");
    private static final List<String> TIMES = Arrays.asList("10m", "30m", "1h", "2h", "1d");

    private final ProxyMaintenance pm;
    private final Supplier<Messages> messages;
    private final ServerDirectory servers;
    private final UuidResolver resolver;
    private final Runnable reload;
    /** Live view of the shared bypass-group list + its persistence (add/remove). */
    private final BypassGroups groups;
    /**
     * Queried on every group command, so LuckPerms becoming available later is picked up.
     */
    private final BooleanSupplier luckPerms;

    public ProxyCommandHandler(ProxyMaintenance pm, Supplier<Messages> messages,
                               ServerDirectory servers, UuidResolver resolver, Runnable reload,
                               BypassGroups groups,
                               BooleanSupplier luckPerms) {
        this.pm = pm;
        this.messages = messages;
        this.servers = servers;
        this.resolver = resolver;
        this.reload = reload;
        this.groups = groups;
        this.luckPerms = luckPerms;
    }

    /**
     * Fetches the current Messages on each send, so a reload changes replies immediately; the
     * output uses the prefixed form with escaped placeholders.
     */
    private void send(CommandSource s, String key, Map<String, String> ph) {
        s.send(messages.get().get(key, ph));
    }

    /**
     * Sends no-permission itself on denial, so callers only need to return.
     */
    private boolean can(CommandSource s, String node) {
        if (s.has("smaintenance.command." + node)) return true;
        send(s, "no-permission", Messages.ph());
        return false;
    }

    /** Normalizes a server argument to a scope, or null + a message when unknown. */
    private String scopeOf(CommandSource s, String raw) {
        // "global" needs no server; any other name must match a registered server ignoring case.
        // The returned value is the normalized input, not the directory's own spelling.
        String scope = ProxyMaintenance.normalize(raw);
        if (scope.equals("global")) return scope;
        for (String n : servers.names()) {
            if (n.equalsIgnoreCase(scope)) return scope;
        }
        send(s, "unknown-scope", Messages.ph("server", raw));
        return null;
    }

    public void execute(CommandSource s, String[] a) {
        if (a.length == 0) {
            send(s, "proxy-usage", Messages.ph());
            return;
        }
        // Scope-first form (e.g. /proxy <server> whitelist add <p>) is swapped internally
        // to the command-first form.
        boolean scopeFirst = a.length >= 3 && (
                a[0].equalsIgnoreCase("global") || !TOP.contains(a[0].toLowerCase(Locale.ROOT)));
        // Example: ["global","whitelist","addgroup","admins"] becomes
        // ["whitelist","addgroup","admins"]; arguments past the group name are dropped, and a
        // non-global scope gets the usage reply.
        if (scopeFirst && a[1].equalsIgnoreCase("whitelist") && a.length >= 4
                && (a[2].equalsIgnoreCase("addgroup") || a[2].equalsIgnoreCase("removegroup"))) {
            // /proxy global whitelist addgroup …  ->  ["whitelist","addgroup",…]; a network
            // group only makes sense on global.
            if (!a[0].equalsIgnoreCase("global")) { send(s, "proxy-usage", Messages.ph()); return; }
            a = new String[]{a[1], a[2], a[3]};
        } else if (scopeFirst && (a[1].equalsIgnoreCase("schedule") || a[1].equalsIgnoreCase("whitelist"))) {
            // Example: ["lobby","schedule","10m","update"] becomes
            // ["schedule","lobby","10m","update"]. Other scope-first forms such as ["lobby","on"]
            // stay as they are and reach the scope/action fallback.
            String[] swapped = a.clone();
            swapped[0] = a[1];
            swapped[1] = a[0];
            a = swapped;
        }
        String first = a[0].toLowerCase(Locale.ROOT);
        // TimeParser's IllegalArgumentException from the on, extend or schedule paths lands here;
        // history catches its own NumberFormatException first.
        try {
            // list and history perform their own permission checks.
            if (first.equals("list")) { list(s); return; }
            if (first.equals("history")) { history(s, a); return; }
            if (first.equals("reload")) {
                if (can(s, "reload")) { reload.run(); send(s, "reloaded", Messages.ph()); }
                return;
            }
            if (first.equals("status")) {
                if (can(s, "status")) {
                    // Without a server argument, status falls back to listing every enabled scope.
                    if (a.length > 1) { String scope = scopeOf(s, a[1]); if (scope != null) status(s, scope); }
                    else list(s);
                }
                return;
            }
            if (first.equals("schedule")) {
                // The permission check comes before scope validation, so unknown-scope is shown
                // only to permitted senders.
                if (a.length < 3) { send(s, "proxy-usage", Messages.ph()); return; }
                if (can(s, "schedule")) { String scope = scopeOf(s, a[1]); if (scope != null) schedule(s, scope, a); }
                return;
            }
            if (first.equals("whitelist")) {
                if (a.length < 3) { send(s, "proxy-usage", Messages.ph()); return; }
                if (!can(s, "whitelist")) return;
                // Network bypass groups are a global concept.
                if (groupCommand(s, a)) return;
                String scope = scopeOf(s, a[1]);
                if (scope != null) whitelist(s, scope, a);
                return;
            }
            // At this point a[0] must be a scope and a[1] an action; a lone unknown word gets the
            // usage reply.
            if (a.length >= 2) { String scope = scopeOf(s, a[0]); if (scope != null) action(s, scope, a); }
            else send(s, "proxy-usage", Messages.ph());
        } catch (IllegalArgumentException e) {
            send(s, "invalid-time", Messages.ph());
        }
    }

    /** Handles {@code whitelist addgroup|removegroup <name>} (global). True if it was a group command. */
    private boolean groupCommand(CommandSource s, String[] a) {
        // The caller guarantees at least three arguments, so a[2] (the group name) exists.
        String op = a[1].toLowerCase(Locale.ROOT);
        if (!op.equals("addgroup") && !op.equals("removegroup")) return false;
        if (!luckPerms.getAsBoolean()) {
            send(s, "luckperms-missing", Messages.ph());
            return true;
        }
        String g = a[2];
        if (op.equals("addgroup")) {
            groups.add(g);
            send(s, "group-added", Messages.ph("group", g));
        } else if (groups.remove(g)) {
            send(s, "group-removed", Messages.ph("group", g));
        } else {
            send(s, "group-missing", Messages.ph("group", g));
        }
        return true;
    }

    private void history(CommandSource s, String[] a) {
        if (!can(s, "status")) return;
        int n = 5;
        // Clamps n to the range 1 to 20 with a default of 5: "50" gives 20, "0" gives 1 and "abc"
        // keeps 5.
        if (a.length > 1) { try { n = Math.max(1, Math.min(20, Integer.parseInt(a[1]))); } catch (NumberFormatException ignored) { } }
        List<HistoryEntry> entries = pm.history().last(n);
        if (entries.isEmpty()) { send(s, "history-empty", Messages.ph()); return; }
        for (HistoryEntry e : entries) {
            send(s, "history-line", Messages.ph(
                    "time", new Date(e.at).toString(),
                    "server", String.valueOf(e.scope),
                    "enabled_by", String.valueOf(e.by),
                    "reason", (e.reason == null || e.reason.isEmpty()) ? "-" : e.reason,
                    "time_left", e.durationMs > 0 ? TimeFormatter.format(e.durationMs) : "-"));
        }
    }

    private void list(CommandSource s) {
        if (!can(s, "status")) return;
        List<String> on = pm.enabledScopes();
        if (on.isEmpty()) { send(s, "list-empty", Messages.ph()); return; }
        for (String scope : on) {
            send(s, "list-line", pm.placeholders(scope));
        }
    }

    private void status(CommandSource s, String scope) {
        MaintenanceManager m = pm.manager(scope);
        MaintenanceState st = m.snapshot();
        send(s, st.isEnabled() ? "status-on" : "status-off", pm.placeholders(scope, st));
        // A positive startsIn means a schedule is armed, so its line follows the on/off status.
        if (m.startsIn() > 0) {
            send(s, "scheduled", Messages.ph(
                    "time_left", TimeFormatter.format(m.startsIn()),
                    "reason", st.getScheduledReason() == null ? "" : st.getScheduledReason(),
                    "server", scope));
        }
    }

    private void action(CommandSource s, String scope, String[] a) {
        String act = a[1].toLowerCase(Locale.ROOT);
        MaintenanceManager m = pm.manager(scope);
        // Checking status from the scope form needs the status permission, not toggle.
        if (act.equals("status")) { if (can(s, "status")) status(s, scope); return; }
        if (act.equals("on")) {
            if (!can(s, "toggle")) return;
            long duration = 0;
            int from = 2;
            // If a[2] parses as a time, it is the duration and the reason starts at a[3]. If it
            // only looks numeric (for example "5x"), it is parsed again purely to throw and
            // trigger invalid-time. Otherwise the duration stays 0 and the reason starts at a[2].
            if (a.length > 2 && isTime(a[2])) { duration = TimeParser.parseMillis(a[2]); from = 3; }
            else if (a.length > 2 && a[2].matches("[-0-9].*")) { TimeParser.parseMillis(a[2]); } // throws
            // A false return from enable means the scope was already on.
            if (!m.enable(s.name(), duration, join(a, from))) send(s, "already-enabled", Messages.ph());
            return;
        }
        if (act.equals("off")) {
            if (!can(s, "toggle")) return;
            // A failed disable replies with status-off, showing the scope's current placeholders.
            if (!m.disable(s.name())) send(s, "status-off", pm.placeholders(scope));
            return;
        }
        if (act.equals("cancel")) {
            if (!can(s, "schedule")) return;
            // Cancelling needs the schedule permission; the failure reply reuses the not-enabled
            // key.
            if (m.cancelSchedule()) send(s, "schedule-cancelled", Messages.ph());
            else send(s, "not-enabled", Messages.ph());
            return;
        }
        if (act.equals("extend")) {
            if (!can(s, "toggle")) return;
            if (a.length < 3) { send(s, "proxy-usage", Messages.ph()); return; }
            // A bad time throws before extend is called; the reply shows timeLeft after the
            // extension.
            if (m.extend(TimeParser.parseMillis(a[2]))) send(s, "extended", Messages.ph("time_left", TimeFormatter.format(m.timeLeft())));
            else send(s, "not-enabled", Messages.ph());
            return;
        }
        send(s, "proxy-usage", Messages.ph());
    }

    private void schedule(CommandSource s, String scope, String[] a) {
        // The delay is mandatory and throws if invalid. Unlike the on action, a non-time a[3] such
        // as "5x" silently becomes part of the reason.
        long delay = TimeParser.parseMillis(a[2]);
        long duration = 0;
        int from = 3;
        if (a.length > 3 && isTime(a[3])) { duration = TimeParser.parseMillis(a[3]); from = 4; }
        String reason = join(a, from);
        pm.manager(scope).schedule(s.name(), delay, duration, reason);
        // The reply echoes the requested delay, not a value re-read from the manager.
        send(s, "scheduled", Messages.ph(
                "time_left", TimeFormatter.format(delay), "reason", reason, "server", scope));
    }

    private void whitelist(CommandSource s, String scope, String[] a) {
        String op = a[2].toLowerCase(Locale.ROOT);
        if (op.equals("list")) {
            // Entry values are the stored display names, joined with ", " or shown as "-" when the
            // list is empty.
            List<String> names = new ArrayList<>(pm.whitelist(scope).entries().values());
            StringBuilder sb = new StringBuilder();
            for (String n : names) { if (sb.length() > 0) sb.append(", "); sb.append(n); }
            send(s, "whitelist-list", Messages.ph("count", String.valueOf(names.size()),
                    "list", names.isEmpty() ? "-" : sb.toString()));
            return;
        }
        // clear is handled before the length check because it takes no player argument.
        if (op.equals("clear")) { pm.whitelist(scope).clear(); changed(); send(s, "whitelist-cleared", Messages.ph()); return; }
        if (a.length < 4) { send(s, "proxy-usage", Messages.ph()); return; }
        if (op.equals("remove")) {
            // A non-null result means an entry with that name was found and removed.
            if (pm.whitelist(scope).removeByName(a[3]) != null) { changed(); send(s, "whitelist-removed", Messages.ph("player", a[3])); }
            else send(s, "whitelist-missing", Messages.ph("player", a[3]));
            return;
        }
        if (op.equals("add")) {
            final String name = a[3];
            // Resolution can finish later, so the mutation, pm.changed and the reply all happen
            // inside the callback. The resolver's exact name is stored, not the typed one.
            resolver.resolve(name, new UuidResolver.Callback() {
                @Override public void done(UUID id, String exact) {
                    if (id == null) { send(s, "whitelist-unknown-player", Messages.ph("player", name)); return; }
                    pm.whitelist(scope).add(id, exact);
                    changed();
                    send(s, "whitelist-added", Messages.ph("player", exact));
                }
            });
            return;
        }
        send(s, "proxy-usage", Messages.ph());
    }

    private void changed() {
        pm.changed();
    }

    /**
     * Parses only to test the input; callers parse the same string again to get the value.
     */
    private boolean isTime(String t) {
        try { TimeParser.parseMillis(t); return true; } catch (IllegalArgumentException e) { return false; }
    }

    /**
     * Joins the arguments with single spaces; a start index at or past the end yields "".
     */
    private String join(String[] a, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < a.length; i++) { if (sb.length() > 0) sb.append(' '); sb.append(a[i]); }
        return sb.toString();
    }

    /**
     * Suggests by argument position; scopes are "global" plus the registered server names.
     * Example: ["lobby","o"] yields "on" and "off" from ACTIONS. Checking a[1] for "on" or
     * "extend" covers the scope-first form.
     */
    public List<String> complete(CommandSource s, String[] a) {
        List<String> out = new ArrayList<>();
        List<String> scopes = new ArrayList<>();
        scopes.add("global");
        for (String n : servers.names()) scopes.add(n);
        String first = a.length > 0 ? a[0].toLowerCase(Locale.ROOT) : "";
        if (a.length == 1) { filter(out, TOP, a[0]); filter(out, scopes, a[0]); }
        else if (a.length == 2 && (first.equals("status") || first.equals("schedule") || first.equals("whitelist"))) {
            filter(out, scopes, a[1]);
        } else if (a.length == 2) filter(out, ACTIONS, a[1]);
        else if (a.length == 3 && first.equals("whitelist")) filter(out, WL, a[2]);
        else if (a.length == 3 && (first.equals("schedule") || a[1].equalsIgnoreCase("on") || a[1].equalsIgnoreCase("extend"))) filter(out, TIMES, a[2]);
        else if (a.length == 4 && first.equals("whitelist") && a[2].equalsIgnoreCase("remove") && s.has("smaintenance.command.whitelist") && containsIgnoreCase(scopes, a[1])) {
            // Offers names only from the command-first "whitelist <scope> remove" form for senders
            // with whitelist permission, looked up with the raw a[1].
            filter(out, new ArrayList<>(pm.whitelist(a[1]).entries().values()), a[3]);
        }
        return out;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String x : list) if (x.equalsIgnoreCase(value)) return true;
        return false;
    }

    /**
     * Uses a case-insensitive prefix match, so an empty prefix matches every option; the contains
     * check stops a server named like a top word from appearing twice.
     */
    private void filter(List<String> out, List<String> options, String prefix) {
        for (String o : options) {
            if (o.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)) && !out.contains(o)) out.add(o);
        }
    }

    /** Command sender. */
    public interface CommandSource {
        String name();
        boolean has(String permission);
        void send(Component message);
    }

    /** Registered backend server names. */
    public interface ServerDirectory {
        Collection<String> names();
    }

    /** Resolves a typed player name to a UUID. */
    public interface UuidResolver {
        /** Invokes cb with the UUID and exact name, or a null UUID when unresolved. */
        void resolve(String name, Callback cb);

        interface Callback {
            void done(UUID uuid, String exactName);
        }
    }
}
