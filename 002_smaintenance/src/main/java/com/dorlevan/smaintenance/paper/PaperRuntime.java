/*
 * Builds and holds the services the plugin uses at runtime, and provides the operations that
 * commands, listeners and menus call. The constructor loads persisted data first, then picks
 * implementations from the Features flags, so Features.detect must already have run. It assigns
 * manager last. Saving copies the current state into a fresh StoredData on the caller's thread and
 * writes it either there or in an async task. Enabling and disabling pass through cancellable
 * Bukkit events before reaching MaintenanceManager.
 */
package com.dorlevan.smaintenance.paper;

import com.dorlevan.smaintenance.api.MaintenanceDisableEvent;
import com.dorlevan.smaintenance.api.MaintenanceEnableEvent;
import com.dorlevan.smaintenance.core.MaintenanceManager;
import com.dorlevan.smaintenance.core.TimeSource;
import com.dorlevan.smaintenance.core.config.ConfigView;
import com.dorlevan.smaintenance.core.history.HistoryLog;
import com.dorlevan.smaintenance.core.luckperms.BypassGroups;
import com.dorlevan.smaintenance.core.luckperms.Extras;
import com.dorlevan.smaintenance.core.luckperms.ExtrasFactory;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.notify.AuditLog;
import com.dorlevan.smaintenance.core.notify.Notifier;
import com.dorlevan.smaintenance.core.state.MaintenanceState;
import com.dorlevan.smaintenance.core.state.StateStore;
import com.dorlevan.smaintenance.core.state.StoredData;
import com.dorlevan.smaintenance.core.time.TimeFormatter;
import com.dorlevan.smaintenance.core.whitelist.Whitelist;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;
import com.dorlevan.smaintenance.paper.bar.ActionBarSender;
import com.dorlevan.smaintenance.paper.bar.BarSender;
import com.dorlevan.smaintenance.paper.bar.BossBarSender;
import com.dorlevan.smaintenance.paper.gui.GuiMenu;
import com.dorlevan.smaintenance.paper.integration.BukkitConfigView;
import com.dorlevan.smaintenance.paper.integration.TextHook;
import com.dorlevan.smaintenance.paper.listener.PaperMaintenanceListener;
import com.dorlevan.smaintenance.paper.sched.BukkitTaskRunner;
import com.dorlevan.smaintenance.paper.sched.FoliaTaskRunner;
import com.dorlevan.smaintenance.paper.sched.TaskRunner;
import com.dorlevan.smaintenance.paper.text.TextSender;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperRuntime {

    public final JavaPlugin plugin;
    public final StateStore store;
    public final StoredData data;
    public final Whitelist whitelist;

    public final TextSender text;
    public final TaskRunner tasks;
    public final BarSender bar;
    public final MaintenanceManager manager;

    /**
     * reloadMessages replaces this field whole. It is volatile so async notifier tasks see the
     * latest set.
     */
    public volatile Messages messages;
    /**
     * The default hook returns text unchanged. The field is volatile and not final, so another
     * hook can be assigned while kickMessage is in use.
     */
    public volatile TextHook texts = new TextHook() {
        @Override
        public String apply(Player p, String text) {
            return text;
        }
    };

    public final BypassGroups groups;
    public final HistoryLog history;

    public volatile String updateLatest;

    public final GuiMenu gui;
    public final Extras extras;

    /** Central admin notifier. */
    public final Notifier notifier;

    public PaperRuntime(JavaPlugin plugin) {
        this.plugin = plugin;
        this.store = new StateStore(new File(plugin.getDataFolder(), "data.json").toPath());
        // Loaded before anything else, because whitelist, history, groups and manager are all
        // seeded from it.
        this.data = store.load();
        this.whitelist = new Whitelist(data.whitelist);
        this.text = new TextSender(plugin, Features.hexColors());
        // Chosen once from the detected flag. Every async save and notifier task below goes
        // through this runner.
        this.tasks = Features.folia() ? new FoliaTaskRunner(plugin) : new BukkitTaskRunner(plugin);
        this.bar = Features.bossbar() ? new BossBarSender() : new ActionBarSender(text);
        // Must run before anything reads messages; it needs only the plugin config and resources.
        reloadMessages();
        this.history = new HistoryLog(data.history, 50);
        // GuiMenu receives this runtime while groups, extras, notifier and manager are still null,
        // so its constructor may use only the fields assigned above.
        this.gui = new GuiMenu(this);
        // bypass groups: config list + persisted list
        Set<String> initialGroups = new LinkedHashSet<String>(plugin.getConfig().getStringList("bypass-groups"));
        // The LinkedHashSet drops duplicates and keeps config entries first. Config [admin, mod]
        // with stored [mod, dev] gives [admin, mod, dev].
        initialGroups.addAll(data.bypassGroups);
        this.groups = new BypassGroups(new ArrayList<String>(initialGroups), new Runnable() {
            @Override
            public void run() {
                // This callback is handed to BypassGroups and persists a full snapshot each time
                // it runs.
                saveAsync();
            }
        });
        this.extras = ExtrasFactory.create(groups,
            new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    // manager is assigned at the very end of this constructor, so the null check
                    // makes this return false if it is asked earlier.
                    return PaperRuntime.this.manager != null && PaperRuntime.this.manager.isEnabled();
                }
            },
            new Supplier<Collection<String>>() {
                @Override
                public Collection<String> get() {
                    return null;
                }
            });
        if (extras.available()) {
            plugin.getLogger().info("LuckPerms found, extended features enabled");
        } else {
            plugin.getLogger().info("LuckPerms not found, extended features disabled");
        }
        // central notifier: async executor, console warnings, audit log file
        this.notifier = new Notifier(
            new Executor() {
                @Override
                public void execute(Runnable r) {
                    // Notifier work runs on the same async runner as saves, off the calling
                    // thread.
                    tasks.runAsync(r);
                }
            },
            new Consumer<String>() {
                @Override
                public void accept(String m) {
                    plugin.getLogger().warning(m);
                }
            },
            new AuditLog(new File(plugin.getDataFolder(), "logs/maintenance.log").toPath()),
            new Supplier<ConfigView>() {
                @Override
                public ConfigView get() {
                    // A new view wrapping the plugin is built each time the notifier asks for one.
                    return new BukkitConfigView(plugin);
                }
            },
            new Supplier<Messages>() {
                @Override
                public Messages get() {
                    // Reads the volatile field at call time, so a later reloadMessages takes
                    // effect without rebuilding the notifier.
                    return messages;
                }
            }
        );
        // warning marks from config
        List<Integer> marks = plugin.getConfig().getIntegerList("warning-marks");
        long[] warn = new long[marks.size()];
        // Each integer is widened to long. A config list [300, 60] becomes {300L, 60L}, and a
        // missing key gives an empty array.
        for (int i = 0; i < warn.length; i++) warn[i] = marks.get(i);
        this.manager = new MaintenanceManager(
            new TimeSource() { @Override public long now() { return System.currentTimeMillis(); } },
            data.state,
            new PaperMaintenanceListener(this),
            warn);
    }

    /**
     * Layers three sources into one map, with later sources replacing earlier keys: bundled
     * ru.yml, then the bundled file for the configured language, then a file of that name in the
     * data folder. With language "en", a key found only in ru.yml still resolves, while keys in
     * en.yml and then the data-folder copy override it. Only top-level keys are read.
     */
    public void reloadMessages() {
        String lang = plugin.getConfig().getString("language", "ru");
        Map<String, String> map = new HashMap<String, String>();
        loadInto(map, plugin.getResource("lang/ru.yml"));
        loadInto(map, plugin.getResource("lang/" + lang + ".yml"));
        File override = new File(plugin.getDataFolder(), "lang/" + lang + ".yml");
        if (override.isFile()) {
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(override);
            for (String k : yml.getKeys(false)) map.put(k, yml.getString(k));
        }
        this.messages = new Messages(map, plugin.getConfig().getString("prefix", ""));
    }

    private void loadInto(Map<String, String> map, InputStream in) {
        // A language with no bundled file yields null here and adds nothing.
        if (in == null) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String k : yml.getKeys(false)) map.put(k, yml.getString(k));
    }

    /** Snapshot of persisted data, safe for the async I/O thread. */
    private StoredData snapshotData() {
        // Gathers manager state, groups, history and whitelist into a new StoredData on the
        // calling thread. Whitelist UUID keys are turned into strings for storage.
        StoredData d = new StoredData();
        d.state = manager.snapshot();
        d.bypassGroups = groups.list();
        d.history = history.snapshot();
        for (Map.Entry<UUID, String> e : whitelist.entries().entrySet()) {
            d.whitelist.put(e.getKey().toString(), e.getValue());
        }
        return d;
    }

    /** Persist everything off the caller's thread. */
    public void saveAsync() {
        // The snapshot is taken synchronously, so the saved data matches the moment of the call
        // rather than the moment the task runs.
        final StoredData copy = snapshotData();
        tasks.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    store.save(copy);
                } catch (Exception e) {
                    // A failed write is only logged. The in-memory state stays, and the next save
                    // writes it again.
                    plugin.getLogger().warning("Could not save data.json: " + e.getMessage());
                }
            }
        });
    }

    /** Logs a debug line when debug is enabled in config. */
    public void debug(String msg) {
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getLogger().info("[debug] " + msg);
        }
    }

    /** Whether view-only mode is set in config. */
    public boolean viewOnly() {
        return plugin.getConfig().getBoolean("view-only", false);
    }

    /**
     * Unlike saveAsync, this writes on the calling thread and does not catch errors from
     * store.save.
     */
    public void saveNow() {
        store.save(snapshotData());
    }

    public Map<String, String> placeholders(MaintenanceState s) {
        String def = plugin.getConfig().getString("default-reason", "Technical works");
        // A null or empty reason falls back to the default-reason config value.
        String reason = (s.getReason() == null || s.getReason().isEmpty()) ? def : s.getReason();
        // An endAt of 0 or less means no end time. Otherwise the remaining time is clamped at
        // zero: endAt = now + 90000 gives 90000, and a past endAt gives 0.
        long left = s.getEndAt() > 0 ? Math.max(0L, s.getEndAt() - System.currentTimeMillis()) : 0L;
        Map<String, String> m = new HashMap<String, String>();
        m.put("reason", reason);
        m.put("time_left", s.getEndAt() > 0 ? TimeFormatter.format(left) : "-");
        m.put("enabled_by", s.getEnabledBy() == null ? "-" : s.getEnabledBy());
        // Date.toString formats in the JVM's default time zone.
        m.put("end_time", s.getEndAt() > 0 ? new Date(s.getEndAt()).toString() : "-");
        m.put("server", plugin.getServer().getName());
        return m;
    }

    /**
     * Checks run in this order and stop at the first match: permission node, whitelist, then
     * bypass group.
     */
    public boolean hasBypass(Player p) {
        return p.hasPermission("smaintenance.bypass")
            || whitelist.contains(p.getUniqueId())
            || extras.inBypassGroup(p.getUniqueId());
    }

    /**
     * Works from a UUID alone. The order is op status of the offline player, whitelist, the
     * permission through extras, then bypass group.
     */
    public boolean hasBypass(UUID id) {
        return plugin.getServer().getOfflinePlayer(id).isOp()
            || whitelist.contains(id)
            || extras.hasPermission(id, "smaintenance.bypass")
            || extras.inBypassGroup(id);
    }

    /**
     * Fires the cancellable MaintenanceEnableEvent before enabling.
     * Returns false if cancelled.
     */
    public boolean tryEnable(String by, long durationMillis, String reason) {
        MaintenanceEnableEvent ev = new MaintenanceEnableEvent(by, durationMillis, reason);
        plugin.getServer().getPluginManager().callEvent(ev);
        if (ev.isCancelled()) return false;
        // Listeners may change duration and reason on the event, so the manager takes them from
        // the event, not from the arguments.
        return manager.enable(by, ev.getDurationMillis(), ev.getReason());
    }

    public boolean tryDisable(String by) {
        MaintenanceDisableEvent ev = new MaintenanceDisableEvent(by);
        plugin.getServer().getPluginManager().callEvent(ev);
        if (ev.isCancelled()) return false;
        // Returns whatever the manager reports, once no listener has cancelled the event.
        return manager.disable(by);
    }

    /** Kick message with placeholders, passed through the player text hook. */
    public Component kickMessage(String key, final Player p, Map<String, String> ph) {
        return messages.raw(key, ph, new UnaryOperator<String>() {
            @Override
            public String apply(String s) {
                // Each message string passes through the current hook with this player. The
                // default hook leaves it unchanged.
                return texts.apply(p, s);
            }
        });
    }

    public void showCountdown() {
        long startsIn = manager.startsIn();
        // Nothing is shown when no start is pending.
        if (startsIn <= 0) return;
        // The bar fill is startsIn divided by 300000, capped at 1. A startsIn of 150000 gives 0.5,
        // and anything at or above 300000 gives a full bar.
        float progress = Math.min(1f, startsIn / 300_000f);
        Component c = messages.raw("warning", Messages.ph("time_left", TimeFormatter.format(startsIn)));
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            bar.show(p, c, progress);
        }
    }
}
