/*
 * Boots the plugin in a StandInServer for each test, drives it with console lines, and checks the
 * server's output lines and the files the plugin writes. start writes config.yml and loads the
 * plugin. expect and absent read the shared output queue and keep unmatched lines in seen, so a
 * later expect can still find them. One WebServices instance for the whole class answers the
 * update query and records webhook posts. Several tests stop and restart the server to check the
 * state kept across restarts.
 */
package com.dorlevan.smaintenance.paper;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlevan.smaintenance.api.MaintenanceEnableEvent;
import com.dorlevan.smaintenance.api.SMaintenanceAPI;

import standin.web.WebServices;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every server job, typed at the stand-in server's console with the plugin loaded from its plugin.yml. */
class ServerJobsTest {

    /**
     * JUnit gives each test a fresh directory, and every plugin file lives under it.
     */
    @TempDir Path dir;
    StandInServer server;
    JavaPlugin plugin;
    /**
     * Holds output lines read while waiting for some other text. expect searches it first and
     * removes what it matches, so lines that arrive out of order are not lost.
     */
    final List<String> seen = new ArrayList<>();

    static WebServices web;
    /**
     * Set by a test before start to add LuckPerms and PlaceholderAPI to the server.
     */
    boolean companions;

    @BeforeAll
    static void webStandIn() throws Exception {
        web = new WebServices(0, "0.2.0", List.of());
        // Set before any test loads the plugin, so the update check asks this local server.
        System.setProperty("smaintenance.update-api", "http://127.0.0.1:" + web.port());
    }

    @AfterAll
    static void stopWeb() {
        web.stop();
    }

    /** The Folia marker class is on this classpath, so a non-Folia server turns that feature off. */
    void start(boolean folia, String... config) throws Exception {
        Path data = dir.resolve("plugins/sMaintenance");
        Files.createDirectories(data);
        List<String> lines = new ArrayList<>(List.of(config));
        // The folia entry is added only when the test passes no disabled-features line, so a test
        // that lists features must include folia itself, as loginGates and pingPaperAndSpigot do.
        if (!folia && lines.stream().noneMatch(l -> l.startsWith("disabled-features"))) lines.add("disabled-features: [folia]");
        Files.writeString(data.resolve("config.yml"), String.join("\n", lines) + "\n");
        // Lines left from an earlier server in the same test must not satisfy this one's expects.
        seen.clear();
        server = new StandInServer(dir.toFile(), folia);
        if (companions) {
            server.withLuckPerms();
            server.present("PlaceholderAPI");
        }
        StandInServer.bstatsOff(dir.resolve("plugins/bStats/config.yml").toFile());
        plugin = server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    /**
     * Sends the console lines, then returns the first buffered line containing text, or else polls
     * the output for up to 65 s. That window covers the recurring test, whose start can be a
     * minute away. fail throws, so the return only satisfies the compiler.
     */
    String expect(String text, String... lines) throws Exception {
        for (String l : lines) server.console(l);
        long end = System.currentTimeMillis() + 65_000;
        // Removing inside the for-each is fine here because the method returns at once, so the
        // iterator is never advanced again.
        for (String s : seen) if (s.contains(text)) { seen.remove(s); return s; }
        while (System.currentTimeMillis() < end) {
            String s = server.output.poll(100, TimeUnit.MILLISECONDS);
            if (s == null) continue;
            if (s.contains(text)) return s;
            seen.add(s);
        }
        return fail("no line with \"" + text + "\"; saw " + seen);
    }

    /**
     * Waits 300 ms, then moves everything queued into seen, so only lines from that window are
     * checked, and they stay available to later expects.
     */
    void absent(String text) throws Exception {
        Thread.sleep(300);
        server.output.drainTo(seen);
        assertTrue(seen.stream().noneMatch(s -> s.contains(text)), () -> text + " in " + seen);
    }

    @Test
    void startGuiAndReload() throws Exception {
        start(false, "kick-delay-seconds: 0");
        assertTrue(new File(dir.toFile(), "plugins/bStats/config.yml").exists());
        server.console("op Admin");
        server.console("join Admin");
        server.console("perm Mod smaintenance.command");
        server.console("perm Mod smaintenance.bypass");
        server.console("join Mod");
        expect("[Admin] inventory: Техработы [11: Включить техработы, 13: Продлить на 10m, 14: Продлить на 1h, 15: Состояние: OFF, 22: Белый список: 0]", "as Admin maint");
        expect("click by Admin: cancelled", "click Admin 11");
        expect("[Admin] chat: [sMaintenance] Техработы включены");
        expect("15: Состояние: ON");
        // Slot 40 holds no listed item, yet the click is still cancelled, as is any drag.
        expect("click by Admin: cancelled", "click Admin 40");
        expect("drag by Admin: cancelled", "drag Admin");
        expect("[Admin] chat: [sMaintenance] Белый список (0): -", "click Admin 22");
        server.console("as Mod maint");
        // Mod's click does not switch maintenance off: the state still reads ON until Admin clicks
        // slot 11.
        expect("click by Mod: cancelled", "click Mod 11");
        expect("15: Состояние: ON");
        server.console("click Admin 11");
        expect("[Admin] chat: [sMaintenance] Техработы выключены игроком Admin");
        // Both a sender who is not online and the bare console get the usage text that follows the
        // false return of onCommand.
        expect("/maint (menu) | /maint reload", "as Bob maint", "maint");
        expect("[Mod] chat: [sMaintenance] Недостаточно прав", "as Mod maint reload");
        // The new prefix in the reply proves the reply was built from the file reread by reload.
        Files.writeString(dir.resolve("plugins/sMaintenance/config.yml"), "prefix: \"[R] \"\ndisabled-features: [folia]\n");
        expect("[console] chat: [R] Конфигурация перезагружена", "maint reload");
        server.stop();
        // data.json is checked after stop and still names Admin as enabledBy, even though Admin
        // later switched maintenance off.
        assertTrue(Files.readString(dir.resolve("plugins/sMaintenance/data.json")).contains("\"enabledBy\": \"Admin\""));
    }

    @Test
    void loginGates() throws Exception {
        // With bypass-limit 1, the online op Admin fills the limit, so Vip is refused. With a 60 s
        // notify cooldown, Steve's second attempt gives Admin no new notice.
        start(false, "bypass-limit: 1", "notify-cooldown-seconds: 60");
        server.console("op Admin");
        server.console("perm Admin smaintenance.notify");
        server.console("join Admin");
        assertTrue(SMaintenanceAPI.enable("Admin", 0, "Update"));
        expect("[Steve] kick: Сервер на техработах. / Причина: Update", "join Steve");
        expect("[Admin] chat: [sMaintenance] Steve пытался зайти");
        expect("[Steve] kick:", "join Steve");
        absent("Steve пытался");
        server.console("op Vip");
        expect("[Vip] kick: Достигнут лимит", "join Vip");
        server.stop();
        // The legacy login gate, where async login is turned off. A hex colour in the kick takes
        // the server's own form, so no part of it shows as text.
        Files.createDirectories(dir.resolve("plugins/sMaintenance/lang"));
        Files.writeString(dir.resolve("plugins/sMaintenance/lang/ru.yml"), "kick-blocked: \"<#ff5500>Сервер на техработах.\"\n");
        // Turning off asyncLogin sends logins through the legacy listener. Maintenance stayed on
        // across the restart, so enable returns false.
        start(false, "disabled-features: [folia, asyncLogin]");
        assertFalse(SMaintenanceAPI.enable("x", 0, "again"), "still on after the restart");
        expect("[Steve] kick: Сервер на техработах.", "join Steve");
    }

    @Test
    void enablingKicksAfterTheDelayOrFreezesInViewOnly() throws Exception {
        start(false, "kick-delay-seconds: 1");
        server.console("join Steve");
        SMaintenanceAPI.enable("CONSOLE", 60_000, "Later");
        // With a kick delay of 1 s, Steve is still online after the 300 ms that absent waits, and
        // is kicked afterwards.
        absent("[Steve] kick");
        expect("[Steve] kick: Сервер закрыт на техработы. / Причина: Later");
        SMaintenanceAPI.disable("CONSOLE");
        server.stop();
        // In view-only mode players stay online, but each listed action is cancelled and moves are
        // snapped back, while a bypass holder acts freely.
        start(false, "view-only: true");
        server.console("join Steve");
        server.console("perm Builder smaintenance.bypass");
        server.console("join Builder");
        SMaintenanceAPI.enable("CONSOLE", 0, "");
        expect("[Steve] chat: [sMaintenance] Идут техработы: вы можете остаться");
        for (String act : List.of("break", "place", "interact", "drop", "pickup", "chat", "damage")) {
            expect(act + " by Steve: cancelled", act + " Steve");
        }
        expect("move by Steve: snapped back", "move Steve");
        expect("break by Builder: allowed", "break Builder");
        expect("move by Builder: moved", "move Builder");
    }

    @Test
    void pingPaperAndSpigot() throws Exception {
        start(false);
        expect("motd: A Minecraft Server", "ping");
        SMaintenanceAPI.enable("CONSOLE", 0, "Update");
        expect("motd: Техработы / Update", "ping");
        expect("version: Техработы (protocol -1)");
        expect("players: 0/0");
        expect("sample: Причина: Update");
        server.stop();
        // With paperPing off, the motd still changes, but the version line is the server's own.
        start(false, "disabled-features: [folia, paperPing]");
        expect("motd: Техработы / Update", "ping");
        expect("version: Paper 1.21.1 (protocol 767)");
    }

    /**
     * Cancels a start whose reason is "no". For every event, cancelled or not, it sets the
     * duration to 120_000 ms and the reason to "vetted".
     */
    public static final class Vetting implements Listener {
        @EventHandler
        public void onEnable(MaintenanceEnableEvent e) {
            if (e.getReason().equals("no")) e.setCancelled(true);
            e.setDurationMillis(120_000);
            e.setReason("vetted");
        }
    }

    @Test
    void apiForOtherPlugins() throws Exception {
        start(false);
        server.registerEvents(new Vetting(), plugin);
        assertFalse(SMaintenanceAPI.enable("Other", 0, "no"));
        assertFalse(SMaintenanceAPI.isEnabled());
        assertTrue(SMaintenanceAPI.enable("Other", 0, "yes"));
        expect("Причина: vetted. Осталось: 2m");
        // Less than 120_000 is allowed because some time passes between the enable and this check.
        assertTrue(SMaintenanceAPI.timeLeftMillis() > 110_000);
        assertFalse(SMaintenanceAPI.isWhitelisted(java.util.UUID.randomUUID()));
        assertTrue(SMaintenanceAPI.disable("Other"));
        server.stop();
        // After stop the API has been shut down, so it throws.
        assertThrows(IllegalStateException.class, SMaintenanceAPI::isEnabled);
    }

    @Test
    void recurringWarnsCountsDownStartsAndEnds() throws Exception {
        // The start is the next whole minute; a few seconds are left for the first tick and a warning.
        if (LocalTime.now().getSecond() >= 55) Thread.sleep((61 - LocalTime.now().getSecond()) * 1000L);
        String at = LocalTime.now().plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        // The start is less than 120 s away, inside the lead time, so the countdown bar shows at
        // once. The 2 s warning mark and the 2 s duration make the whole sequence end soon after
        // the start.
        start(false, "recurring: [\"daily " + at + " 2s Nightly\"]", "warning-marks: [2]", "recurring-lead-seconds: 120");
        server.console("join Steve");
        expect("[Steve] bossbar: Техработы начнутся через");
        // A player who joins again gets the countdown bar again.
        seen.clear();
        expect("Steve left", "quit Steve");
        expect("Steve joined", "join Steve");
        seen.clear();
        expect("[Steve] bossbar: Техработы начнутся через");
        expect("[Steve] chat: [sMaintenance] Техработы начнутся через "); // 2s or, on a late tick, 1s
        expect("[Steve] sound: BLOCK_NOTE_BLOCK_PLING");
        expect("[Steve] bossbar: (removed)");
        expect("[Steve] kick: Сервер закрыт на техработы. / Причина: Nightly");
        expect("[console] chat: [sMaintenance] Техработы завершены по таймеру.");
        // The maintenance log must record the scheduling, the start by the recurring entry and the
        // end by the timer.
        String log = Files.readString(dir.resolve("plugins/sMaintenance/logs/maintenance.log"));
        assertTrue(log.contains("SCHEDULED scope=server by=recurring"), log);
        assertTrue(log.contains("ENABLED scope=server by=recurring"), log);
        assertTrue(log.contains("DISABLED scope=server by=timer"), log);
    }

    @Test
    void foliaRunsOnTheRegionisedSchedulers() throws Exception {
        // With folia true, start leaves the Folia feature on.
        start(true);
        server.console("join Steve");
        SMaintenanceAPI.enable("CONSOLE", 0, "Folia");
        expect("[Steve] kick: Сервер закрыт на техработы. / Причина: Folia");
        expect("Steve left");
    }

    @Test
    void luckPermsPlaceholderApiWebhookAndUpdateNotice() throws Exception {
        // Must be set before start, which reads it when building the server.
        companions = true;
        Files.createDirectories(dir.resolve("plugins/sMaintenance/lang"));
        Files.writeString(dir.resolve("plugins/sMaintenance/lang/ru.yml"), "kick-blocked: \"Closed: %smaint_reason%\"\n");
        start(false, "bypass-groups: [staff]", "discord-enabled: true", "papi-enabled-text: \"Yes\"",
                "discord-url: \"http://127.0.0.1:" + web.port() + "/webhook\"");
        // The update check runs off the main thread, so it is given time to finish before Admin
        // joins.
        Thread.sleep(1000); // the update check runs off the main thread
        server.console("perm Admin smaintenance.notify");
        server.console("perm Admin smaintenance.bypass");
        expect("[Admin] chat: [sMaintenance] Доступна новая версия sMaintenance: 0.2.0 (у вас 0.1.1)", "join Admin");
        web.webhooks.clear();
        SMaintenanceAPI.enable("CONSOLE", 0, "Update");
        // Waits up to 5 s for the webhook post, which arrives asynchronously.
        String post = web.webhooks.poll(5, TimeUnit.SECONDS);
        assertTrue(post != null && post.contains("Техработы включены") && post.contains("Причина: Update"), post);
        // Eve joins during maintenance because she is in the staff group listed in bypass-groups.
        // Bob's prefix set here then appears in Admin's notice.
        expect("Eve joined", "lp user Eve parent add staff", "join Eve");
        expect("[Bob] kick: Closed: Update", "lp user Bob meta setprefix [B]", "join Bob");
        expect("[Admin] chat: [sMaintenance] [B]Bob пытался");
        // An unknown placeholder is left unchanged in the output.
        expect("papi: true Yes Update true false %smaint_nothing%",
                "papi Admin %smaint_enabled% %smaint_enabled_formatted% %smaint_reason% %smaint_bypass% %smaint_whitelisted% %smaint_nothing%");
        // LuckPerms sees a maintenance context that is true while maintenance is on.
        expect("contexts {maintenance=[true]}", "lp user Admin info");
    }
}
