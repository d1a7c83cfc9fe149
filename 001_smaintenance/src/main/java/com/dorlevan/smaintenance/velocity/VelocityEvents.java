/*
 * Applies maintenance to players and pings as they reach the proxy. Logins are refused under a
 * global block. Connections to a closing backend are redirected to a fallback, queued or denied.
 * Server list pings show a maintenance MOTD while global maintenance is on. Refused attempts send
 * a throttled notice to staff, with the per-player cooldown kept in a concurrent map shared by the
 * event handlers.
 */
package com.dorlevan.smaintenance.velocity;

import com.dorlevan.smaintenance.core.message.Messages;
import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyPingEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerPing;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class VelocityEvents {

    private final SMaintenanceVelocity plugin;
    /**
     * Time in milliseconds of each player's last staff notice; a concurrent map because event
     * handlers may run on different threads.
     */
    private final Map<UUID, Long> lastNotify = new ConcurrentHashMap<UUID, Long>();

    public VelocityEvents(SMaintenanceVelocity plugin) {
        this.plugin = plugin;
    }

    @Subscribe
    public void onLogin(LoginEvent e) {
        Player p = e.getPlayer();
        // Preload the player's extras data before any server connection happens.
        if (plugin.extras().available() && !plugin.pm().enabledScopes().isEmpty()) {
            plugin.extras().preload(p.getUniqueId());
        }
        // Only global maintenance is checked at login; per-server closures are handled when the
        // player picks a backend.
        String block = plugin.pm().globalBlock(p.getUniqueId(), VelocityActions.perms(p));
        if (block == null) {
            return;
        }
        Map<String, String> ph = plugin.pm().placeholders(block);
        e.setResult(ResultedEvent.ComponentResult.denied(plugin.messages().raw("kick-blocked", ph)));
        notifyAttempt(p);
    }

    @Subscribe
    public void onPreConnect(ServerPreConnectEvent e) {
        // Without a target server, for example when an earlier listener already denied the
        // connection, there is nothing to check.
        Optional<RegisteredServer> original = e.getResult().getServer();
        if (!original.isPresent()) {
            return;
        }
        Player p = e.getPlayer();
        String name = original.get().getServerInfo().getName();
        String block = plugin.pm().closingScope(name, p.getUniqueId(), VelocityActions.perms(p));
        if (block == null) {
            return;
        }
        Map<String, String> ph = plugin.pm().placeholders(block);
        // Sets server to the requested backend name, so messages name that server even under a
        // global block.
        ph.put("server", name);

        // No current server means this is the first connection after login. A plain denial would
        // leave the player nowhere to go, which is why a fallback is tried here and the player is
        // disconnected below.
        boolean initial = !p.getCurrentServer().isPresent();
        if (initial) {
            List<String> fallbacks = plugin.config().getList("fallback-servers");
            String target = plugin.pm().fallbackFor(fallbacks, name, p.getUniqueId(), VelocityActions.perms(p));
            Optional<RegisteredServer> rs = target == null ? Optional.empty() : plugin.server().getServer(target);
            if (rs.isPresent()) {
                e.setResult(ServerPreConnectEvent.ServerResult.allowed(rs.get()));
                p.sendMessage(plugin.messages().get("fallback-moved", ph));
                return;
            }
        }
        // Only server-level blocks queue the player, so they are sent there when that scope is
        // disabled; global blocks are only refused.
        if (!block.equals("global")) {
            plugin.queue().add(block, p.getUniqueId());
        }
        e.setResult(ServerPreConnectEvent.ServerResult.denied());
        p.sendMessage(plugin.messages().get("connect-blocked", ph));
        if (initial) {
            p.disconnect(plugin.messages().raw("kick-blocked", ph));
        }
        notifyAttempt(p);
    }

    @Subscribe
    public void onPing(ProxyPingEvent e) {
        // Pings are left untouched unless the global scope is in maintenance.
        if (!plugin.pm().manager("global").isEnabled()) {
            return;
        }
        Map<String, String> ph = plugin.pm().placeholders("global");
        LegacyComponentSerializer legacy = LegacyComponentSerializer.legacySection();
        ServerPing.Builder b = e.getPing().asBuilder();

        // Two-line MOTD.
        Component l1 = plugin.messages().raw("motd-line1", ph);
        Component l2 = plugin.messages().raw("motd-line2", ph);
        b.description(l1.append(Component.newline()).append(l2));

        // Protocol -1 makes the client show the custom version text.
        b.version(new ServerPing.Version(-1, legacy.serialize(plugin.messages().raw("motd-version", ph))));

        // Player counts are shown as zero by default; setting show-real-online to true keeps the
        // real numbers.
        if (!plugin.config().getBoolean("show-real-online", false)) {
            b.onlinePlayers(0);
            b.maximumPlayers(0);
        }
        b.clearSamplePlayers();
        String hover = legacy.serialize(plugin.messages().raw("motd-hover", ph));
        // Each line of the hover text becomes one sample-list entry with a random UUID, so two
        // lines give two entries.
        for (String line : hover.split("\n")) {
            b.samplePlayers(new ServerPing.SamplePlayer(line, UUID.randomUUID()));
        }
        e.setPing(b.build());
    }

    private void notifyAttempt(final Player attempted) {
        long now = System.currentTimeMillis();
        // Multiplying by a long literal keeps large second values from overflowing int; the
        // default is 30 seconds.
        long cooldown = plugin.config().getInt("notify-cooldown-seconds", 30) * 1000L;
        Long last = lastNotify.get(attempted.getUniqueId());
        // With the 30-second default, an attempt at 0 s notifies, one at 10 s is silent without
        // updating the timestamp, and one at 31 s notifies again.
        if (last != null && now - last < cooldown) {
            return;
        }
        lastNotify.put(attempted.getUniqueId(), now);
        // Unlike notifyAdmins, this notice does not go to the console.
        plugin.server().getAllPlayers().forEach(p -> {
            if (p.hasPermission("smaintenance.notify")) {
                p.sendMessage(plugin.messages().get("notify-attempt",
                        Messages.ph("player", attempted.getUsername(),
                                    "player_prefix", plugin.extras().prefix(attempted.getUniqueId()),
                                    "player_suffix", plugin.extras().suffix(attempted.getUniqueId()))));
            }
        });
    }
    
}
