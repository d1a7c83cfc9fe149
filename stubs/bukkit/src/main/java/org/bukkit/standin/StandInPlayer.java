// Stand-in for the Paper server (not served): a simulated player that prints what it receives.
package org.bukkit.standin;

import com.destroystokyo.paper.Title;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    volatile Location location = new Location(null, 0, 64, 0);
    volatile Inventory open;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = offlineId(name);
    }

    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { return location; }
    @Override public boolean isOnline() { return server.online(name) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean isOp() { return server.isOp(id); }
    /**
     * Ops pass every check here; in Bukkit, ops still lack permissions whose default is false.
     */
    @Override public boolean hasPermission(String p) { return isOp() || server.permissions(name).contains(p); }
    @Override public boolean isPermissionSet(String p) { return server.permissions(name).contains(p); }
    @Override public void sendMessage(String message) { server.print(name, "chat", message); }
    /**
     * Fires only PlayerQuitEvent; Bukkit first fires PlayerKickEvent, which can cancel the kick.
     */
    @Override public void kickPlayer(String message) { server.print(name, "kick", message); server.quit(this); }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print(name, "title", title + " | " + subtitle);
    }

    @Override
    public void sendTitle(Title title) {
        sendTitle(BaseComponent.toPlainText(title.getTitle()), BaseComponent.toPlainText(title.getSubtitle()), 0, 0, 0);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name, "sound", sound.name());
    }

    @Override
    public void openInventory(Inventory inventory) {
        open = inventory;
        server.print(name, "inventory", inventory.toString());
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                sendMessage(ChatMessageType.CHAT, components);
            }

            @Override
            public void sendMessage(ChatMessageType type, BaseComponent... components) {
                server.print(name, type == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", BaseComponent.toPlainText(components));
            }
        };
    }

    /** Runs on the main thread while the player is online, else the retired callback. */
    @Override
    public EntityScheduler getScheduler() {
        // Schedules even for an offline player and calls retired when the task comes due; Folia's
        // EntityScheduler returns null for a removed entity.
        return (plugin, task, retired) -> server.main(plugin, () -> {
            if (isOnline()) task.accept(() -> { });
            else if (retired != null) retired.run();
        }, 0, 0)::cancel;
    }
}
