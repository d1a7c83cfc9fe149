/*
 * Starts and stops the plugin on the server. onEnable reads the config, detects features, builds
 * the shared PaperRuntime, publishes it to SMaintenanceAPI, registers listeners and integrations,
 * and starts one repeating task. That task drives the maintenance manager, the recurring schedules
 * and the countdown display. onDisable saves state and releases what the runtime holds. onCommand
 * handles "reload" and opening the menu, and returns false for anything else so the server prints
 * the usage.
 */
package com.dorlevan.smaintenance.paper;

import com.dorlevan.smaintenance.api.SMaintenanceAPI;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.schedule.RecurringRunner;
import com.dorlevan.smaintenance.core.schedule.RecurringSchedule;
import com.dorlevan.smaintenance.core.update.UpdateChecker;
import com.dorlevan.smaintenance.paper.integration.BStatsSupport;
import com.dorlevan.smaintenance.paper.listener.FreezeListener;
import com.dorlevan.smaintenance.paper.listener.LegacyLoginListener;
import com.dorlevan.smaintenance.paper.listener.LoginListener;
import com.dorlevan.smaintenance.paper.papi.PapiSupport;
import com.dorlevan.smaintenance.paper.ping.PingRegistrar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** Paper/Spigot/Folia entry point: wires the shared core to the server. */
public final class SMaintenancePaper extends JavaPlugin {

    private PaperRuntime rt;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only if it is absent, so an existing
        // file is left as is.
        saveDefaultConfig();
        // Features must be known before the runtime is built, since it picks its parts by them.
        Features.detect(new HashSet<>(getConfig().getStringList("disabled-features")));
        getLogger().info("Features: " + Features.summary());
        rt = new PaperRuntime(this);
        // The API is published before any listener or integration is registered. onDisable calls
        // shutdown, after which the API throws IllegalStateException, as the apiForOtherPlugins
        // test checks.
        SMaintenanceAPI.init(rt);

        PluginManager pm = getServer().getPluginManager();
        LoginListener login = new LoginListener(rt);
        pm.registerEvents(login, this);
        // The legacy listener is handed the same LoginListener instance, so both login paths share
        // it.
        pm.registerEvents(new LegacyLoginListener(rt, login), this);
        pm.registerEvents(new FreezeListener(rt), this);
        pm.registerEvents(rt.gui, this);
        PingRegistrar.register(rt);
        // Placeholders are registered only when PlaceholderAPI is loaded.
        if (pm.getPlugin("PlaceholderAPI") != null) {
            PapiSupport.enable(rt);
        }
        BStatsSupport.enable(this, 34862);

        RecurringRunner recurring = buildRecurring();
        // Runs every 20 ticks, which is one second at the normal tick rate. The manager ticks
        // first, then recurring schedules are checked against wall-clock time, then the countdown
        // is drawn from the resulting state.
        rt.tasks.runTimer(() -> {
            rt.manager.tick();
            // Each scope maps to the one server manager.
            recurring.tick(System.currentTimeMillis(), scope -> rt.manager);
            rt.showCountdown();
        }, 20L);
        checkUpdates();
        if (ProxyGuard.isBehindProxy(this, getConfig().getBoolean("force-standalone", false))) {
            getLogger().info("This server runs behind a proxy: put sMaintenance on the proxy to close the whole network.");
        }
        getLogger().info("sMaintenance enabled");
    }

    @Override
    public void onDisable() {
        // rt is null when onEnable failed before the runtime was built, so there is nothing to
        // save or close.
        if (rt == null) return;
        rt.saveNow();
        rt.tasks.cancelAll();
        rt.text.close();
        rt.extras.close();
        SMaintenanceAPI.shutdown();
    }

    /**
     * Each "recurring" line is parsed with scope "server". A line that throws
     * IllegalArgumentException is logged and skipped, so one bad entry does not drop the others.
     */
    private RecurringRunner buildRecurring() {
        List<RecurringSchedule> list = new ArrayList<>();
        for (String line : getConfig().getStringList("recurring")) {
            try {
                list.add(RecurringSchedule.parse(line, "server", false));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Bad recurring entry \"" + line + "\": " + e.getMessage());
            }
        }
        String zone = getConfig().getString("timezone", "");
        // An empty key means the JVM default zone. An unknown ID is not rejected:
        // TimeZone.getTimeZone returns GMT for it.
        TimeZone tz = zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        // The multiplication by 1000L is done in long, so the default of 300 seconds becomes
        // 300_000 ms without int overflow.
        return new RecurringRunner(list, tz, getConfig().getInt("recurring-lead-seconds", 300) * 1000L);
    }

    /**
     * Does nothing when update-check is false. Otherwise the fetch runs off the main thread, and
     * updateLatest is set only when the fetched version is newer than the running one.
     */
    private void checkUpdates() {
        if (!getConfig().getBoolean("update-check", true)) return;
        String slug = getConfig().getString("modrinth-slug", "smaintenance");
        rt.tasks.runAsync(() -> {
            String latest = UpdateChecker.fetchLatest(slug);
            if (UpdateChecker.isNewer(getDescription().getVersion(), latest)) {
                rt.updateLatest = latest;
                getLogger().info("A new sMaintenance version is available: " + latest);
            }
        });
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A sender without the reload permission gets a message and true, so no usage text is
        // printed.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("smaintenance.command.reload")) {
                rt.text.message(sender, rt.messages.get("no-permission", Messages.ph()));
                return true;
            }
            // The recurring runner built in onEnable is captured by the timer, so changes to the
            // recurring schedules in the file are not picked up by this reload.
            reloadConfig();
            rt.reloadMessages();
            rt.text.message(sender, rt.messages.get("reloaded", Messages.ph()));
            return true;
        }
        // With no arguments, only a player holding smaintenance.command gets the menu. Console and
        // unpermitted senders fall through to false.
        if (args.length == 0 && sender instanceof Player && sender.hasPermission("smaintenance.command")) {
            rt.gui.open((Player) sender);
            return true;
        }
        return false;
    }
}
