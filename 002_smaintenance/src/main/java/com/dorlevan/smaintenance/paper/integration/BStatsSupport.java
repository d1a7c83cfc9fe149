/*
 * Starts bStats metrics for a plugin: enable constructs a Metrics instance with the given plugin
 * id and keeps no reference to it.
 */
package com.dorlevan.smaintenance.paper.integration;

import com.dorlevan.smaintenance.libs.bstats.bukkit.Metrics;

import org.bukkit.plugin.java.JavaPlugin;

/** Entry point for the bStats metrics. */
public final class BStatsSupport {

    private BStatsSupport() {
    }

    public static void enable(JavaPlugin plugin, int pluginId) {
        new Metrics(plugin, pluginId);
    }
}
