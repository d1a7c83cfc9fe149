/*
 * Compares the running Minecraft version with a major.minor pair, using the text before the first
 * "-" of the Bukkit version.
 */
package com.dorlevan.smaintenance.paper;

import org.bukkit.Bukkit;

public final class VersionUtil {
    private VersionUtil() {}

    /** Reads the Minecraft version from the Bukkit version, as in "1.21.1-R0.1-SNAPSHOT". */
    public static boolean isAtLeast(int major, int minor) {
        String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        try {
            int ma = Integer.parseInt(parts[0]);
            int mi = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            // For example, "1.21.1-R0.1-SNAPSHOT" gives ma=1 and mi=21, so isAtLeast(1, 20) is
            // true and isAtLeast(1, 22) is false. A non-numeric part gives false.
            return ma > major || (ma == major && mi >= minor);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
