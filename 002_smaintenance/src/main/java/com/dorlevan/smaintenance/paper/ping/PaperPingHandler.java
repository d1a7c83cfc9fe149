package com.dorlevan.smaintenance.paper.ping;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import com.destroystokyo.paper.profile.PlayerProfile;
import com.dorlevan.smaintenance.paper.PaperRuntime;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Paper ping handling via {@link PaperServerListPingEvent}: MOTD, version text with protocol
 * {@code -1}, player counts and the hover sample. Registered only when
 * {@link com.dorlevan.smaintenance.paper.Features#paperPing()} is true.
 */
public final class PaperPingHandler implements Listener {

    private final PaperRuntime rt;

    public PaperPingHandler(PaperRuntime rt) {
        this.rt = rt;
    }

    @EventHandler
    public void onPing(PaperServerListPingEvent e) {
        // Outside maintenance the ping is left as the server built it.
        if (!rt.manager.isEnabled()) return;
        Map<String, String> ph = rt.placeholders(rt.manager.snapshot());

        String l1 = rt.text.legacyKick(rt.messages.raw("motd-line1", ph));
        String l2 = rt.text.legacyKick(rt.messages.raw("motd-line2", ph));
        // The two configured lines are joined with a newline to form the two-line MOTD.
        e.setMotd(l1 + "\n" + l2);

        // Custom version string in the server list; protocol -1 marks it as incompatible.
        e.setVersion(rt.text.legacyKick(rt.messages.raw("motd-version", ph)));
        e.setProtocolVersion(-1);

        // Unless show-real-online is set, online and max counts both show zero.
        if (!rt.plugin.getConfig().getBoolean("show-real-online", false)) {
            e.setNumPlayers(0);
            e.setMaxPlayers(0);
        }

        // Hover sample: one profile per hover line.
        e.getPlayerSample().clear();
        String hover = rt.text.legacyKick(rt.messages.raw("motd-hover", ph));
        // Lines the profile factory rejects are skipped instead of aborting the whole sample.
        for (String line : hover.split("\n")) {
            PlayerProfile profile = profile(line);
            if (profile != null) e.getPlayerSample().add(profile);
        }
    }

    /** Build a profile whose displayed "name" is the given line, or null if the name is rejected. */
    private static PlayerProfile profile(String line) {
        try {
            // A random UUID per line keeps entries distinct; only the line text is shown as the
            // name.
            return Bukkit.createProfile(UUID.randomUUID(), line);
        } catch (IllegalArgumentException invalidName) {
            return null;
        }
    }
}
