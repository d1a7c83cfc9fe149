/*
 * Boots the maintenance core inside a Velocity proxy. onInit loads config and messages, reads
 * persisted data, merges bypass groups and builds the optional LuckPerms extras, the
 * ProxyMaintenance core and the notifier. It then registers placeholders, events and the command,
 * and starts a one-second task that ticks maintenance, recurring schedules and countdowns.
 * onShutdown persists the core's snapshot. Config and messages are volatile and replaced wholesale
 * on reload, and collaborators receive suppliers for them so they always read the current values.
 */
package com.dorlevan.smaintenance.velocity;

import com.google.inject.Inject;
import com.dorlevan.smaintenance.core.TimeSource;
import com.dorlevan.smaintenance.core.config.FlatConfig;
import com.dorlevan.smaintenance.core.luckperms.BypassGroups;
import com.dorlevan.smaintenance.core.luckperms.Extras;
import com.dorlevan.smaintenance.core.luckperms.ExtrasFactory;
import com.dorlevan.smaintenance.core.message.Messages;
import com.dorlevan.smaintenance.core.notify.AuditLog;
import com.dorlevan.smaintenance.core.notify.Notifier;
import com.dorlevan.smaintenance.core.proxy.MojangUuidResolver;
import com.dorlevan.smaintenance.core.proxy.ProxyCommandHandler;
import com.dorlevan.smaintenance.core.proxy.ProxyData;
import com.dorlevan.smaintenance.core.proxy.ProxyMaintenance;
import com.dorlevan.smaintenance.core.proxy.ProxyStateStore;
import com.dorlevan.smaintenance.core.proxy.ServerQueue;
import com.dorlevan.smaintenance.core.schedule.RecurringRunner;
import com.dorlevan.smaintenance.core.schedule.RecurringSchedule;
import com.dorlevan.smaintenance.core.update.UpdateChecker;
import com.dorlevan.smaintenance.libs.bstats.velocity.Metrics;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Dependency;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/** Velocity entry point: wires the shared core to the proxy. */
@Plugin(id = "smaintenance", name = "sMaintenance", version = "0.1.1",
        description = "Maintenance mode for the network", authors = "PluginAuthor",
        dependencies = {@Dependency(id = "luckperms", optional = true),
                @Dependency(id = "miniplaceholders", optional = true)})
public final class SMaintenanceVelocity {

    private final ProxyServer server;
    private final Logger logger;
    private final Path dir;
    // Starts non-null so reads before the first load never see null; volatile so scheduler and
    // command threads see a reload.
    private volatile FlatConfig config = new FlatConfig();
    // Null until loadConfig runs; loadConfig leaves it non-null even when the first read fails.
    private volatile Messages messages;
    private ProxyStateStore store;
    private ProxyMaintenance pm;
    private VelocityActions actions;
    private BypassGroups groups;
    private Extras extras;
    private Notifier notifier;
    private RecurringRunner recurring;
    private final ServerQueue queue = new ServerQueue();
    private final Metrics.Factory metricsFactory;

    @Inject
    public SMaintenanceVelocity(ProxyServer server, Logger logger,
            @DataDirectory Path dir, Metrics.Factory metricsFactory) {
        this.metricsFactory = metricsFactory;
        this.server = server;
        this.logger = logger;
        this.dir = dir;
    }

    @Subscribe
    public void onInit(ProxyInitializeEvent e) {
        // Must come first, since every later step reads config.
        loadConfig();
        store = new ProxyStateStore(dir.resolve("data.json"));
        actions = new VelocityActions(this);
        List<Integer> marks = new ArrayList<>();
        // Entries that are not integers are skipped silently: ["60", "x", "10"] gives warn = {60,
        // 10}.
        for (String s : config.getList("warning-marks")) {
            try {
                marks.add(Integer.parseInt(s));
            } catch (NumberFormatException ignored) {
                // skip garbage
            }
        }
        long[] warn = new long[marks.size()];
        for (int i = 0; i < warn.length; i++) {
            warn[i] = marks.get(i);
        }
        ProxyData data = store.load();
        // Config groups come first, then stored ones, with duplicates dropped in first-seen order:
        // config [admin, mod] plus stored [mod, dev] gives [admin, mod, dev].
        Set<String> initial = new LinkedHashSet<>(config.getList("bypass-groups"));
        initial.addAll(data.bypassGroups);
        groups = new BypassGroups(new ArrayList<>(initial),
                new Runnable() {
                    @Override
                    public void run() {
                        // actions was assigned above, so the callback can already use it.
                        actions.onChanged();
                    }
                });
        // These lambdas read the pm field when called, and pm is assigned only below, so they must
        // not run before that assignment.
        extras = ExtrasFactory.create(groups, () -> !pm.enabledScopes().isEmpty(), () -> pm.enabledScopes());
        logger.info(extras.available() ? "LuckPerms found, extended features enabled" : "LuckPerms not found, extended features disabled");
        pm = new ProxyMaintenance(new TimeSource() {
                            @Override
                            public long now() {
                                return System.currentTimeMillis();
                            }
                        },
                data, actions, warn, config.getString("default-reason", "Technical works"));
        pm.setBypassGroups(groups);
        pm.setGroupBypass(id -> extras.inBypassGroup(id));
        notifier = new Notifier(r -> server.getScheduler().buildTask(this, r).schedule(),
                m -> logger.warn(m),
                new AuditLog(dir.resolve("logs/maintenance.log")),
                () -> config, () -> messages);
        metricsFactory.make(this, 34861);
        if (server.getPluginManager().isLoaded("miniplaceholders")) {
            MiniPlaceholdersSupport.enable(this);
        }
        recurring = buildRecurring();
        // Skipped when the global scope is already enabled, so it is not enabled a second time.
        if (config.getBoolean("enable-on-startup", false) && !pm.manager("global").isEnabled()) {
            pm.manager("global").enable("startup", 0, config.getString("startup-reason", "Proxy startup"));
        }
        checkUpdates();
        server.getEventManager().register(this, new VelocityEvents(this));
        registerCommand();
        // Each second the core ticks first, then recurring schedules run against the current time,
        // resolving scopes through pm, and then countdowns are shown.
        server.getScheduler().buildTask(this, new Runnable() {
                            @Override
                            public void run() {
                                pm.tick();
                                recurring.tick(System.currentTimeMillis(), scope -> pm.manager(scope));
                                actions.showCountdowns();
                            }
                        })
                .repeat(1, TimeUnit.SECONDS).schedule();
        logger.info("sMaintenance enabled");
    }

    @Subscribe
    public void onShutdown(ProxyShutdownEvent e) {
        // Fields may still be null if onInit stopped before assigning them.
        if (extras != null) {
            extras.close();
        }
        if (store != null && pm != null) {
            // Persists the core's final snapshot through the same store that onInit loads from.
            store.save(pm.snapshot());
        }
    }

    private void registerCommand() {
        // Wires the handler to the core, a live messages supplier, the proxy's server names, a
        // UUID resolver whose executor runs work as scheduler tasks, the reload callback, the
        // bypass groups and a LuckPerms availability check.
        ProxyCommandHandler handler = new ProxyCommandHandler(pm, () -> messages, new ProxyCommandHandler.ServerDirectory() {
            @Override
            public Collection<String> names() {
                // Rebuilt on each call, so servers registered later are listed.
                List<String> out = new ArrayList<>();
                SMaintenanceVelocity.this.server.getAllServers()
                        .forEach(s -> out.add(s.getServerInfo().getName()));
                return out;
            }
        }, new MojangUuidResolver(new Executor() {
            @Override
            public void execute(Runnable r) {
                SMaintenanceVelocity.this.server.getScheduler().buildTask(SMaintenanceVelocity.this, r).schedule();
            }
        }, extras),
                this::reload, groups, () -> extras.available());
        // Registers /maint with the aliases maintenance and tech.
        CommandMeta meta = server.getCommandManager().metaBuilder("maint")
                .aliases("maintenance", "tech")
                .plugin(this)
                .build();
        server.getCommandManager().register(meta, new VelocityCommand(handler));
    }

    private RecurringRunner buildRecurring() {
        List<RecurringSchedule> list = new ArrayList<>();
        for (String line : config.getList("recurring")) {
            try {
                // Every line is bound to the global scope; bad lines are logged and skipped rather
                // than failing startup.
                list.add(RecurringSchedule.parse(line, "global", true));
            } catch (IllegalArgumentException e) {
                logger.warn("Bad recurring entry \"{}\": {}", line, e.getMessage());
            }
        }
        String zone = config.getString("timezone", "");
        // An empty setting uses the JVM default zone; an unknown ID makes TimeZone.getTimeZone
        // fall back to GMT.
        TimeZone tz = zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        // Lead time converts seconds to milliseconds as a long: the default 300 becomes 300,000.
        return new RecurringRunner(list, tz, config.getInt("recurring-lead-seconds", 300) * 1000L);
    }

    private void checkUpdates() {
        if (!config.getBoolean("update-check", true)) {
            return;
        }
        String slug = config.getString("modrinth-slug", "smaintenance");
        // Runs on a scheduler task, so the network fetch does not block init.
        server.getScheduler().buildTask(this, () -> {
            String latest = UpdateChecker.fetchLatest(slug);
            // Compares against a literal that must track the version in the @Plugin annotation.
            if (UpdateChecker.isNewer("0.1.1", latest)) {
                logger.info("A new sMaintenance version is available: {}", latest);
            }
        }).schedule();
    }

    // Only config and messages are reread; warning marks, bypass groups, recurring schedules and
    // other values captured in onInit stay as built.
    private void reload() {
        loadConfig();
    }

    private void loadConfig() {
        try {
            Files.createDirectories(dir);
            Path file = dir.resolve("config.yml");
            if (!Files.exists(file)) {
                // A missing config.yml is seeded from the bundled resource; if that resource is
                // absent, readAllBytes below throws and the catch handles it.
                try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                    if (in != null) {
                        Files.copy(in, file);
                    }
                }
            }
            FlatConfig cfg = FlatConfig.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            // Config is published before the language files are read, so a failing language read
            // leaves the new config paired with the previous messages.
            this.config = cfg;
            // Russian strings form the base, and a different selected language overwrites only the
            // keys it defines, so missing keys fall back to Russian.
            FlatConfig lang = readLang("ru");
            String selected = cfg.getString("language", "ru");
            if (!selected.equals("ru")) {
                lang.putAll(readLang(selected));
            }
            this.messages = new Messages(lang.strings(), cfg.getString("prefix", ""));
        } catch (IOException ex) {
            logger.error("Could not load config", ex);
            // After a failure, messages keep their previous value; only a failure on the first
            // load installs empty messages with no prefix.
            if (this.messages == null) {
                this.messages = new Messages(new HashMap<>(), "");
            }
        }
    }

    private FlatConfig readLang(String code) throws IOException {
        InputStream in = getClass().getResourceAsStream("/lang/" + code + ".yml");
        return FlatConfig.read(in);
    }

    public ProxyServer server() {
        return server;
    }

    public Logger logger() {
        return logger;
    }

    public FlatConfig config() {
        return config;
    }

    public Messages messages() {
        return messages;
    }

    // Null until onInit constructs the core; placeholder support is enabled only after that.
    public ProxyMaintenance pm() {
        return pm;
    }

    public ProxyStateStore store() {
        return store;
    }

    public Extras extras() {
        return extras;
    }

    public ServerQueue queue() {
        return queue;
    }

    public Notifier notifier() {
        return notifier;
    }
}
