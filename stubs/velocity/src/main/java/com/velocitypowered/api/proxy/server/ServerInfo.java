// Stand-in for the Velocity API (not served): only the members this plugin and bStats call.
package com.velocitypowered.api.proxy.server;

public final class ServerInfo {
    private final String name;

    public ServerInfo(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
