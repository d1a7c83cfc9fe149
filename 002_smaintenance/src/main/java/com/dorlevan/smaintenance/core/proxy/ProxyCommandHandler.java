/*
 * Parses and tab-completes the proxy maintenance command without depending on a proxy platform.
 * The platform supplies the sender, server list, name-to-UUID lookup, reload action, bypass groups
 * and LuckPerms check through the constructor. execute reorders scope-first input, checks a
 * smaintenance.command.<node> permission, resolves a scope ("global" or a known server), and
 * drives that scope's manager or whitelist in the ProxyMaintenance. Every reply fetches Messages
 * from the supplier, so a reload that swaps it takes effect on the next reply. complete suggests
 * words from the same word lists and the live server names.
 */
package com.dorlevan.smaintenance.core.proxy;

import com.dorlevan.smaintenance.core.MaintenanceManager;
import com.dorlevan.smaintenance.core.history.HistoryEntry;
import com.dorlevan.smaintenance.core.luckperms.BypassGroups;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.dorlevan.smaintenance.core.time.TimeParser;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;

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

/** Platform-agnostic proxy command logic. Wraps each command source via {@link CommandSource}. */
public final class ProxyCommandHandler {

    /**
     * Adapter for whoever ran the command; name() is recorded as the actor for enable, disable and
     * schedule.
     */
    public interface CommandSource {
        String name();
        boolean has(String perm);
        void send(Component message);
    }

    public interface ServerDirectory { Collection<String> names(); }

    /**
     * Works through a callback, so whitelist add finishes whenever done is called, possibly after
     * execute has returned; a null id means the player could not be found.
     */
    public interface UuidResolver {
        void resolve(String name, Callback cb);
        interface Callback { void done(UUID id, String exactName); }
    }

    /**
     * First words that are subcommands; any other first word is taken as a scope when execute
     * checks for scope-first input.
     */
    private static final List<String> TOP = Arrays.asList("list", "status", "history", "schedule", "whitelist", "reload", "global");
    private static final List<String> ACTIONS = Arrays.asList("on", "off", "status", "cancel", "extend");
    private static final List<String> WL = Arrays.asList("add", "remove", "list", "clear", "addgroup", "removegroup");
    /**
     * Suggestions for tab completion only; any string TimeParser accepts is valid input.
     */
    private static final List<String> TIMES = Arrays.asList("10m", "30m", "1h", "2h", "1d");

    private final ProxyMaintenance pm;
    private final Supplier<Messages> messages;
    private final ServerDirectory servers;
    private final UuidResolver resolver;
    private final Runnable reload;
    private final BypassGroups groups;
    private final BooleanSupplier luckPerms;

    public ProxyCommandHandler(ProxyMaintenance pm, Supplier<Messages> messages, ServerDirectory servers,
                               UuidResolver resolver, Runnable reload, BypassGroups groups, BooleanSupplier luckPerms) {
        this.pm = pm; this.messages = messages; this.servers = servers; this.resolver = resolver;
        this.reload = reload; this.groups = groups; this.luckPerms = luckPerms;
    }

    private void send(CommandSource s, String key, Map<String, String> ph) {
        s.send(messages.get().get(key, ph));
    }

    /**
     * Prefixes the node, so can(s, "toggle") checks smaintenance.command.toggle. It sends
     * no-permission on failure, so callers only need to return.
     */
    private boolean can(CommandSource s, String node) {
        if (s.has("smaintenance.command." + node)) return true;
        send(s, "no-permission", Messages.ph());
        return false;
    }

    /**
     * Accepts "global" or a directory name matching case-insensitively, and returns the normalized
     * input rather than the directory's spelling. Otherwise it reports unknown-scope and returns
     * null, which every caller treats as "stop".
     */
    private String scopeOf(CommandSource s, String raw) {
        String scope = ProxyMaintenance.normalize(raw);
        if (scope.equals("global")) return scope;
        for (String n : servers.names()) if (n.equalsIgnoreCase(scope)) return scope;
        send(s, "unknown-scope", Messages.ph("server", raw));
        return null;
    }

    public void execute(CommandSource s, String[] a) {
        if (a.length == 0) { send(s, "proxy-usage", Messages.ph()); return; }
        // Scope-first form: global|<server> <action> [args] → rewrite to <action> <scope> [args].
        // Group whitelist ops only exist globally, so they are rejected for a server scope.
        boolean scopeFirst = a.length >= 3
                && (a[0].equalsIgnoreCase("global") || !TOP.contains(a[0].toLowerCase(Locale.ROOT)));
        // Example: "global whitelist addgroup vip" becomes {"whitelist", "addgroup", "vip"}, which
        // groupCommand reads as op a[1] and group a[2]; any words after the group name are
        // dropped.
        if (scopeFirst && a[1].equalsIgnoreCase("whitelist") && a.length >= 4
                && (a[2].equalsIgnoreCase("addgroup") || a[2].equalsIgnoreCase("removegroup"))) {
            if (!a[0].equalsIgnoreCase("global")) { send(s, "proxy-usage", Messages.ph()); return; }
            a = new String[] { a[1], a[2], a[3] };
        } else if (scopeFirst && (a[1].equalsIgnoreCase("schedule") || a[1].equalsIgnoreCase("whitelist"))) {
            // Example: "lobby schedule 10m 1h Patch" becomes "schedule lobby 10m 1h Patch". Other
            // scope-first input such as "lobby on" keeps its order and is handled by the fallback
            // near the end.
            String[] swapped = a.clone();
            swapped[0] = a[1];
            swapped[1] = a[0];
            a = swapped;
        }

        String first = a[0].toLowerCase(Locale.ROOT);
        // Any IllegalArgumentException thrown below, including TimeParser's on bad durations, is
        // reported as invalid-time rather than propagating to the platform.
        try {
            if (first.equals("list")) { list(s); return; }
            if (first.equals("history")) { history(s, a); return; }
            if (first.equals("reload")) {
                if (can(s, "reload")) { reload.run(); send(s, "reloaded", Messages.ph()); }
                return;
            }
            if (first.equals("status")) {
                if (can(s, "status")) {
                    // With a scope, status shows that scope alone; bare status behaves like list.
                    if (a.length > 1) {
                        String scope = scopeOf(s, a[1]);
                        if (scope != null) status(s, scope);
                    } else list(s);
                }
                return;
            }
            if (first.equals("schedule")) {
                if (a.length < 3) { send(s, "proxy-usage", Messages.ph()); return; }
                if (can(s, "schedule")) {
                    String scope = scopeOf(s, a[1]);
                    if (scope != null) schedule(s, scope, a);
                }
                return;
            }
            if (first.equals("whitelist")) {
                if (a.length < 3) { send(s, "proxy-usage", Messages.ph()); return; }
                // Permission is checked first. groupCommand returns true when it has consumed an
                // addgroup or removegroup request, so those words never reach scopeOf as a server
                // name.
                if (!can(s, "whitelist") || groupCommand(s, a)) return;
                String scope = scopeOf(s, a[1]);
                if (scope != null) whitelist(s, scope, a);
                return;
            }
            // Scope-first op: <scope> status|on|off|cancel|extend [...]
            if (a.length >= 2) {
                String scope = scopeOf(s, a[0]);
                if (scope != null) action(s, scope, a);
                return;
            }
            send(s, "proxy-usage", Messages.ph());
        } catch (IllegalArgumentException ex) {
            send(s, "invalid-time", Messages.ph());
        }
    }

    private boolean groupCommand(CommandSource s, String[] a) {
        String op = a[1].toLowerCase(Locale.ROOT);
        if (!op.equals("addgroup") && !op.equals("removegroup")) return false;
        // Still returns true without LuckPerms, so the caller does not go on to treat "addgroup"
        // as a server scope.
        if (!luckPerms.getAsBoolean()) { send(s, "luckperms-missing", Messages.ph()); return true; }
        String g = a[2];
        // add always reports group-added, while remove uses the result of groups.remove to report
        // a missing group.
        if (op.equals("addgroup")) { groups.add(g); send(s, "group-added", Messages.ph("group", g)); }
        else if (groups.remove(g)) send(s, "group-removed", Messages.ph("group", g));
        else send(s, "group-missing", Messages.ph("group", g));
        return true;
    }

    private void history(CommandSource s, String[] a) {
        if (!can(s, "status")) return; // audit trail = read access
        int n = 5;
        if (a.length > 1) {
            // Clamps the count to 1..20: "history 50" shows 20, "history 0" shows 1, and a
            // non-number keeps the default of 5.
            try { n = Math.max(1, Math.min(20, Integer.parseInt(a[1]))); } catch (NumberFormatException ignored) {}
        }
        List<HistoryEntry> entries = pm.history().last(n);
        if (entries.isEmpty()) { send(s, "history-empty", Messages.ph()); return; }
        for (HistoryEntry e : entries) {
            // Timestamps use Date.toString in the JVM's default zone. A null scope or actor prints
            // as "null", and an empty reason or a non-positive duration prints as "-".
            send(s, "history-line", Messages.ph(
                "time", new Date(e.at).toString(),
                "server", String.valueOf(e.scope),
                "enabled_by", String.valueOf(e.by),
                "reason", e.reason == null || e.reason.isEmpty() ? "-" : e.reason,
                "time_left", e.durationMs > 0 ? TimeFormatter.format(e.durationMs) : "-"));
        }
    }

    private void list(CommandSource s) {
        if (!can(s, "status")) return;
        List<String> on = pm.enabledScopes();
        if (on.isEmpty()) { send(s, "list-empty", Messages.ph()); return; }
        for (String scope : on) send(s, "list-line", pm.placeholders(scope));
    }

    private void status(CommandSource s, String scope) {
        MaintenanceManager m = pm.manager(scope);
        MaintenanceState st = m.snapshot();
        send(s, st.isEnabled() ? "status-on" : "status-off", pm.placeholders(scope, st));
        // The pending start is reported after the on/off line, and only while startsIn is
        // positive.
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
        if (act.equals("status")) { if (can(s, "status")) status(s, scope); return; }
        if (act.equals("on")) {
            if (!can(s, "toggle")) return;
            // A valid duration as arg 2 is the time; a malformed number is rejected; anything else starts the reason.
            long duration = 0; int from = 2;
            // "lobby on 1h Server update" takes 1h as the duration and "Server update" as the
            // reason, while "lobby on Server update" gives duration 0. A word that starts with a
            // digit or minus but failed isTime is parsed again only so its exception reaches the
            // invalid-time handler.
            if (a.length > 2 && isTime(a[2])) { duration = TimeParser.parseMillis(a[2]); from = 3; }
            else if (a.length > 2 && a[2].matches("[-0-9].*")) { TimeParser.parseMillis(a[2]); }
            // A successful enable sends no reply from this method; only a refusal is reported, as
            // already-enabled.
            if (!m.enable(s.name(), duration, join(a, from))) send(s, "already-enabled", Messages.ph());
            return;
        }
        if (act.equals("off")) {
            if (!can(s, "toggle")) return;
            // A refused disable is answered with the scope's current off status.
            if (!m.disable(s.name())) send(s, "status-off", pm.placeholders(scope));
            return;
        }
        if (act.equals("cancel")) {
            if (!can(s, "schedule")) return;
            if (m.cancelSchedule()) send(s, "schedule-cancelled", Messages.ph());
            else send(s, "not-enabled", Messages.ph());
            return;
        }
        if (act.equals("extend")) {
            if (!can(s, "toggle")) return;
            if (a.length < 3) { send(s, "proxy-usage", Messages.ph()); return; }
            // The reply shows the total remaining time read after extending, not the amount that
            // was added.
            if (m.extend(TimeParser.parseMillis(a[2]))) send(s, "extended", Messages.ph("time_left", TimeFormatter.format(m.timeLeft())));
            else send(s, "not-enabled", Messages.ph());
            return;
        }
        send(s, "proxy-usage", Messages.ph());
    }

    private void schedule(CommandSource s, String scope, String[] a) {
        // The delay is required, and a malformed one ends in invalid-time. a[3] counts as the
        // duration only if it parses, and the rest is the reason. For example, "schedule lobby 30m
        // 2h Patch" gives a 30m delay, a 2h duration and reason "Patch", while "schedule lobby 30m
        // Patch" gives duration 0.
        long delay = TimeParser.parseMillis(a[2]);
        long duration = 0; int from = 3;
        if (a.length > 3 && isTime(a[3])) { duration = TimeParser.parseMillis(a[3]); from = 4; }
        String reason = join(a, from);
        pm.manager(scope).schedule(s.name(), delay, duration, reason);
        send(s, "scheduled", Messages.ph("time_left", TimeFormatter.format(delay), "reason", reason, "server", scope));
    }

    private void whitelist(CommandSource s, String scope, String[] a) {
        String op = a[2].toLowerCase(Locale.ROOT);
        if (op.equals("list")) {
            // Lists the stored display names joined with ", ", showing "-" when the scope's
            // whitelist is empty.
            List<String> names = new ArrayList<>(pm.whitelist(scope).entries().values());
            StringBuilder sb = new StringBuilder();
            for (String n : names) { if (sb.length() > 0) sb.append(", "); sb.append(n); }
            send(s, "whitelist-list", Messages.ph("count", String.valueOf(names.size()), "list", names.isEmpty() ? "-" : sb.toString()));
            return;
        }
        // Each whitelist change here calls pm.changed() after the mutation; add does so inside its
        // callback instead.
        if (op.equals("clear")) { pm.whitelist(scope).clear(); changed(); send(s, "whitelist-cleared", Messages.ph()); return; }
        if (a.length < 4) { send(s, "proxy-usage", Messages.ph()); return; }
        if (op.equals("remove")) {
            if (pm.whitelist(scope).removeByName(a[3]) != null) { changed(); send(s, "whitelist-removed", Messages.ph("player", a[3])); }
            else send(s, "whitelist-missing", Messages.ph("player", a[3]));
            return;
        }
        if (op.equals("add")) {
            String name = a[3];
            // The typed name is used only for the unknown-player reply; the resolver's exact
            // spelling is what gets stored and echoed.
            resolver.resolve(name, new UuidResolver.Callback() {
                @Override
                public void done(UUID id, String exact) {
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

    private void changed() { pm.changed(); }

    /**
     * Parsing success is the test, so any string TimeParser accepts counts as a time.
     */
    private boolean isTime(String t) {
        try { TimeParser.parseMillis(t); return true; } catch (IllegalArgumentException e) { return false; }
    }

    /**
     * Joins words from index from with single spaces and returns "" when from is at or past the
     * end, for example when no reason was given.
     */
    private String join(String[] a, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < a.length; i++) { if (sb.length() > 0) sb.append(' '); sb.append(a[i]); }
        return sb.toString();
    }

    /**
     * Suggests words by argument position: subcommands and scopes first, then scopes or actions,
     * then whitelist ops or sample times, and finally existing names for whitelist remove.
     */
    public List<String> complete(CommandSource s, String[] a) {
        List<String> out = new ArrayList<>();
        List<String> scopes = new ArrayList<>();
        scopes.add("global");
        for (String n : servers.names()) scopes.add(n);
        String first = a.length > 0 ? a[0].toLowerCase(Locale.ROOT) : "";
        if (a.length == 1) {
            filter(out, TOP, a[0]);
            filter(out, scopes, a[0]);
        } else if (a.length == 2 && (first.equals("status") || first.equals("schedule") || first.equals("whitelist"))) {
            filter(out, scopes, a[1]);
        } else if (a.length == 2) {
            filter(out, ACTIONS, a[1]);
        } else if (a.length == 3 && first.equals("whitelist")) {
            filter(out, WL, a[2]);
        } else if (a.length == 3 && (first.equals("schedule") || a[1].equalsIgnoreCase("on") || a[1].equalsIgnoreCase("extend"))) {
            filter(out, TIMES, a[2]);
        } else if (a.length == 4 && first.equals("whitelist") && a[2].equalsIgnoreCase("remove")
                && s.has("smaintenance.command.whitelist") && containsIgnoreCase(scopes, a[1])) {
            // Names are suggested only to senders with whitelist permission and only when a[1]
            // matches a known scope; the lookup uses a[1] as typed.
            filter(out, new ArrayList<String>(pm.whitelist(a[1]).entries().values()), a[3]);
        }
        return out;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String x : list) if (x.equalsIgnoreCase(value)) return true;
        return false;
    }

    /**
     * Matches prefixes case-insensitively, keeps first-seen order and skips duplicates, so "g"
     * yields "global" once even though it is in both TOP and the scope list.
     */
    private void filter(List<String> out, List<String> options, String prefix) {
        for (String o : options) {
            if (o.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)) && !out.contains(o)) out.add(o);
        }
    }
}
