/*
 * Decides whether the server runs behind a proxy by reading the proxy switches in the server's
 * Spigot and Paper config files, unless the caller forces standalone mode.
 */
package com.dorlevan.smaintenance.paper;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ProxyGuard {
    private ProxyGuard() {}

    public static boolean isBehindProxy(JavaPlugin plugin, boolean forceStandalone) {
        if (forceStandalone) return false;
        // plugins/<this> -> server root
        File root = plugin.getDataFolder().getAbsoluteFile().getParentFile().getParentFile();
        if (readBoolean(new File(root, "spigot.yml"), "settings.bungeecord")) return true;
        return readBoolean(new File(root, "config/paper-global.yml"), "proxies.velocity.enabled");
    }

    /**
     * A missing file, or one that fails to load, reads as false, so an unreadable config makes the
     * server count as standalone.
     */
    private static boolean readBoolean(File file, String path) {
        if (!file.isFile()) return false;
        try {
            return YamlConfiguration.loadConfiguration(file).getBoolean(path, false);
        } catch (Exception e) {
            return false;
        }
    }
}
