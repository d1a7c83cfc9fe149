/*
 * Checks VersionUtil.isAtLeast against server version strings. Before each group of asserts, a
 * proxy Server is installed whose getBukkitVersion returns the given text.
 */
package com.dorlevan.smaintenance.paper;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class VersionUtilTest {

    static void version(String v) {
        // Every other Server method answers null, so only getBukkitVersion carries data into the
        // checks.
        Bukkit.setServer((Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[] {Server.class},
                (proxy, method, args) -> method.getName().equals("getBukkitVersion") ? v : null));
    }

    @Test
    void comparesMajorAndMinor() {
        version("1.21.1-R0.1-SNAPSHOT");
        assertTrue(VersionUtil.isAtLeast(1, 21));
        assertTrue(VersionUtil.isAtLeast(1, 16));
        assertFalse(VersionUtil.isAtLeast(1, 22));
        assertFalse(VersionUtil.isAtLeast(2, 0));
        version("1.8.8-R0.1-SNAPSHOT");
        assertFalse(VersionUtil.isAtLeast(1, 16));
        // A version with no numbers must make every check false, even the low floor 1.8.
        version("unknown");
        assertFalse(VersionUtil.isAtLeast(1, 8));
    }
}
