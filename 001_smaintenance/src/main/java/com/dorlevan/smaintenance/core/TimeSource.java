/*
 * Supplies the clock that MaintenanceManager adds millisecond durations to.
 */
package com.dorlevan.smaintenance.core;

public interface TimeSource {
	long now();
}
