/*
 * Picks one ping listener: the Paper handler when Features.paperPing() is true, otherwise the
 * MOTD-only Spigot fallback. It then registers that listener with the plugin manager.
 */
package com.dorlevan.smaintenance.paper.ping;

import com.dorlevan.smaintenance.paper.Features;
import com.dorlevan.smaintenance.paper.PaperRuntime;

import org.bukkit.event.Listener;

/** Registers the ping handler matching the server's available API. */
public final class PingRegistrar {

    private PingRegistrar() {}

    public static void register(PaperRuntime rt) {
        Listener l = Features.paperPing() ? new PaperPingHandler(rt) : new SpigotPingHandler(rt);
        rt.plugin.getServer().getPluginManager().registerEvents(l, rt.plugin);
    }
}
