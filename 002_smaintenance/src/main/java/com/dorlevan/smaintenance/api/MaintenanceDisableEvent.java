package com.dorlevan.smaintenance.api;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired before maintenance is disabled by a command, the GUI or the API; cancelling keeps it on. */
public final class MaintenanceDisableEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final String by;
    private boolean cancelled;

    public MaintenanceDisableEvent(String by) {
        this.by = by;
    }

    public String getBy() { return by; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
