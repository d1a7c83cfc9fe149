/*
 * Callbacks fired by MaintenanceManager; onChanged follows enable, disable, schedule and cancel
 * events, but not warnings.
 */
package com.dorlevan.smaintenance.core;

import com.dorlevan.smaintenance.core.state.MaintenanceState;

public interface MaintenanceListener {
	void onEnabled(MaintenanceState state);
	void onDisabled(MaintenanceState state, boolean automatic, String by);
	void onScheduled(MaintenanceState state);
	void onScheduleCancelled();
	void onWarning(long leftMillis);
	void onChanged();
}
