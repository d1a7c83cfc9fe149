// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit;

public enum Material {
    STONE, REDSTONE_BLOCK, EMERALD_BLOCK, CLOCK, PAPER, BOOK, WRITTEN_BOOK
}
