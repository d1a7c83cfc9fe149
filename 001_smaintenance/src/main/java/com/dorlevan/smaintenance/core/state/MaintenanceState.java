/*
 * Holds one scope's maintenance status and pending schedule as plain private fields behind getters
 * and setters, so Gson can save and restore it field by field; copy() hands out a detached
 * snapshot that later changes do not reach.
 */
package com.dorlevan.smaintenance.core.state;

/** Mutable, persisted state of one scope. Serialised to JSON by Gson. */
public final class MaintenanceState {
    /**
     * A newly built state has enabled false, all strings null and all longs 0.
     */
    private boolean enabled;
    private String reason;
    private String enabledBy;
    private long endAt;
    private long scheduledStart;
    private long scheduledDuration;
    private String scheduledReason;
    private String scheduledBy;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean v) { this.enabled = v; }

    public String getReason() { return reason; }
    public void setReason(String v) { this.reason = v; }

    public String getEnabledBy() { return enabledBy; }
    public void setEnabledBy(String v) { this.enabledBy = v; }

    public long getEndAt() { return endAt; }
    public void setEndAt(long v) { this.endAt = v; }

    public long getScheduledStart() { return scheduledStart; }
    public void setScheduledStart(long v) { this.scheduledStart = v; }

    public long getScheduledDuration() { return scheduledDuration; }
    public void setScheduledDuration(long v) { this.scheduledDuration = v; }

    public String getScheduledReason() { return scheduledReason; }
    public void setScheduledReason(String v) { this.scheduledReason = v; }

    public String getScheduledBy() { return scheduledBy; }
    public void setScheduledBy(String v) { this.scheduledBy = v; }

    /**
     * Copies each field directly; since they are primitives or immutable Strings, the two objects
     * share nothing mutable. A field added to the class must be copied here too, or snapshots will
     * drop it.
     */
    public MaintenanceState copy() {
        MaintenanceState c = new MaintenanceState();
        c.enabled = enabled;
        c.reason = reason;
        c.enabledBy = enabledBy;
        c.endAt = endAt;
        c.scheduledStart = scheduledStart;
        c.scheduledDuration = scheduledDuration;
        c.scheduledReason = scheduledReason;
        c.scheduledBy = scheduledBy;
        return c;
    }
}
