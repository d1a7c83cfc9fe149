// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}
