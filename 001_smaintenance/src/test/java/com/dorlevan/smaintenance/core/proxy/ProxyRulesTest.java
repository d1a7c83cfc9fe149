/*
 * Checks ProxyMaintenance's per-server rules and ProxyCommandHandler's command forms and
 * completion, with no running proxy. pm is one ProxyMaintenance shared by the tests, built with a
 * listener that does nothing and no warning marks. Its last argument, Works, is what the reason
 * placeholder shows after an enable with an empty reason. The command tests send lines through
 * run, which stores every answer as plain text in said.
 */
package com.dorlevan.smaintenance.core.proxy;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlevan.smaintenance.core.luckperms.BypassGroups;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.state.MaintenanceState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.junit.jupiter.api.Test;

class ProxyRulesTest {

    /**
     * One player id used throughout; the resolver in handler maps every name except ghost to it.
     */
    final UUID id = UUID.randomUUID();
    final ProxyMaintenance pm = new ProxyMaintenance(() -> System.currentTimeMillis(), new ProxyData(),
            new ProxyListener() {
                public void onEnabled(String scope, MaintenanceState state) { }
                public void onDisabled(String scope, MaintenanceState state, boolean automatic, String by) { }
                public void onScheduled(String scope, MaintenanceState state) { }
                public void onScheduleCancelled(String scope) { }
                public void onWarning(String scope, long left) { }
                public void onChanged() { }
            }, new long[0], "Works");

    @Test
    void closingScopeBypassAndFallback() {
        PermissionChecker none = node -> false;
        pm.manager("Survival").enable("a", 0, "");
        // Scope names are compared lowercased: enabling Survival and asking for SURVIVAL both give
        // survival.
        assertEquals("survival", pm.closingScope("SURVIVAL", id, none));
        // The per-scope node smaintenance.bypass.survival lets the player past, so no closing
        // scope is returned.
        assertNull(pm.closingScope("survival", id, "smaintenance.bypass.survival"::equals));
        assertEquals(List.of("survival"), pm.enabledScopes());
        // With creative as the target and survival closed, lobby is the only server left to fall
        // back to.
        assertEquals("lobby", pm.fallbackFor(List.of("survival", "creative", "lobby"), "creative", id, none));

        pm.manager("global").enable("a", 0, "");
        assertEquals("global", pm.closingScope("lobby", id, none), "global wins over the server");
        // While global is on, no server qualifies as a fallback.
        assertNull(pm.fallbackFor(List.of("lobby"), "survival", id, none));
        pm.whitelist("global").add(id, "Steve");
        assertNull(pm.closingScope("survival", id, none), "the global whitelist passes every scope");
        pm.whitelist("global").remove(id);
        // The group bypass is a predicate on the player id. Here it accepts id, so hasBypass is
        // true even though the player holds no permission nodes.
        pm.setGroupBypass(u -> u.equals(id));
        assertTrue(pm.hasBypass("lobby", id, none));
        assertEquals("Works", pm.placeholders("global").get("reason"));
    }

    // The command handler, as the proxy joins it: every answer recorded by message key.
    final List<String> said = new ArrayList<>();
    /**
     * The nodes the command source holds; commandForms removes the toggle node to get the
     * no-permission answer.
     */
    final Set<String> perms = new HashSet<>(Set.of("smaintenance.command.toggle", "smaintenance.command.status",
            "smaintenance.command.schedule", "smaintenance.command.whitelist"));
    /**
     * Starts with no groups. addgroup vip is later checked as contains VIP, so group names match
     * without regard to case.
     */
    final BypassGroups groups = new BypassGroups(List.of(), () -> { });
    /**
     * Read through a supplier each time a handler is built, so flipping it between runs changes
     * whether LuckPerms counts as present.
     */
    boolean luckPerms;

    ProxyCommandHandler handler() {
        Map<String, String> templates = new HashMap<>();
        for (String k : List.of("proxy-usage", "no-permission", "unknown-scope", "invalid-time", "already-enabled",
                "scheduled", "whitelist-added", "whitelist-unknown-player", "whitelist-list", "luckperms-missing",
                "group-added", "status-on", "status-off", "extended", "not-enabled", "history-line")) {
            // Every template prints its key followed by its placeholders, so an answer reads as
            // the key plus the filled values, e.g. scheduled lobby10m.
            templates.put(k, k + " {server}{player}{list}{time_left}");
        }
        Messages messages = new Messages(templates, "");
        // The resolver answers at once on the calling thread. ghost gives no id; any other name
        // gives id with the name uppercased, which is why whitelist answers show STEVE.
        return new ProxyCommandHandler(pm, () -> messages, () -> List.of("lobby", "Survival"),
                (name, cb) -> cb.done(name.equals("ghost") ? null : id, name.toUpperCase()),
                () -> { }, groups, () -> luckPerms);
    }

    void run(String line) {
        // Building a new handler per line makes it read messages and luckPerms as they stand at
        // that moment.
        handler().execute(new ProxyCommandHandler.CommandSource() {
            public String name() { return "Admin"; }
            public boolean has(String p) { return perms.contains(p); }
            public void send(Component c) { said.add(PlainTextComponentSerializer.plainText().serialize(c).trim()); }
        }, line.split(" "));
    }

    @Test
    void commandForms() {
        run("survival on 1h Update now");
        assertEquals("Update now", pm.manager("survival").snapshot().getReason());
        assertTrue(pm.manager("survival").timeLeft() > 3_500_000L);
        run("survival on");
        run("survival on -5m");
        run("nowhere on");
        run("lobby schedule 10m 30m patch");
        assertEquals("patch", pm.manager("lobby").snapshot().getScheduledReason());
        run("schedule lobby nope");
        run("global extend 1h");
        run("survival extend 10m");
        run("global whitelist add steve");
        assertTrue(pm.whitelist("global").contains(id));
        run("whitelist lobby add ghost");
        run("whitelist global list");
        run("global whitelist addgroup vip");
        luckPerms = true;
        run("global whitelist addgroup vip");
        assertTrue(groups.contains("VIP"));
        perms.remove("smaintenance.command.toggle");
        run("lobby off");
        run("history 50");
        // Unfilled placeholders are stripped before comparing. The first enable adds nothing to
        // said, so the list starts with the answer to the second line; only the first fourteen
        // answers are checked, in order.
        assertEquals(List.of("already-enabled", "invalid-time", "unknown-scope nowhere", "scheduled lobby10m",
                "invalid-time", "not-enabled", "extended 1h 10m", "whitelist-added STEVE",
                "whitelist-unknown-player ghost", "whitelist-list STEVE", "luckperms-missing", "group-added",
                "no-permission", "history-line survival1h"), said.subList(0, 14).stream()
                .map(s -> s.replaceAll("\\{\\w+}", "").trim()).toList());
    }

    @Test
    void completion() {
        ProxyCommandHandler h = handler();
        ProxyCommandHandler.CommandSource src = new ProxyCommandHandler.CommandSource() {
            public String name() { return "Admin"; }
            public boolean has(String p) { return true; }
            public void send(Component c) { }
        };
        // Completion filters by prefix, so l matches both the list subcommand and the lobby
        // server.
        assertEquals(List.of("list", "lobby"), h.complete(src, new String[] {"l"}));
        // Server suggestions keep the case they were supplied in, Survival.
        assertEquals(List.of("Survival"), h.complete(src, new String[] {"status", "s"}));
        assertEquals(List.of("on", "off"), h.complete(src, new String[] {"lobby", "o"}));
        assertEquals(List.of("addgroup"), h.complete(src, new String[] {"whitelist", "global", "addg"}));
        pm.whitelist("lobby").add(id, "Steve");
        // remove suggests names from that scope's whitelist, and st matches Steve without regard
        // to case.
        assertEquals(List.of("Steve"), h.complete(src, new String[] {"whitelist", "lobby", "remove", "st"}));
    }
}
