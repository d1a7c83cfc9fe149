package com.dorlevan.smaintenance.core.proxy;

import com.dorlevan.smaintenance.core.state.MaintenanceState;

/** Callbacks for maintenance transitions of a scope. */
public interface ProxyListener {

    void onEnabled(String scope, MaintenanceState state);

    /**
     * automatic and disabledBy are passed separately, so a handler can tell a timed end from a
     * manual one.
     */
    void onDisabled(String scope, MaintenanceState state, boolean automatic, String disabledBy);

    /** A maintenance has been scheduled. */
    void onScheduled(String scope, MaintenanceState state);

    void onScheduleCancelled(String scope);

    /** Approaching the scheduled start. */
    void onWarning(String scope, long timeLeftMillis);

    void onChanged();
}
