/*
 * Reacts to maintenance state changes on a Velocity proxy by messaging players, moving or kicking
 * them, and saving the new state. The core calls the ProxyListener methods. Each enable or disable
 * notifies, refreshes every player's context through the extras hook, and then either enforces the
 * closure or sends queued players to the reopened server. Player targeting goes through
 * currentServer and audience, which match scopes against backend server names. enforce asks the
 * plugin's manager which scope blocks each player and picks a fallback. showCountdowns sends one
 * action-bar frame per call.
 */
package com.dorlevan.smaintenance.velocity;

import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.proxy.PermissionChecker;
import com.dorlevan.smaintenance.core.proxy.ProxyListener;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

/**
 * Proxy actions for Velocity.
 */
public final class VelocityActions implements ProxyListener {

    private final SMaintenanceVelocity plugin;

    public VelocityActions(SMaintenanceVelocity plugin) {
        this.plugin = plugin;
    }

    /** A {@link PermissionChecker} backed by a Velocity {@link Player}. */
    public static PermissionChecker perms(Player p) {
        // Each check goes straight to the player's own hasPermission at the moment it is asked.
        return new PermissionChecker() {
            public boolean has(String node) {
                return p.hasPermission(node);
            }
        };
    }

    public String currentServer(Player p) {
        // Returns the backend server name, or null while the player is not connected to any
        // backend, such as during login; callers treat null as having no server.
        return p.getCurrentServer().map(c -> c.getServerInfo().getName()).orElse(null);
    }

    @Override
    public void onEnabled(String scope, MaintenanceState state) {
        // Announcements and context refresh happen before enforce, so admins are told before
        // players start being moved or kicked.
        plugin.notifier().enabled(scope, state);
        notifyAdmins(plugin.messages().get("enabled", plugin.pm().placeholders(scope, state)));
        signalContexts();
        enforce();
    }

    @Override
    public void onDisabled(String scope, MaintenanceState state, boolean automatic, String by) {
        plugin.notifier().disabled(scope, automatic, by);
        // Queued players are released before contexts are refreshed and admins are told; a null by
        // is shown as "-".
        openQueue(scope);
        signalContexts();
        notifyAdmins(plugin.messages().get(automatic ? "disabled-auto" : "disabled",
                Messages.ph("player", by == null ? "-" : by, "server", scope)));
    }

    @Override
    public void onScheduled(String scope, MaintenanceState state) {
        plugin.notifier().scheduled(scope, state);
    }

    private void openQueue(String scope) {
        Optional<RegisteredServer> target = plugin.server().getServer(scope);
        // When the scope is not a registered server name, for example "global", the queue for it
        // is still drained but nobody is connected.
        if (!target.isPresent()) {
            plugin.queue().drain(scope);
            return;
        }
        for (UUID id : plugin.queue().drain(scope)) {
            Optional<Player> p = plugin.server().getPlayer(id);
            // Skips players who have gone offline and those already on the target server, compared
            // ignoring case.
            if (p.isPresent() && !scope.equalsIgnoreCase(currentServer(p.get()))) {
                p.get().sendMessage(plugin.messages().get("queue-open", Messages.ph("server", scope)));
                // fireAndForget starts the connection without waiting for or reporting its result.
                p.get().createConnectionRequest(target.get()).fireAndForget();
            }
        }
    }

    private void signalContexts() {
        for (Player p : plugin.server().getAllPlayers()) {
            plugin.extras().contextChanged(p);
        }
    }

    @Override
    public void onScheduleCancelled(String scope) {
        // nothing to clean up on Velocity
    }

    @Override
    public void onWarning(String scope, long remainingMillis) {
        // The same placeholders feed both the chat line and the title, which is shown with an
        // empty subtitle.
        Map<String, String> ph = Messages.ph("time_left", TimeFormatter.format(remainingMillis), "server", scope);
        Component chat = plugin.messages().get("warning", ph);
        Component title = plugin.messages().raw("warning", ph);
        for (Player p : audience(scope)) {
            p.sendMessage(chat);
            p.showTitle(Title.title(title, Component.empty()));
        }
    }

    @Override
    public void onChanged() {
        // Runs the save as a scheduler task instead of on the caller's thread; a failure is only
        // logged, so the in-memory state stays changed even if the file is not written.
        plugin.server().getScheduler().buildTask(plugin, new Runnable() {
            public void run() {
                try {
                    plugin.store().save(plugin.pm().snapshot());
                } catch (Exception e) {
                    plugin.logger().warn("Could not save data.json: {}", e.getMessage());
                }
            }
        }).schedule();
    }

    private List<Player> audience(String scope) {
        List<Player> out = new ArrayList<Player>();
        for (Player p : plugin.server().getAllPlayers()) {
            // "global" matches every player and must be lower case; any other scope matches
            // players whose server name equals it ignoring case, so players with no server only
            // receive global messages.
            if (scope.equals("global") || scope.equalsIgnoreCase(currentServer(p))) {
                out.add(p);
            }
        }
        return out;
    }

    /** Shows the action-bar countdown for every pending scheduled scope. */
    public void showCountdowns() {
        for (String scope : plugin.pm().scheduledScopes()) {
            long left = plugin.pm().manager(scope).startsIn();
            // Scopes whose start time is now or already past are skipped, so no zero or negative
            // time is formatted.
            if (left <= 0) {
                continue;
            }
            Component c = plugin.messages()
                    .raw("warning", Messages.ph("time_left", TimeFormatter.format(left), "server", scope));
            for (Player p : audience(scope)) {
                p.sendActionBar(c);
            }
        }
    }

    public void notifyAdmins(Component c) {
        for (Player p : plugin.server().getAllPlayers()) {
            if (p.hasPermission("smaintenance.notify")) {
                p.sendMessage(c);
            }
        }
        // The console always receives the message, however many players hold the notify
        // permission.
        plugin.server().getConsoleCommandSource().sendMessage(c);
    }

    public void enforce() {
        // Any closed-server-action other than "kick" in any case, including the missing-value
        // default "move", means players are moved.
        boolean move = !"kick".equalsIgnoreCase(plugin.config().getString("closed-server-action", "move"));
        List<String> fallbacks = plugin.config().getList("fallback-servers");
        // Iterates a copy so that disconnecting players during the loop does not act on the live
        // player collection.
        for (Player p : new ArrayList<Player>(plugin.server().getAllPlayers())) {
            String current = currentServer(p);
            // Players on a backend are checked against that server's closing scope; players not
            // yet on one are checked only against global maintenance.
            String block = current != null
                    ? plugin.pm().closingScope(current, p.getUniqueId(), perms(p))
                    : plugin.pm().globalBlock(p.getUniqueId(), perms(p));
            if (block == null) {
                continue;
            }
            Map<String, String> ph = plugin.pm().placeholders(block);
            // A global block always kicks. For example, a player on a closed "lobby" with move set
            // is sent to the server chosen by fallbackFor, or kicked if it returns null or that
            // name is not registered.
            if (!block.equals("global") && move) {
                String target = plugin.pm().fallbackFor(fallbacks, current, p.getUniqueId(), perms(p));
                Optional<RegisteredServer> rs = target == null ? Optional.empty() : plugin.server().getServer(target);
                if (rs.isPresent()) {
                    p.createConnectionRequest(rs.get()).fireAndForget();
                    p.sendMessage(plugin.messages().get("fallback-moved", ph));
                } else {
                    p.disconnect(plugin.messages().raw("kick", ph));
                }
            } else {
                p.disconnect(plugin.messages().raw("kick", ph));
            }
        }
    }

}
