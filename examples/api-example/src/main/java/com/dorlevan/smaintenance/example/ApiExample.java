/*
 * Shows another plugin using the maintenance API. It listens for maintenance starts to veto or
 * relabel them. Its command reads the status, turns maintenance on or off, and checks one name
 * against the whitelist.
 */
package com.dorlevan.smaintenance.example;

import com.dorlevan.smaintenance.api.MaintenanceEnableEvent;
import com.dorlevan.smaintenance.api.SMaintenanceAPI;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Another plugin's side of the API: reads and toggles maintenance, and vets each start. */
public final class ApiExample extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        // Without this registration the MaintenanceEnableEvent handler below is never called.
        getServer().getPluginManager().registerEvents(this, this);
    }

    /** Refuses a start whose reason says "forbidden"; tags every other reason. */
    @EventHandler
    public void onEnable(MaintenanceEnableEvent e) {
        // The match is case-sensitive, and returning right after cancelling keeps a vetoed reason
        // from also being tagged.
        if (e.getReason().contains("forbidden")) {
            e.setCancelled(true);
            return;
        }
        e.setReason("[example] " + e.getReason());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false lets Bukkit show the command's usage text.
        if (args.length == 0) return false;
        switch (args[0]) {
            case "status" -> sender.sendMessage("enabled=" + SMaintenanceAPI.isEnabled()
                    + " left=" + SMaintenanceAPI.timeLeftMillis() / 1000 + "s");
            case "on" -> {
                // Minutes default to 0, and a non-numeric value makes parseLong throw
                // NumberFormatException. For example, 5 minutes becomes 5 * 60000 = 300000 ms.
                long minutes = args.length > 1 ? Long.parseLong(args[1]) : 0;
                // The reason is every argument from index 2 on, so "on 5 down for update" gives
                // "down for update". With just "on", the range is 1..1 and the reason is empty.
                String reason = String.join(" ", Arrays.copyOfRange(args, Math.min(2, args.length), args.length));
                sender.sendMessage("enable: " + SMaintenanceAPI.enable(sender.getName(), minutes * 60_000L, reason));
            }
            case "off" -> sender.sendMessage("disable: " + SMaintenanceAPI.disable(sender.getName()));
            case "wl" -> {
                if (args.length < 2) return false;
                // Builds the name-based UUID that offline-mode servers assign to a player name.
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[1]).getBytes(StandardCharsets.UTF_8));
                sender.sendMessage(args[1] + " whitelisted: " + SMaintenanceAPI.isWhitelisted(id));
            }
            default -> { return false; }
        }
        return true;
    }
}
