// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

public interface Player extends CommandSource {
    UUID getUniqueId();
    String getUsername();
    Optional<ServerConnection> getCurrentServer();
    void showTitle(Title title);
    void sendActionBar(Component message);
    void disconnect(Component reason);
    ConnectionRequestBuilder createConnectionRequest(RegisteredServer server);
}
