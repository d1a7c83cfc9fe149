// Stand-in for the Paper server (not served): loads a plugin jar from its plugin.yml, runs a main
// thread at 20 ticks a second plus async work, fires events to @EventHandler methods by priority,
// runs commands and reads its console. Everything a player or the console receives is printed as
// one plain-text line naming the receiver. With the Folia marker class on the classpath it is a
// Folia server: the Bukkit scheduler refuses work and the regionised schedulers run it.
package org.bukkit.standin;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import com.destroystokyo.paper.profile.PlayerProfile;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.standin.StandInLuckPerms;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, BukkitScheduler, GlobalRegionScheduler, AsyncScheduler {

    /**
     * Ticks are plain 50 ms wall-clock delays with no tick loop, so a task runs when its
     * milliseconds are up, not at the start of a server tick as in Bukkit.
     */
    private static final long TICK = 50;

    private final File root;
    private final boolean folia;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final Map<Plugin, List<ScheduledFuture<?>>> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger taskIds = new AtomicInteger();
    private record Handler(Class<?> event, Listener listener, EventPriority priority, EventExecutor executor,
            boolean ignoreCancelled) { }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> online = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Logger logger = Logger.getLogger("Server");
    private StandInLuckPerms luckPerms;
    /** Every printed line, for whoever drives the console from code. */
    public final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { print("console", "chat", message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public boolean isPermissionSet(String permission) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public Spigot spigot() { return new Spigot(); }
    };

    public StandInServer(File root, boolean folia) {
        this.root = root;
        this.folia = folia;
        Bukkit.setServer(this);
    }

    static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // ---- output ----

    static String plain(String s) {
        return s == null ? "" : s.replaceAll("§.", "").replace("\n", " / ");
    }

    void print(String receiver, String kind, String text) {
        say("[" + receiver + "] " + kind + ": " + plain(text));
    }

    void say(String line) {
        output.add(line);
        System.out.println(line);
    }

    // ---- plugins ----

    /** Loads a plugin whose classes and resources the loader holds, from its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        YamlConfiguration yml;
        // A jar's own plugin.yml, not one of the plugins it sees through its parent.
        URL url = loader instanceof URLClassLoader ? ((URLClassLoader) loader).findResource("plugin.yml") : loader.getResource("plugin.yml");
        try (InputStream in = url.openStream()) {
            yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        Object cmds = yml.get("commands");
        if (cmds instanceof Map) ((Map<String, Object>) cmds).forEach((k, v) -> commands.put(k, v instanceof Map ? (Map<String, Object>) v : Map.of()));
        PluginDescriptionFile d = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"),
                yml.getString("main"), commands, yml.getStringList("softdepend"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, d, new File(root, "plugins/" + d.getName()));
        plugins.put(d.getName(), plugin);
        // Each plugin is enabled as soon as it loads, in command-line order, and softdepend is
        // stored but never used for ordering; Bukkit loads every plugin before enabling any,
        // dependencies first.
        onMain(() -> plugin.setEnabled(true));
        return plugin;
    }

    /** A plugin that is there only by name, as a companion such as PlaceholderAPI. */
    public void present(String name) {
        JavaPlugin p = new JavaPlugin() { };
        p.init(this, new PluginDescriptionFile(name, "stand-in", "", Map.of(), List.of()), new File(root, "plugins/" + name));
        // Never enabled, so isPluginEnabled gives false for it while getPlugin still finds it; on
        // a real server an installed plugin would be enabled.
        plugins.put(name, p);
    }

    /** The LuckPerms plugin, enabled before the plugin under test. */
    public void withLuckPerms() throws Exception {
        luckPerms = StandInLuckPerms.enable();
        present("LuckPerms");
    }

    public void stop() {
        if (mainThread.isShutdown()) return;
        // Disables in load order, first loaded first, and cancels no plugin's tasks; Bukkit
        // disables in reverse load order and cancels each plugin's tasks as it goes.
        onMain(() -> plugins.values().forEach(p -> ((JavaPlugin) p).setEnabled(false)));
        if (luckPerms != null) {
            try {
                luckPerms.disable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mainThread.shutdownNow();
        async.shutdown(); // like the host, give async work left by the plugins a moment to finish
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        async.shutdownNow();
        say("server stopped");
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public boolean isPluginEnabled(String name) { Plugin p = plugins.get(name); return p != null && p.isEnabled(); }

    // ---- events ----

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a private or package-private @EventHandler is never
        // registered here, while Bukkit also scans the listener class's declared methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1) continue;
            registerEvent(m.getParameterTypes()[0].asSubclass(Event.class), listener, h.priority(),
                    (l, e) -> m.invoke(l, e), plugin, h.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // The plugin is not recorded, so disabling it leaves its handlers in place; Bukkit
        // unregisters a plugin's listeners when the plugin is disabled.
        handlers.add(new Handler(event, listener, priority, executor, ignoreCancelled));
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    @Override
    public void unregisterAll(Listener listener) {
        handlers.removeIf(h -> h.listener() == listener);
    }

    @Override
    public void callEvent(Event event) {
        // Runs on whatever thread calls it without checking the event's async flag; Paper throws
        // IllegalStateException when an asynchronous event is fired from the main thread.
        for (Handler h : handlers) {
            // Matches by instanceof, so a handler for a parent type such as PlayerEvent gets every
            // subclass event; Bukkit refuses registration for a class with no handler list of its
            // own.
            if (!h.event().isInstance(event)) continue;
            if (h.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                h.executor().execute(h.listener(), event);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // ---- schedulers ----

    private BukkitTask track(Plugin plugin, ScheduledFuture<?> f) {
        tasks.computeIfAbsent(plugin, p -> new CopyOnWriteArrayList<>()).add(f);
        int id = taskIds.incrementAndGet();
        return new BukkitTask() {
            @Override public int getTaskId() { return id; }
            @Override public void cancel() { f.cancel(false); }
        };
    }

    private static Runnable safe(Runnable r) {
        return () -> {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
    }

    /** Main-thread work after delay ticks, repeated every period ticks when period > 0. */
    BukkitTask main(Plugin plugin, Runnable r, long delay, long period) {
        ScheduledFuture<?> f = period > 0
                ? mainThread.scheduleAtFixedRate(safe(r), delay * TICK, period * TICK, TimeUnit.MILLISECONDS)
                : mainThread.schedule(safe(r), delay * TICK, TimeUnit.MILLISECONDS);
        return track(plugin, f);
    }

    private void bukkitOnly() {
        if (folia) throw new UnsupportedOperationException("Folia: use the regionised schedulers");
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { bukkitOnly(); return main(p, r, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { bukkitOnly(); return main(p, r, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { bukkitOnly(); return main(p, r, delay, Math.max(1, period)); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
        bukkitOnly();
        return offMain(p, r);
    }

    /** Async work, handed to the pool from the main thread so it can be cancelled with the plugin's tasks. */
    private BukkitTask offMain(Plugin p, Runnable r) {
        return track(p, mainThread.schedule(() -> async.submit(safe(r)), 0, TimeUnit.MILLISECONDS));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        List<ScheduledFuture<?>> l = tasks.remove(plugin);
        if (l != null) l.forEach(f -> f.cancel(false));
    }

    private static ScheduledTask handle(BukkitTask t) {
        return t::cancel;
    }

    @Override public ScheduledTask run(Plugin p, Consumer<ScheduledTask> task) { return delayed(p, task, 0, 0); }
    @Override public ScheduledTask runDelayed(Plugin p, Consumer<ScheduledTask> task, long delay) { return delayed(p, task, delay, 0); }
    /**
     * A period of 0 or less runs the task once, and any delay is taken; Folia's global scheduler
     * throws IllegalArgumentException for a delay or period below one tick.
     */
    @Override public ScheduledTask runAtFixedRate(Plugin p, Consumer<ScheduledTask> task, long delay, long period) { return delayed(p, task, delay, period); }

    private ScheduledTask delayed(Plugin p, Consumer<ScheduledTask> task, long delay, long period) {
        ScheduledTask[] self = new ScheduledTask[1];
        self[0] = handle(main(p, () -> task.accept(self[0]), delay, period));
        return self[0];
    }

    @Override
    public ScheduledTask runNow(Plugin p, Consumer<ScheduledTask> task) {
        ScheduledTask[] self = new ScheduledTask[1];
        self[0] = handle(offMain(p, () -> task.accept(self[0])));
        return self[0];
    }

    /** Runs on the main thread and waits for it. */
    void onMain(Runnable r) {
        try {
            mainThread.submit(safe(r)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the rest of the server ----

    @Override public String getName() { return folia ? "Folia" : "Paper"; }
    @Override public String getVersion() { return "stand-in (MC: 1.21.1)"; }
    @Override public String getBukkitVersion() { return "1.21.1-R0.1-SNAPSHOT"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return this; }
    @Override public AsyncScheduler getAsyncScheduler() { return this; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer p = online.values().stream().filter(x -> x.getUniqueId().equals(id)).findFirst().orElse(null);
        if (p != null) return p;
        // Never knows a name for an offline id; Bukkit looks it up in the server's user cache.
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return null; }
            @Override public boolean isOnline() { return false; }
            @Override public Player getPlayer() { return null; }
            @Override public boolean isOp() { return ops.contains(id); }
        };
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public PlayerProfile createProfile(UUID id, String name) {
        return new PlayerProfile() {
            @Override public UUID getId() { return id; }
            @Override public String getName() { return name; }
        };
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Colour, style and flags are dropped; only the title is kept.
        return new StandInBossBar(this, title);
    }

    boolean isOp(UUID id) { return ops.contains(id); }

    Set<String> permissions(String name) {
        return permissions.computeIfAbsent(name.toLowerCase(), k -> ConcurrentHashMap.newKeySet());
    }

    StandInPlayer online(String name) { return online.get(name.toLowerCase()); }

    void quit(StandInPlayer p) {
        if (online.remove(p.getName().toLowerCase()) == null) return;
        callEvent(new PlayerQuitEvent(p));
        say(p.getName() + " left");
    }

    // ---- console ----

    /** Async pre-login off the main thread, then login and join on it. */
    public void join(String name) throws Exception {
        if (luckPerms != null) luckPerms.join(StandInPlayer.offlineId(name), name);
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name, StandInPlayer.offlineId(name));
        async.submit(() -> callEvent(pre)).get();
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name, "kick", pre.getKickMessage());
            return;
        }
        onMain(() -> {
            StandInPlayer p = new StandInPlayer(this, name);
            PlayerLoginEvent login = new PlayerLoginEvent(p);
            callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                print(name, "kick", login.getKickMessage());
                return;
            }
            // A second join under a name already online replaces the old player without a quit
            // event, and the old one then reports itself offline; a real server kicks the earlier
            // connection.
            online.put(name.toLowerCase(), p);
            say(name + " joined");
            callEvent(new PlayerJoinEvent(p));
        });
    }

    private void dispatch(CommandSender sender, String line) {
        String[] w = line.trim().split(" +");
        for (Plugin p : plugins.values()) {
            for (Map.Entry<String, Map<String, Object>> c : p.getDescription().getCommands().entrySet()) {
                Object aliases = c.getValue().get("aliases");
                boolean match = c.getKey().equalsIgnoreCase(w[0])
                        || (aliases instanceof List && ((List<?>) aliases).stream().anyMatch(a -> w[0].equalsIgnoreCase(String.valueOf(a))));
                if (!match) continue;
                String usage = String.valueOf(c.getValue().getOrDefault("usage", "/" + c.getKey()));
                Command cmd = new Command(c.getKey(), usage);
                // The permission key from plugin.yml is never checked; Bukkit refuses a sender
                // that lacks it before onCommand runs.
                if (!((JavaPlugin) p).onCommand(sender, cmd, w[0], Arrays.copyOfRange(w, 1, w.length))) {
                    sender.sendMessage(usage.replace("<command>", w[0]));
                }
                return;
            }
        }
        say("unknown command: " + w[0]);
    }

    private String outcome(String what, Player p, Cancellable e) {
        return what + " by " + p.getName() + ": " + (e.isCancelled() ? "cancelled" : "allowed");
    }

    /** One console line: a stand-in word or a server command. */
    public void console(String line) throws Exception {
        String[] w = line.trim().split(" ");
        if (w[0].equals("join")) {
            join(w[1]);
            return;
        }
        onMain(() -> {
            StandInPlayer p = w.length > 1 ? online(w[1]) : null;
            switch (w[0]) {
                case "" -> { }
                case "quit" -> { if (p != null) quit(p); }
                case "op" -> { ops.add(StandInPlayer.offlineId(w[1])); say(w[1] + " is op"); }
                case "perm" -> { permissions(w[1]).add(w[2]); say(w[1] + " now has " + w[2]); }
                case "as" -> { if (p != null) dispatch(p, line.trim().split(" ", 3)[2]); }
                case "click" -> {
                    if (p == null || p.open == null) { say("no inventory open"); return; }
                    InventoryClickEvent e = new InventoryClickEvent(p, p.open, Integer.parseInt(w[2]));
                    callEvent(e);
                    say(outcome("click", p, e));
                    say("[" + p.getName() + "] inventory: " + p.open);
                }
                case "drag" -> {
                    if (p == null || p.open == null) { say("no inventory open"); return; }
                    InventoryDragEvent e = new InventoryDragEvent(p.open);
                    callEvent(e);
                    say(outcome("drag", p, e));
                }
                case "break" -> act(p, "break", new BlockBreakEvent(p));
                case "place" -> act(p, "place", new BlockPlaceEvent(p));
                case "interact" -> act(p, "interact", new PlayerInteractEvent(p));
                case "drop" -> act(p, "drop", new PlayerDropItemEvent(p));
                case "pickup" -> act(p, "pickup", new PlayerPickupItemEvent(p));
                case "damage" -> act(p, "damage", new EntityDamageEvent(p));
                case "chat" -> {
                    AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, line.trim().split(" ", 3).length > 2 ? line.trim().split(" ", 3)[2] : "hi");
                    try {
                        async.submit(() -> callEvent(e)).get();
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex);
                    }
                    say(outcome("chat", p, e));
                }
                case "move" -> {
                    if (p == null) return;
                    Location from = p.location;
                    Location to = new Location(from.getWorld(), from.getX() + 1, from.getY(), from.getZ());
                    PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
                    callEvent(e);
                    // Cancellation is not checked, so a cancelled move still moves the player to
                    // the target; Bukkit puts a player whose move was cancelled back at the from
                    // location.
                    p.location = e.getTo();
                    say("move by " + p.getName() + ": " + (e.getTo() == to ? "moved to " : "snapped back to ") + p.location);
                }
                case "ping" -> ping();
                case "lp" -> {
                    if (luckPerms == null) { say("LuckPerms is not installed"); return; }
                    if (w.length > 5 && w[3].equals("permission")) permissions(w[2]).add(w[5]);
                    say(luckPerms.command(line, StandInPlayer.offlineId(w.length > 2 ? w[2] : ""), w.length > 2 ? online(w[2]) : null));
                }
                case "papi" -> {
                    if (getPlugin("PlaceholderAPI") == null) say("PlaceholderAPI is not installed");
                    else say("papi: " + PlaceholderAPI.setPlaceholders(p, line.trim().split(" ", 3)[2]));
                }
                default -> dispatch(console, line);
            }
        });
    }

    private void act(Player p, String what, Event e) {
        if (p == null) return;
        callEvent(e);
        say(outcome(what, p, (Cancellable) e));
    }

    private void ping() {
        PaperServerListPingEvent e = new PaperServerListPingEvent("A Minecraft Server", online.size(), 20, "Paper 1.21.1", 767);
        callEvent(e);
        say("motd: " + plain(e.getMotd()));
        say("version: " + plain(e.getVersion()) + " (protocol " + e.getProtocolVersion() + ")");
        say("players: " + e.getNumPlayers() + "/" + e.getMaxPlayers());
        e.getPlayerSample().forEach(s -> say("sample: " + plain(s.getName())));
    }

    /** bStats: the owner's switch in plugins/bStats, set off on a new server so nothing leaves the machine. */
    public static void bstatsOff(File file) throws java.io.IOException {
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        java.nio.file.Files.writeString(file.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID() + "\nlogFailedRequests: false\n");
    }

    /**
     * Arguments: plugin jars (the first is the plugin under test), then optional --dir (default
     * run/server), --papi and --luckperms (those plugins present).
     */
    public static void main(String[] args) throws Exception {
        File dir = new File("run/server");
        List<File> jars = new ArrayList<>();
        boolean papi = false;
        boolean lp = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir")) dir = new File(args[++i]);
            else if (args[i].equals("--papi")) papi = true;
            else if (args[i].equals("--luckperms")) lp = true;
            else jars.add(new File(args[i]));
        }
        StandInServer server = new StandInServer(dir, hasClass("io.papermc.paper.threadedregions.RegionizedServer"));
        bstatsOff(new File(dir, "plugins/bStats/config.yml"));
        if (papi) server.present("PlaceholderAPI");
        if (lp) server.withLuckPerms();
        // Each plugin sees the classes of those loaded before it, as Bukkit's plugin loaders share them.
        ClassLoader parent = StandInServer.class.getClassLoader();
        for (File jar : jars) server.load(parent = new URLClassLoader(new URL[] {jar.toURI().toURL()}, parent));
        server.say("server ready" + (server.folia ? " (Folia)" : ""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("stop")) break;
            try {
                server.console(line);
            } catch (Exception e) {
                server.say("error: " + e);
            }
        }
        server.stop();
        System.exit(0);
    }
}
