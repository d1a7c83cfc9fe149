// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** Stand-in for PlaceholderAPI's expansion base: register() adds it to the replacement table. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
