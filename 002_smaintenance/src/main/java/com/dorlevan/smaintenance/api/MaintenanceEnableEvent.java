/*
 * Carries a pending maintenance start to listeners: the requester is fixed at construction, while
 * the duration and reason stay mutable so a listener can rewrite them, and the cancelled flag lets
 * any listener stop the start.
 */
package com.dorlevan.smaintenance.api;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before maintenance is enabled. Listeners may cancel it or change the duration and reason,
 * which are then the ones used.
 */
public final class MaintenanceEnableEvent extends Event implements Cancellable {
    /**
     * Bukkit finds listeners through the static getHandlerList, so the one shared list is returned
     * by both it and getHandlers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String by;
    private long durationMillis;
    private String reason;
    private boolean cancelled;

    public MaintenanceEnableEvent(String by, long durationMillis, String reason) {
        this.by = by;
        this.durationMillis = durationMillis;
        this.reason = reason;
    }

    public String getBy() { return by; }
    public long getDurationMillis() { return durationMillis; }
    /**
     * For example, the test listener Vetting turns a requested duration of 0 into 120_000 ms,
     * which the status line then shows as 2m.
     */
    public void setDurationMillis(long durationMillis) { this.durationMillis = durationMillis; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
