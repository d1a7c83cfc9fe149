// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit.entity;

import com.destroystokyo.paper.Title;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    void kickPlayer(String message);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void sendTitle(Title title);
    void playSound(Location location, Sound sound, float volume, float pitch);
    @Override
    Spigot spigot();

    class Spigot extends org.bukkit.command.CommandSender.Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
