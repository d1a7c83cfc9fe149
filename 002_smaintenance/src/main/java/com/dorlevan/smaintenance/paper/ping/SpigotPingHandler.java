/*
 * While maintenance is enabled, sets a two-line server-list MOTD built from the motd-line1 and
 * motd-line2 messages.
 */
package com.dorlevan.smaintenance.paper.ping;

import com.dorlevan.smaintenance.paper.PaperRuntime;

import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

/**
 * Fallback ping handling when the Paper ping event isn't available: only the MOTD is set.
 */
public final class SpigotPingHandler implements Listener {

    private final PaperRuntime rt;

    public SpigotPingHandler(PaperRuntime rt) {
        this.rt = rt;
    }

    @EventHandler
    public void onPing(ServerListPingEvent e) {
        // When maintenance is off, the event is left untouched and the server's normal MOTD shows.
        if (!rt.manager.isEnabled()) return;
        Map<String, String> ph = rt.placeholders(rt.manager.snapshot());
        String l1 = rt.text.legacyKick(rt.messages.raw("motd-line1", ph));
        String l2 = rt.text.legacyKick(rt.messages.raw("motd-line2", ph));
        // Each line is first serialised to a §-string, and the newline places them on the list's
        // two MOTD lines.
        e.setMotd(l1 + "\n" + l2);
    }
}
