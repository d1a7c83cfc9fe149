// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;


public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private boolean cancelled;

    /**
     * Leaves from and to null; Bukkit has no such constructor.
     */
    public PlayerMoveEvent(Player player) {
        super(player);
    }

    private org.bukkit.Location from;
    private org.bukkit.Location to;

    public PlayerMoveEvent(Player player, org.bukkit.Location from, org.bukkit.Location to) {
        this(player);
        this.from = from;
        this.to = to;
    }

    public org.bukkit.Location getFrom() { return from; }
    public org.bukkit.Location getTo() { return to; }
    /**
     * Takes null, unlike Bukkit's setTo, which rejects it.
     */
    public void setTo(org.bukkit.Location to) { this.to = to; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
