// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    InventoryHolder getHolder();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    void clear();
}
