// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.event.proxy;

import com.velocitypowered.api.proxy.server.ServerPing;

public final class ProxyPingEvent {
    private ServerPing ping;

    public ProxyPingEvent(ServerPing ping) {
        this.ping = ping;
    }

    public ServerPing getPing() { return ping; }
    public void setPing(ServerPing ping) { this.ping = ping; }
}
