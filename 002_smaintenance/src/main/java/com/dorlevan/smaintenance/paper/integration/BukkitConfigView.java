/*
 * Adapts the plugin's Bukkit configuration to the core ConfigView interface, so core code reads
 * strings, ints and booleans by path and gets the default when the path is absent. Each getter
 * asks plugin.getConfig() again, so it reads whatever configuration is currently loaded.
 */
package com.dorlevan.smaintenance.paper.integration;

import com.dorlevan.smaintenance.core.config.ConfigView;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitConfigView implements ConfigView {

    private final JavaPlugin plugin;

    public BukkitConfigView(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getString(String path, String def) {
        return plugin.getConfig().getString(path, def);
    }

    @Override
    public int getInt(String path, int def) {
        return plugin.getConfig().getInt(path, def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return plugin.getConfig().getBoolean(path, def);
    }
}
