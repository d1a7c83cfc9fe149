// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;

public final class ServerPreConnectEvent implements ResultedEvent<ServerPreConnectEvent.ServerResult> {
    private final Player player;
    private ServerResult result;

    public ServerPreConnectEvent(Player player, RegisteredServer target) {
        this.player = player;
        this.result = ServerResult.allowed(target);
    }

    public Player getPlayer() { return player; }
    @Override public ServerResult getResult() { return result; }
    @Override public void setResult(ServerResult result) { this.result = result; }

    public static final class ServerResult {
        private final RegisteredServer server;

        private ServerResult(RegisteredServer server) {
            this.server = server;
        }

        public boolean isAllowed() { return server != null; }
        public Optional<RegisteredServer> getServer() { return Optional.ofNullable(server); }

        /**
         * allowed(null) gives a denied result in this stub, unlike Velocity, which rejects a null
         * server.
         */
        public static ServerResult allowed(RegisteredServer server) { return new ServerResult(server); }
        public static ServerResult denied() { return new ServerResult(null); }
    }
}
