/*
 * Answers PlaceholderAPI requests for the smaint identifier, using one maintenance snapshot and
 * its placeholder map per request. onRequest compares the lower-cased parameter with fixed keys.
 * State, reason and timing keys answer without a player, whitelist and bypass keys need one, and
 * any other key yields null.
 */
package com.dorlevan.smaintenance.paper.papi;

import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.dorlevan.smaintenance.paper.PaperRuntime;

import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * Own {@code smaint} identifier (persists across PlaceholderAPI reloads) exposing the
 * maintenance state. Values are read from the current maintenance snapshot and whitelist
 * on every request.
 */
public final class SMaintExpansion extends PlaceholderExpansion {

    private final PaperRuntime rt;

    public SMaintExpansion(PaperRuntime rt) {
        this.rt = rt;
    }

    @Override public String getIdentifier() { return "smaint"; }
    @Override public String getAuthor() { return "PluginDev"; }
    @Override public String getVersion() { return rt.plugin.getDescription().getVersion(); }
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        MaintenanceState s = rt.manager.snapshot();
        Map<String, String> ph = rt.placeholders(s);
        // Lower-casing lets %smaint_Reason% and %smaint_reason% resolve the same way.
        String key = params.toLowerCase();

        // Global values (no player required).
        if (key.equals("enabled")) return String.valueOf(s.isEnabled());
        // The text comes from config, with On and Off used when papi-enabled-text or
        // papi-disabled-text is absent.
        if (key.equals("enabled_formatted")) {
            return s.isEnabled()
                    ? rt.plugin.getConfig().getString("papi-enabled-text", "On")
                    : rt.plugin.getConfig().getString("papi-disabled-text", "Off");
        }
        // Map.get returns null when the snapshot's map has no such entry.
        if (key.equals("reason")) return ph.get("reason");
        if (key.equals("time_left")) return ph.get("time_left");
        if (key.equals("end_time")) return ph.get("end_time");
        if (key.equals("enabled_by")) return ph.get("enabled_by");
        // A scheduled start above zero counts as scheduled, so 0 reads as false.
        if (key.equals("scheduled")) return String.valueOf(s.getScheduledStart() > 0);
        if (key.equals("starts_in")) {
            long in = rt.manager.startsIn();
            // A zero or negative countdown shows as a dash instead of a formatted duration.
            return in > 0 ? TimeFormatter.format(in) : "-";
        }

        // With no player the key can't be resolved, so null is returned.
        if (player == null) return null;
        UUID id = player.getUniqueId();
        if (key.equals("whitelisted")) return String.valueOf(rt.whitelist.contains(id));
        if (key.equals("bypass")) {
            // The permission check needs an online Player, so an offline player counts as
            // bypassing only through the whitelist or a bypass group.
            boolean perm = player.isOnline() && player.getPlayer().hasPermission("smaintenance.bypass");
            return String.valueOf(perm || rt.whitelist.contains(id) || rt.extras.inBypassGroup(id));
        }
        return null;
    }
}
