/*
 * Static facade that lets other plugins read and toggle maintenance through one shared
 * PaperRuntime. init must run before any other call, and shutdown clears the runtime again. Every
 * query goes through rt(), so calls made outside that window throw IllegalStateException instead
 * of returning a default.
 */
package com.dorlevan.smaintenance.api;

import com.dorlevan.smaintenance.paper.PaperRuntime;

import java.util.UUID;

/** Public surface for other plugins (Paper side). */
public final class SMaintenanceAPI {
    private static volatile PaperRuntime runtime;

    private SMaintenanceAPI() {}

    /** Called by the plugin on enable. */
    public static void init(PaperRuntime rt) {
        runtime = rt;
    }

    public static void shutdown() {
        runtime = null;
    }

    /**
     * Reads the volatile field once into a local, so the null check and the returned runtime are
     * the same object even if shutdown runs at the same time.
     */
    private static PaperRuntime rt() {
        PaperRuntime r = runtime;
        if (r == null) throw new IllegalStateException("sMaintenance is not enabled");
        return r;
    }

    public static boolean isEnabled() {
        return rt().manager.isEnabled();
    }

    public static boolean enable(String by, long durationMillis, String reason) {
        return rt().tryEnable(by, durationMillis, reason);
    }

    public static boolean disable(String by) {
        return rt().tryDisable(by);
    }

    public static boolean isWhitelisted(UUID id) {
        return rt().whitelist.contains(id);
    }

    public static long timeLeftMillis() {
        return rt().manager.timeLeft();
    }
}
