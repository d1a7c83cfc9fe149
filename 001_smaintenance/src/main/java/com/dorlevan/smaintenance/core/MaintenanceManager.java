/*
 * Drives one maintenance state through manual enable and disable, timed expiry and delayed starts.
 * Every public method takes the same lock, changes the MaintenanceState in place, and then
 * notifies the listener with a copy; callbacks run while the lock is held. Nothing time-based
 * happens on its own: tick must be called periodically to end timed maintenance, start a due
 * schedule and send countdown warnings. An endAt or scheduledStart of zero means none is set.
 */
package com.dorlevan.smaintenance.core;

import com.dorlevan.smaintenance.core.state.MaintenanceState;

public final class MaintenanceManager {

	private final TimeSource time;
	private final MaintenanceState state;
	private final MaintenanceListener listener;
	private final long[] warningSeconds;
	/**
	 * Smallest warning mark already announced for the current schedule; MAX_VALUE means none has
	 * been announced yet.
	 */
	private long lastWarnedSeconds = Long.MAX_VALUE;

	public MaintenanceManager(TimeSource time, MaintenanceState state,
			MaintenanceListener listener, long[] warningSeconds) {
		this.time = time;
		this.state = state;
		this.listener = listener;
		this.warningSeconds = warningSeconds;
	}

	public synchronized boolean enable(String by, long durationMillis, String reason) {
		if (state.isEnabled()) return false;
		applyEnable(by, durationMillis, reason);
		return true;
	}

	private void applyEnable(String by, long durationMillis, String reason) {
		state.setEnabled(true);
		state.setEnabledBy(by);
		state.setReason(reason);
		// A duration of zero or less stores endAt 0, so maintenance runs until it is disabled.
		state.setEndAt(durationMillis > 0 ? time.now() + durationMillis : 0L);
		listener.onEnabled(state.copy());
		listener.onChanged();
	}

	public synchronized boolean disable(String by) {
		if (!state.isEnabled()) return false;
		applyDisable(by, false);
		return true;
	}

	private void applyDisable(String by, boolean automatic) {
		state.setEnabled(false);
		state.setEndAt(0L);
		// Only enabled and endAt change, so the copy still carries the previous enabledBy and
		// reason.
		listener.onDisabled(state.copy(), automatic, by);
		listener.onChanged();
	}

	/**
	 * A new schedule replaces any pending one without firing onScheduleCancelled, and it is
	 * accepted even while maintenance is on.
	 */
	public synchronized boolean schedule(String by, long delayMillis, long durationMillis, String reason) {
		if (delayMillis <= 0) return false;
		state.setScheduledStart(time.now() + delayMillis);
		state.setScheduledDuration(durationMillis);
		state.setScheduledReason(reason);
		state.setScheduledBy(by);
		// Resetting lets every warning mark fire again for the new countdown.
		lastWarnedSeconds = Long.MAX_VALUE;
		listener.onScheduled(state.copy());
		listener.onChanged();
		return true;
	}

	public synchronized boolean cancelSchedule() {
		if (state.getScheduledStart() <= 0) return false;
		clearSchedule();
		listener.onScheduleCancelled();
		listener.onChanged();
		return true;
	}

	private void clearSchedule() {
		state.setScheduledStart(0L);
		state.setScheduledDuration(0L);
		state.setScheduledReason(null);
		state.setScheduledBy(null);
	}

	public synchronized boolean extend(long millis) {
		if (!state.isEnabled() || state.getEndAt() <= 0 || millis <= 0) return false;
		long next = state.getEndAt() + millis;
		// A sum that overflows wraps negative, so it is rejected instead of moving the end
		// earlier.
		if (next < state.getEndAt()) return false;
		state.setEndAt(next);
		listener.onChanged();
		return true;
	}

	public synchronized void tick() {
		long now = time.now();
		// Expiry is handled before the schedule, so a schedule due in the same tick starts a fresh
		// enable.
		if (state.isEnabled() && state.getEndAt() > 0 && now >= state.getEndAt()) {
			applyDisable(null, true);
		}
		long start = state.getScheduledStart();
		if (start > 0) {
			long left = start - now;
			if (left <= 0) {
				String by = state.getScheduledBy();
				String reason = state.getScheduledReason();
				long duration = state.getScheduledDuration();
				clearSchedule();
				// If maintenance is already on, the due schedule is dropped and only onChanged
				// fires.
				if (!state.isEnabled()) applyEnable(by, duration, reason);
				else listener.onChanged();
			} else {
				warn(left);
			}
		}
	}

	private void warn(long leftMillis) {
		// Rounds up: 29001 ms gives 30 s, so a 30 s mark fires as soon as 30 s or less remain.
		long leftSeconds = (leftMillis + 999) / 1000;
		long best = -1;
		// Picks the smallest mark at or above the seconds left and below the last one announced.
		// With marks 60, 30 and 10 and 26 s left, 30 wins. If ticks skip from 61 s to 5 s, only 10
		// fires, and only once.
		for (long mark : warningSeconds) {
			if (leftSeconds <= mark && mark < lastWarnedSeconds) {
				if (best < 0 || mark < best) best = mark;
			}
		}
		if (best >= 0) {
			lastWarnedSeconds = best;
			listener.onWarning(leftMillis);
		}
	}

	public synchronized MaintenanceState snapshot() {
		return state.copy();
	}

	public synchronized boolean isEnabled() { return state.isEnabled(); }

	/**
	 * Returns 0 both when maintenance is off and when it is on with no end time.
	 */
	public synchronized long timeLeft() {
		if (!state.isEnabled() || state.getEndAt() <= 0) return 0;
		return Math.max(0, state.getEndAt() - time.now());
	}

	public synchronized long startsIn() {
		if (state.getScheduledStart() <= 0) return 0;
		return Math.max(0, state.getScheduledStart() - time.now());
	}
}
