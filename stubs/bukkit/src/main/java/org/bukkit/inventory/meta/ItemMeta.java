// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit.inventory.meta;

public interface ItemMeta {
    String getDisplayName();
    void setDisplayName(String name);
}
