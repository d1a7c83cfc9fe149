// Stand-in for the Velocity proxy (not served): a simulated player that prints what it receives.
package com.velocitypowered.proxy;

import com.velocitypowered.api.proxy.ConnectionRequestBuilder;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

final class StandInPlayer implements Player {
    private final StandInProxy proxy;
    private final String name;
    private final UUID id;
    volatile RegisteredServer server;

    StandInPlayer(StandInProxy proxy, String name) {
        this.proxy = proxy;
        this.name = name;
        // Offline-mode ids, as a proxy without authentication gives them.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getUsername() { return name; }
    @Override public boolean hasPermission(String permission) { return proxy.permissions(name).contains(permission); }

    @Override
    public Optional<ServerConnection> getCurrentServer() {
        RegisteredServer s = server;
        return s == null ? Optional.empty() : Optional.of(new ServerConnection() {
            @Override public ServerInfo getServerInfo() { return s.getServerInfo(); }
        });
    }

    @Override public void sendMessage(Component message) { proxy.print(name, "chat", message); }
    @Override public void sendActionBar(Component message) { proxy.print(name, "actionbar", message); }

    @Override
    public void showTitle(Title title) {
        proxy.print(name, "title", title.title().append(Component.text(" | ")).append(title.subtitle()));
    }

    @Override
    public void disconnect(Component reason) {
        proxy.print(name, "kick", reason);
        proxy.remove(this);
    }

    @Override
    public ConnectionRequestBuilder createConnectionRequest(RegisteredServer target) {
        // fireAndForget runs the whole connection at once on the calling thread, with
        // ServerPreConnectEvent included, and returns only after it; Velocity starts the
        // connection and returns without waiting for its result.
        return () -> proxy.connect(this, target);
    }
}
