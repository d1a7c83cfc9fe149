/*
 * Records once, at startup, which optional server capabilities are present, by probing for classes
 * and checking the server version, and exposes each result through a static getter. detect must
 * run before any getter or summary is used, because until then every flag holds Java's default
 * false. PaperRuntime's constructor reads hexColors, folia and bossbar, so it depends on that
 * order. A name in the disabled set, such as "folia", forces that flag off before any probe runs.
 */
package com.dorlevan.smaintenance.paper;

import java.util.Set;

public final class Features {
    private static boolean bossbar, hexColors, paperPing, folia, adventureNative, protocolLib, asyncLogin;

    private Features() {}

    public static void detect(Set<String> disabled) {
        bossbar = !disabled.contains("bossbar") && hasClass("org.bukkit.boss.BossBar");
        hexColors = !disabled.contains("hexColors") && VersionUtil.isAtLeast(1, 16);
        paperPing = !disabled.contains("paperPing") && hasClass("com.destroystokyo.paper.event.server.PaperServerListPingEvent");
        folia = !disabled.contains("folia") && hasClass("io.papermc.paper.threadedregions.RegionizedServer");
        adventureNative = !disabled.contains("adventureNative") && hasClass("com.dorlevan.smaintenance.libs.kyori.adventure.audience.Audience") && hasClass("io.papermc.paper.text.PaperComponents");
        // asyncLogin needs both the Paper ping event class and a version check of 1.21 or later.
        asyncLogin = !disabled.contains("asyncLogin") && hasClass("com.destroystokyo.paper.event.server.PaperServerListPingEvent") && VersionUtil.isAtLeast(1, 21);
        protocolLib = !disabled.contains("protocolLib") && hasClass("com.comphenix.protocol.ProtocolLibrary");
    }

    public static boolean hasClass(String name) {
        // Class.forName also initializes the class it finds. Only a missing class counts as
        // absent; other errors reach the caller.
        try { Class.forName(name); return true; } catch (ClassNotFoundException e) { return false; }
    }

    public static boolean bossbar() { return bossbar; }
    public static boolean hexColors() { return hexColors; }
    public static boolean paperPing() { return paperPing; }
    public static boolean folia() { return folia; }
    public static boolean adventureNative() { return adventureNative; }
    public static boolean protocolLib() { return protocolLib; }
    public static boolean asyncLogin() { return asyncLogin; }

    public static String summary() {
        return "bossbar=" + bossbar + ", hexColors=" + hexColors + ", paperPing=" + paperPing
            + ", folia=" + folia + ", adventureNative=" + adventureNative
            + ", protocolLib=" + protocolLib + ", asyncLogin=" + asyncLogin;
    }
}
