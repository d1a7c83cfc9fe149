// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package com.destroystokyo.paper.event.server;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.server.ServerListPingEvent;

public class PaperServerListPingEvent extends ServerListPingEvent {
    private final List<PlayerProfile> sample = new ArrayList<>();
    private String version;
    private int protocol;

    public PaperServerListPingEvent(String motd, int numPlayers, int maxPlayers, String version, int protocol) {
        super(motd, numPlayers, maxPlayers);
        this.version = version;
        this.protocol = protocol;
    }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getProtocolVersion() { return protocol; }
    public void setProtocolVersion(int protocol) { this.protocol = protocol; }
    public void setNumPlayers(int n) { this.numPlayers = n; }
    /**
     * The list starts empty here, while Paper's starts with the server's own sample of online
     * players.
     */
    public List<PlayerProfile> getPlayerSample() { return sample; }
}
