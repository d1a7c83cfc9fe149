/*
 * Runs the Velocity plugin end to end in StandInProxy. Each test loads SMaintenanceVelocity from a
 * temporary plugins folder, types console lines, and waits for the proxy's printed output. One
 * WebServices instance, started before all tests, serves the update API, the profile API and the
 * webhook on a local port, and system properties point the plugin's API bases at it. expect and
 * absent share the seen list, so a line read while waiting for one text can still satisfy a later
 * expect.
 */
package com.dorlevan.smaintenance.velocity;

import static org.junit.jupiter.api.Assertions.*;

import com.velocitypowered.proxy.StandInProxy;

import standin.web.WebServices;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every proxy job, typed at the stand-in proxy's console with the plugin loaded as Velocity loads it. */
class ProxyJobsTest {

    /**
     * A fresh folder per test. start writes config.yml only when config lines are given and no
     * config exists yet, so a restart within one test keeps the earlier file.
     */
    @TempDir Path dir;
    StandInProxy proxy;
    final List<String> seen = new ArrayList<>();

    /**
     * Static, so one server serves the whole class; its webhooks queue collects posted bodies
     * across tests, which is why the webhook test clears it first.
     */
    static WebServices web;

    @BeforeAll
    static void webStandIn() throws Exception {
        // The update and profile APIs and the webhook, on this machine.
        web = new WebServices(0, "0.2.0", List.of("Notch"));
        // These must be set before any plugin class loads, because UpdateChecker and
        // MojangUuidResolver read the properties once into static fields.
        System.setProperty("smaintenance.update-api", "http://127.0.0.1:" + web.port());
        System.setProperty("smaintenance.profile-api", "http://127.0.0.1:" + web.port());
    }

    @AfterAll
    static void stopWeb() {
        web.stop();
    }

    void start(String... configLines) throws Exception {
        start(false, configLines);
    }

    void start(boolean companions, String... configLines) throws Exception {
        Path data = dir.resolve("plugins/smaintenance");
        // Without config lines nothing is written here, and the plugin's own copy of the default
        // is what the first test checks for.
        if (configLines.length > 0 && !Files.exists(data.resolve("config.yml"))) {
            Files.createDirectories(data);
            String base = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
            Files.writeString(data.resolve("config.yml"), base + "\n" + String.join("\n", configLines) + "\n");
        }
        // Drops lines from a previous start, so expects after a restart match only new output.
        seen.clear();
        proxy = new StandInProxy(List.of("lobby", "survival", "creative"));
        if (companions) proxy.withLuckPerms().withMiniPlaceholders();
        // Version 0.1.1 is older than the 0.2.0 the web server offers, which is what makes the
        // update notice appear.
        proxy.load("smaintenance", "0.1.1", SMaintenanceVelocity.class, dir.resolve("plugins"));
    }

    @AfterEach
    void stop() {
        // proxy stays null only when a test failed before start created it.
        if (proxy != null) proxy.shutdown();
    }

    /** Types the lines, then waits for a printed line containing text. */
    String expect(String text, String... lines) throws Exception {
        for (String l : lines) proxy.console(l);
        // The eight-second deadline covers only the polling loop, not the search of seen below.
        long end = System.currentTimeMillis() + 8000;
        // Earlier lines are searched first, and a match is removed so one line cannot satisfy two
        // expects.
        for (String s : seen) if (s.contains(text)) { seen.remove(s); return s; }
        while (System.currentTimeMillis() < end) {
            String s = proxy.output.poll(100, TimeUnit.MILLISECONDS);
            if (s == null) continue;
            // Lines that do not match are kept for later expects and for the failure message.
            if (s.contains(text)) return s;
            seen.add(s);
        }
        // fail always throws; its generic return type lets it stand as the method's result.
        return fail("no line with \"" + text + "\"; saw " + seen);
    }

    void absent(String text) throws Exception {
        // Gives output from other threads 300 ms to arrive before the queue is drained and
        // searched.
        Thread.sleep(300);
        proxy.output.drainTo(seen);
        assertTrue(seen.stream().noneMatch(s -> s.contains(text)), () -> text + " in " + seen);
    }

    @Test
    void startCopiesConfigAndRegistersTheCommandWithAliases() throws Exception {
        start();
        assertTrue(Files.exists(dir.resolve("plugins/smaintenance/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/bStats/config.txt")), "bStats set up through the factory");
        // tech and maintenance both reach the same command and answer the status.
        expect("Техработы нигде не включены", "tech status");
        expect("Техработы нигде не включены", "maintenance list");
    }

    @Test
    void onWithItsMistakes() throws Exception {
        start();
        // The whole console chat line is matched, including the CONSOLE author and the reason.
        expect("[console] chat: [sMaintenance] Техработы включены (global) игроком CONSOLE. Причина: Update", "maint global on 1h Update");
        expect("уже включены", "maint global on");
        expect("Неверное время", "maint lobby on -5m");
        expect("Неизвестный сервер: mars", "maint mars on");
        proxy.console("perm Alex smaintenance.command");
        proxy.console("perm Alex smaintenance.bypass");
        proxy.console("login Alex");
        // Alex holds only the two nodes granted above, so lobby on is refused.
        expect("[Alex] chat: [sMaintenance] Недостаточно прав", "as Alex maint lobby on");
    }

    @Test
    void offSendsQueuedPlayersBackAndConnectsFallBack() throws Exception {
        start();
        proxy.console("login Alex lobby");
        expect("Техработы включены (survival)", "maint survival on 30m Fix");
        // The refused connection is queued, and the off command below completes it.
        expect("[Alex] chat: [sMaintenance] Сервер survival на техработах. Вы в очереди", "connect Alex survival");
        expect("Alex could not connect to survival");
        expect("[Alex] chat: [sMaintenance] Сервер survival открыт", "maint survival off");
        expect("Alex is now on survival");
        // A first connection to a closed server goes to a fallback, or fails without one.
        proxy.console("maint survival on");
        // Bob has no current server, so instead of a refusal he is moved to lobby as the fallback.
        expect("[Bob] chat: [sMaintenance] Сервер survival на техработах, вы перемещены", "login Bob survival");
        expect("Bob is now on lobby");
        proxy.console("maint lobby on");
        // With survival and lobby both closed there is no fallback, so Eve is kicked.
        expect("[Eve] kick:", "login Eve survival");
    }

    @Test
    void statusListHistoryAndSchedule() throws Exception {
        start();
        proxy.console("maint global on 1h First");
        proxy.console("maint global off");
        proxy.console("maint survival on 2h Second");
        expect("survival: техработы включены. Причина: Second", "maint status survival");
        expect("global: техработы выключены", "maint global status");
        expect("survival: Second", "maint list");
        // history 0 shows only the survival entry, while plain history below also shows the ended
        // global one.
        proxy.console("maint history 0");
        expect("survival: CONSOLE — Second");
        absent("global: CONSOLE — First");
        expect("survival: CONSOLE — Second", "maint history");
        expect("global: CONSOLE — First");
        // The arguments are the delay, then the duration, then the reason.
        expect("Техработы (lobby) начнутся через 10m. Patch", "maint lobby schedule 10m 1h Patch");
        expect("Техработы (lobby) начнутся через", "maint status lobby");
        expect("Запланированные техработы отменены", "maint lobby cancel");
        // A second cancel finds no schedule to change.
        expect("Нечего менять", "maint lobby cancel");
        expect("Техработы продлены. Осталось: 2h 30m", "maint survival extend 30m");
    }

    @Test
    void scheduleWarnsCountsDownStartsAndEndsByItself() throws Exception {
        // Marks of 2 and 1 seconds with a 3 s delay put the warnings inside the waiting time of
        // the expects.
        start("warning-marks: [2, 1]");
        proxy.console("login Alex survival");
        // A 3 s delay and a 2 s duration bring both the start and the timer's end within the
        // expect deadlines.
        proxy.console("maint schedule survival 3s 2s Restart");
        expect("[Alex] actionbar: Техработы начнутся через");
        expect("[Alex] chat: [sMaintenance] Техработы начнутся через "); // 2s or, on a late tick, 1s
        expect("[Alex] title: Техработы начнутся через");
        expect("Техработы включены (survival) игроком CONSOLE. Причина: Restart");
        expect("Alex is now on lobby");
        expect("[console] chat: [sMaintenance] Техработы завершены по таймеру.");
        // The audit log lives under logs in the plugin's data folder, one line per event, with
        // by=timer for the automatic end.
        String log = Files.readString(dir.resolve("plugins/smaintenance/logs/maintenance.log"));
        assertTrue(log.contains("SCHEDULED scope=survival by=CONSOLE"), log);
        assertTrue(log.contains("ENABLED scope=survival by=CONSOLE"), log);
        assertTrue(log.contains("DISABLED scope=survival by=timer"), log);
    }

    @Test
    void whitelistAndGroups() throws Exception {
        start();
        expect("Игрок Ghost не найден", "maint whitelist global add Ghost");
        expect("Белый список (0): -", "maint global whitelist list");
        expect("Ghost нет в белом списке", "maint whitelist lobby remove Ghost");
        expect("Белый список очищен", "maint whitelist lobby clear");
        expect("LuckPerms не найден", "maint global whitelist addgroup vip");
        expect("LuckPerms не найден", "maint whitelist removegroup vip");
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        start("language: ru");
        Path cfg = dir.resolve("plugins/smaintenance/config.yml");
        Files.writeString(cfg, Files.readString(cfg).replace("prefix: \"<gray>[<gold>sMaintenance</gold>]</gray> \"", "prefix: \"<red>[M]</red> \""));
        expect("[console] chat: [M] Конфигурация перезагружена", "maint reload");
    }

    @Test
    void completion() throws Exception {
        start();
        expect("suggestions: [global]", "complete maint gl");
        expect("suggestions: [on, off]", "complete maint lobby o");
    }

    @Test
    void loginGateBypassAndNotice() throws Exception {
        // The 60 s cooldown lets Alex's first refused login notify Admin and keeps the second
        // silent.
        start("notify-cooldown-seconds: 60");
        proxy.console("perm Admin smaintenance.bypass");
        proxy.console("perm Admin smaintenance.notify");
        proxy.console("login Admin");
        proxy.console("maint global on 1h Update");
        expect("[Alex] kick: Сервер на техработах. / Причина: Update", "login Alex");
        expect("[Admin] chat: [sMaintenance] Alex пытался зайти во время техработ");
        expect("[Alex] kick:", "login Alex");
        absent("Alex пытался");
        // The per-scope bypass node for global lets Bob in.
        proxy.console("perm Bob smaintenance.bypass.global");
        expect("Bob is now on lobby", "login Bob");
    }

    @Test
    void enablingMovesOrKicksPlayersAlreadyOn() throws Exception {
        start();
        proxy.console("login Alex survival");
        proxy.console("login Bob lobby");
        expect("Alex is now on lobby", "maint survival on");
        expect("[Alex] chat: [sMaintenance] Сервер survival на техработах, вы перемещены");
        // Global maintenance kicks players without bypass from every server, including Alex, who
        // was moved to lobby.
        expect("[Bob] kick: Сервер закрыт на техработы", "maint global on");
        expect("[Alex] kick:");
    }

    @Test
    void pingDuringGlobalMaintenance() throws Exception {
        start();
        expect("motd: A Velocity Server", "ping");
        proxy.console("maint global on 1h Update");
        // Global maintenance replaces the motd, the version with protocol -1, the player counts
        // and the hover sample lines.
        expect("motd: Техработы / Update — осталось 1h", "ping");
        expect("version: Техработы (protocol -1)");
        expect("players: 0/0");
        expect("sample: Сервер на техработах");
        expect("sample: Причина: Update");
    }

    @Test
    void dataSurvivesARestart() throws Exception {
        start();
        proxy.console("maint survival on 1h Kept");
        proxy.console("maint whitelist lobby clear");
        // Clearing lobby's whitelist and adding Notch to creative's both change data that must
        // survive the restart.
        expect("Notch добавлен в белый список", "maint whitelist creative add Notch");
        proxy.shutdown();
        assertTrue(Files.readString(dir.resolve("plugins/smaintenance/data.json")).contains("Kept"));
        start();
        expect("survival: техработы включены. Причина: Kept", "maint status survival");
        expect("survival: CONSOLE — Kept", "maint history");
        // A saved whitelist that nothing reads before the next save is kept in it.
        proxy.shutdown();
        assertTrue(Files.readString(dir.resolve("plugins/smaintenance/data.json")).contains("\"Notch\""));
    }

    @Test
    void recurringLinesScheduleAhead() throws Exception {
        // Two minutes ahead of local time, formatted HH:mm, so with a 600 s lead the daily line is
        // due for scheduling at the first tick.
        String at = LocalTime.now().plusMinutes(2).format(DateTimeFormatter.ofPattern("HH:mm"));
        // The invalid second entry must not keep the first one from being scheduled.
        start("recurring: [\"creative daily " + at + " 1h Nightly\", \"bad line\"]", "recurring-lead-seconds: 600");
        Thread.sleep(1500); // the first one-second tick
        expect("Техработы (creative) начнутся через", "maint status creative");
        assertTrue(Files.readString(dir.resolve("plugins/smaintenance/logs/maintenance.log"))
                .contains("SCHEDULED scope=creative by=recurring"));
    }

    @Test
    void whitelistAddResolvesNamesThroughTheProfileApiOrLuckPerms() throws Exception {
        // With LuckPerms loaded, alex resolves through it after Alex logs in and keeps the case
        // typed. notch is unknown to it, so it goes to the profile API and comes back as Notch.
        start(true);
        expect("Notch добавлен в белый список", "maint whitelist global add notch");
        proxy.console("login Alex");
        expect("alex добавлен в белый список", "maint lobby whitelist add alex");
        expect("Белый список (1): Notch", "maint whitelist global list");
        expect("Белый список (1): alex", "maint whitelist lobby list");
        proxy.console("maint global on");
        expect("Notch is now on lobby", "login Notch");
        proxy.console("maint global off");
        proxy.console("maint lobby on");
        // The test waits for Alex to reach lobby, which his entry in lobby's whitelist allows
        // while lobby is closed.
        expect("Alex is now on lobby", "connect Alex survival", "connect Alex lobby");
        assertTrue(Files.readString(dir.resolve("plugins/smaintenance/data.json")).contains("\"Notch\""));
    }

    @Test
    void luckPermsGroupsMetaAndContexts() throws Exception {
        // Staff comes from the config and vip from the command; staff and VIP are matched without
        // regard to case.
        start(true, "bypass-groups: [Staff]");
        proxy.console("lp user Admin parent add staff");
        proxy.console("perm Admin smaintenance.notify");
        proxy.console("login Admin");
        expect("Группа vip добавлена в обход", "maint global whitelist addgroup vip");
        expect("Группы ghosts нет в обходе", "maint whitelist removegroup ghosts");
        proxy.console("maint global on 1h Update");
        proxy.console("lp user Eve parent add vip");
        proxy.console("lp user Eve meta setprefix [E]");
        proxy.console("lp user Eve meta setsuffix !");
        expect("Eve is now on lobby", "login Eve");
        // The notice shows Bob's LuckPerms prefix and suffix around his name.
        expect("[Admin] chat: [sMaintenance] [Bob]Bob* пытался", "lp user Bob meta setprefix [Bob]", "lp user Bob meta setsuffix *", "login Bob");
        // While global is on, Admin's contexts carry the maintenance flag and the scope; after off
        // only maintenance=false remains.
        expect("contexts {maintenance=[true], maintenance-server=[global]}", "lp user Admin info");
        proxy.console("maint global off");
        expect("contexts {maintenance=[false]}", "lp user Admin info");
        proxy.shutdown();
        // vip is saved to disk, so after the restart removegroup VIP finds it.
        assertTrue(Files.readString(dir.resolve("plugins/smaintenance/data.json")).contains("\"vip\""));
        start(true);
        expect("Группа VIP удалена из обхода", "maint whitelist removegroup VIP");
    }

    @Test
    void discordWebhookUpdateCheckAndMiniPlaceholders() throws Exception {
        // Posts left from earlier tests are dropped, so the poll sees only this test's post.
        web.webhooks.clear();
        start(true, "discord-enabled: true", "discord-url: http://127.0.0.1:" + web.port() + "/webhook", "discord-role-id: 42");
        expect("[smaintenance] info: A new sMaintenance version is available: 0.2.0");
        proxy.console("maint survival on 1h Patch");
        String post = web.webhooks.poll(5, TimeUnit.SECONDS);
        assertNotNull(post);
        // Role id 42 becomes the <@&42> mention in content, as DiscordWebhook.buildJson writes it.
        assertTrue(post.contains("\"content\":\"<@&42>\"") && post.contains("Техработы включены") && post.contains("Причина: Patch"), post);
        proxy.console("maint lobby schedule 10m Later");
        // Placeholders resolve per scope: true, Patch and 1h for survival, false for enabled with
        // no scope, and true for lobby's pending schedule.
        expect("parsed: true Patch 1h false true", "miniplaceholders parse <smaint_enabled:survival> <smaint_reason:survival> "
                + "<smaint_time_left:survival> <smaint_enabled> <smaint_scheduled:lobby>");
        // starts_in for lobby is 10m, and enabled_by with no scope shows -.
        expect("parsed: 10m -", "miniplaceholders parse <smaint_starts_in:lobby> <smaint_enabled_by>");
    }
}
