// Stand-in for the Velocity proxy (not served): loads one plugin as Velocity does (main class from
// velocity-plugin.json, Guice injection, @Subscribe events, scheduler, commands), keeps backend
// servers and simulated players, and reads its console. Everything a player or the console
// receives is printed as one plain-text line naming the receiver.
package com.velocitypowered.proxy;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyPingEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.proxy.server.ServerPing;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.github.miniplaceholders.api.MiniPlaceholders;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import net.luckperms.standin.StandInLuckPerms;

import org.slf4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public final class StandInProxy implements ProxyServer {

    private final Map<String, RegisteredServer> servers = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private record Subscriber(Object listener, Method method) { }

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private final Map<String, SimpleCommand> commands = new ConcurrentHashMap<>();
    private final Map<Object, PluginContainer> plugins = new ConcurrentHashMap<>();
    private final Set<String> companions = ConcurrentHashMap.newKeySet();
    private StandInLuckPerms luckPerms;
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4);
    /** Every printed line, for whoever drives the console from code. */
    public final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    private final ConsoleCommandSource console = new ConsoleCommandSource() {
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void sendMessage(Component message) { print("console", "chat", message); }
    };

    public StandInProxy(List<String> serverNames) {
        for (String n : serverNames) {
            ServerInfo info = new ServerInfo(n);
            servers.put(n.toLowerCase(), () -> info);
        }
    }

    /** The LuckPerms plugin, loaded before the plugin under test. */
    public StandInProxy withLuckPerms() throws Exception {
        luckPerms = StandInLuckPerms.enable();
        companions.add("luckperms");
        return this;
    }

    /** The MiniPlaceholders plugin, whose served API keeps its own registry; it starts empty. */
    public StandInProxy withMiniPlaceholders() throws Exception {
        java.lang.reflect.Field expansions = MiniPlaceholders.class.getDeclaredField("expansions");
        expansions.setAccessible(true);
        ((Collection<?>) expansions.get(null)).clear();
        companions.add("miniplaceholders");
        return this;
    }

    /** Builds the plugin's main class by injection, registers it and posts ProxyInitializeEvent. */
    public Object load(String id, String version, Class<?> main, Path pluginsDir) {
        Path dataDir = pluginsDir.resolve(id);
        bstatsOff(pluginsDir);
        Object instance = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ProxyServer.class).toInstance(StandInProxy.this);
                bind(Logger.class).toInstance(logger(id));
                bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDir);
            }
        }).getInstance(main);
        PluginDescription description = new PluginDescription() {
            @Override public String getId() { return id; }
            @Override public Optional<String> getVersion() { return Optional.of(version); }
        };
        plugins.put(instance, new PluginContainer() {
            @Override public PluginDescription getDescription() { return description; }
            @Override public Optional<?> getInstance() { return Optional.of(instance); }
        });
        getEventManager().register(instance, instance);
        fire(new ProxyInitializeEvent());
        return instance;
    }

    /** The plugin's logger: its lines go to the console like everything else. */
    private Logger logger(String id) {
        return (Logger) java.lang.reflect.Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
                (self, m, args) -> {
                    if (m.getName().startsWith("is")) return true;
                    if (args == null || !(args[0] instanceof String) || m.getDeclaringClass() != Logger.class) return null;
                    Object[] rest = Arrays.copyOfRange(args, 1, args.length);
                    if (rest.length == 1 && rest[0] instanceof Object[]) rest = (Object[]) rest[0];
                    FormattingTuple f = MessageFormatter.arrayFormat((String) args[0], rest);
                    say("[" + id + "] " + m.getName() + ": " + f.getMessage()
                            + (f.getThrowable() == null ? "" : " (" + f.getThrowable() + ")"));
                    return null;
                });
    }

    // ---- what the plugin sees ----

    @Override
    public Scheduler getScheduler() {
        return (plugin, runnable) -> new Scheduler.TaskBuilder() {
            private long delay;
            private long repeat;

            @Override public Scheduler.TaskBuilder delay(long time, TimeUnit unit) { delay = unit.toMillis(time); return this; }
            @Override public Scheduler.TaskBuilder repeat(long time, TimeUnit unit) { repeat = unit.toMillis(time); return this; }

            @Override
            public ScheduledTask schedule() {
                Runnable safe = () -> {
                    try {
                        runnable.run();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                };
                ScheduledFuture<?> f = repeat > 0
                        ? pool.scheduleAtFixedRate(safe, delay, repeat, TimeUnit.MILLISECONDS)
                        : pool.schedule(safe, delay, TimeUnit.MILLISECONDS);
                return () -> f.cancel(false);
            }
        };
    }

    @Override
    public EventManager getEventManager() {
        return (plugin, listener) -> {
            for (Method m : listener.getClass().getMethods()) {
                // The order given in @Subscribe is dropped, and a handler that also takes a
                // continuation parameter is skipped. Velocity sorts handlers by that order and
                // accepts the two-parameter form.
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterCount() == 1) {
                    subscribers.add(new Subscriber(listener, m));
                }
            }
        };
    }

    /** Calls every subscriber of the event's type, in registration order, and returns the event. */
    public <E> E fire(E event) {
        // Handlers run one after another on the caller's thread, and fire hands back the same
        // event when they are done; Velocity's EventManager.fire instead returns a
        // CompletableFuture that completes once the handlers have run.
        for (Subscriber s : subscribers) {
            if (!s.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                s.method().invoke(s.listener(), event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return event;
    }

    @Override
    public CommandManager getCommandManager() {
        return new CommandManager() {
            @Override
            public CommandMeta.Builder metaBuilder(String alias) {
                List<String> aliases = new ArrayList<>(List.of(alias));
                return new CommandMeta.Builder() {
                    @Override public CommandMeta.Builder aliases(String... more) { aliases.addAll(Arrays.asList(more)); return this; }
                    // The owning plugin is ignored, so commands are not tied to any plugin.
                    @Override public CommandMeta.Builder plugin(Object plugin) { return this; }
                    @Override public CommandMeta build() { return () -> aliases; }
                };
            }

            @Override
            public void register(CommandMeta meta, Command command) {
                // Every command is cast to SimpleCommand, so registering a BrigadierCommand or
                // RawCommand fails here with ClassCastException; Velocity accepts those kinds of
                // command as well.
                for (String a : meta.getAliases()) commands.put(a.toLowerCase(), (SimpleCommand) command);
            }
        };
    }

    @Override
    public PluginManager getPluginManager() {
        return new PluginManager() {
            @Override public Optional<PluginContainer> fromInstance(Object instance) { return Optional.ofNullable(plugins.get(instance)); }
            @Override public boolean isLoaded(String id) {
                return companions.contains(id) || plugins.values().stream().anyMatch(p -> p.getDescription().getId().equals(id));
            }
        };
    }

    @Override public Collection<RegisteredServer> getAllServers() { return new ArrayList<>(servers.values()); }
    @Override public Optional<RegisteredServer> getServer(String name) { return Optional.ofNullable(servers.get(name.toLowerCase())); }
    @Override public Collection<Player> getAllPlayers() { return new ArrayList<>(players.values()); }
    @Override public int getPlayerCount() { return players.size(); }
    @Override public ConsoleCommandSource getConsoleCommandSource() { return console; }
    /**
     * Online mode is always reported as off; Velocity takes it from the online-mode setting in
     * velocity.toml, which is on by default.
     */
    @Override public ProxyConfig getConfiguration() { return () -> false; }
    @Override public ProxyVersion getVersion() { return new ProxyVersion("Velocity", "Stand-in", "3.3.0"); }

    @Override
    public Optional<Player> getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).map(p -> (Player) p).findFirst();
    }

    // ---- the simulated network ----

    void print(String receiver, String kind, Component c) {
        say("[" + receiver + "] " + kind + ": " + plain(PlainTextComponentSerializer.plainText().serialize(c)));
    }

    /** One line, without legacy colour codes. */
    static String plain(String s) {
        return s.replaceAll("§.", "").replace("\n", " / ");
    }

    void say(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Granted nodes by player name; a name may be granted nodes before it logs in. */
    Set<String> permissions(String name) {
        return permissions.computeIfAbsent(name.toLowerCase(), k -> ConcurrentHashMap.newKeySet());
    }

    void remove(StandInPlayer p) {
        players.remove(p.getUsername().toLowerCase());
    }

    /** A player's login: LoginEvent, then the first connection (to the named server or the first one). */
    public void login(String name, String serverName) {
        StandInPlayer p = new StandInPlayer(this, name);
        if (luckPerms != null) luckPerms.join(p.getUniqueId(), name);
        LoginEvent login = fire(new LoginEvent(p));
        if (!login.getResult().isAllowed()) {
            print(name, "kick", login.getResult().getReasonComponent().orElse(Component.empty()));
            return;
        }
        players.put(name.toLowerCase(), p);
        say(name + " logged in");
        RegisteredServer target = serverName == null ? servers.values().iterator().next() : servers.get(serverName.toLowerCase());
        if (target == null) {
            say("no server " + serverName);
            return;
        }
        connect(p, target);
    }

    /** ServerPreConnectEvent; the player ends up where its result points, or stays. */
    void connect(StandInPlayer p, RegisteredServer target) {
        ServerPreConnectEvent e = fire(new ServerPreConnectEvent(p, target));
        Optional<RegisteredServer> to = e.getResult().getServer();
        if (!players.containsKey(p.getUsername().toLowerCase())) return;
        if (to.isPresent()) {
            p.server = to.get();
            say(p.getUsername() + " is now on " + to.get().getServerInfo().getName());
        } else {
            say(p.getUsername() + " could not connect to " + target.getServerInfo().getName());
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = players.get(name.toLowerCase());
        if (p == null) say("no player " + name);
        return p;
    }

    /** One console line: a stand-in word or a proxy command. */
    public void console(String line) {
        String[] w = line.trim().split(" ", -1);
        StandInPlayer p;
        switch (w[0]) {
            case "" -> { }
            case "login" -> login(w[1], w.length > 2 ? w[2] : null);
            case "connect" -> {
                if ((p = player(w[1])) != null) {
                    Optional<RegisteredServer> s = getServer(w[2]);
                    if (s.isPresent()) connect(p, s.get()); else say("no server " + w[2]);
                }
            }
            case "quit" -> { if ((p = player(w[1])) != null) { remove(p); say(w[1] + " left"); } }
            case "perm" -> { permissions(w[1]).add(w[2]); say(w[1] + " now has " + w[2]); }
            case "as" -> { if ((p = player(w[1])) != null) command(p, line.trim().split(" ", 3)[2]); }
            case "complete" -> say("suggestions: " + complete(console, line.stripLeading().length() > 9 ? line.stripLeading().substring(9) : ""));
            case "ping" -> ping();
            case "lp" -> {
                if (luckPerms == null) { say("LuckPerms is not installed"); return; }
                StandInPlayer target = w.length > 2 ? players.get(w[2].toLowerCase()) : null;
                if (w.length > 5 && w[3].equals("permission")) permissions(w[2]).add(w[5]);
                say(luckPerms.command(line, new StandInPlayer(this, w.length > 2 ? w[2] : "").getUniqueId(), target));
            }
            case "miniplaceholders" -> {
                if (!companions.contains("miniplaceholders")) { say("MiniPlaceholders is not installed"); return; }
                say("parsed: " + plain(PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage()
                        .deserialize(line.trim().split(" ", 3)[2], MiniPlaceholders.getGlobalPlaceholders()))));
            }
            case "players" -> players.values().forEach(x -> say(x.getUsername() + " on "
                    + (x.server == null ? "-" : x.server.getServerInfo().getName())));
            case "shutdown" -> shutdown();
            default -> command(console, line.trim());
        }
    }

    private SimpleCommand.Invocation invocation(CommandSource source, String[] args) {
        return new SimpleCommand.Invocation() {
            @Override public CommandSource source() { return source; }
            @Override public String[] arguments() { return args; }
        };
    }

    private void command(CommandSource source, String line) {
        String[] parts = line.split(" ", 2);
        SimpleCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null) {
            say("unknown command: " + parts[0]);
            return;
        }
        SimpleCommand.Invocation inv = invocation(source, parts.length > 1 ? parts[1].trim().split(" +") : new String[0]);
        if (!cmd.hasPermission(inv)) {
            say("you may not use " + parts[0]);
            return;
        }
        cmd.execute(inv);
    }

    private List<String> complete(CommandSource source, String line) {
        String[] parts = line.split(" ", 2);
        SimpleCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null || parts.length < 2) return List.of();
        SimpleCommand.Invocation inv = invocation(source, parts[1].split(" ", -1));
        return cmd.hasPermission(inv) ? cmd.suggest(inv) : List.of();
    }

    private void ping() {
        ServerPing ping = fire(new ProxyPingEvent(new ServerPing(new ServerPing.Version(767, "Velocity 3.3.0"),
                players.size(), 500, new ArrayList<>(), Component.text("A Velocity Server")))).getPing();
        say("motd: " + plain(PlainTextComponentSerializer.plainText().serialize(ping.getDescriptionComponent())));
        say("version: " + plain(ping.getVersion().getName()) + " (protocol " + ping.getVersion().getProtocol() + ")");
        say("players: " + ping.getOnline() + "/" + ping.getMax());
        ping.getSample().forEach(s -> say("sample: " + plain(s.getName())));
    }

    public void shutdown() {
        fire(new ProxyShutdownEvent());
        if (luckPerms != null) {
            try {
                luckPerms.disable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pool.shutdownNow();
        try { // tasks already running finish their writes before the proxy is gone
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        say("proxy stopped");
    }

    /** bStats: the owner's switch in plugins/bStats, set off on a new proxy so nothing leaves the machine. */
    private static void bstatsOff(Path pluginsDir) {
        Path bstats = pluginsDir.resolve("bStats/config.txt");
        try {
            if (Files.exists(bstats)) return;
            Files.createDirectories(bstats.getParent());
            Files.writeString(bstats, "enabled=false\nserver-uuid=" + UUID.randomUUID() + "\nlog-errors=false\n"
                    + "log-sent-data=false\nlog-response-status-text=false\n");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Reads the plugin's descriptor and loads it from its jar. */
    public Object loadJar(File jar, Path pluginsDir) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        String json;
        try (InputStream in = loader.getResourceAsStream("velocity-plugin.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return load(field(json, "id"), field(json, "version"), loader.loadClass(field(json, "main")), pluginsDir);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) throw new IllegalArgumentException("velocity-plugin.json lacks " + name);
        return m.group(1);
    }

    /**
     * Arguments: the plugin jar, then optional --dir (default run/proxy), --servers (default
     * lobby,survival,creative), --luckperms and --miniplaceholders (those plugins present).
     */
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get("run/proxy");
        List<String> names = List.of("lobby", "survival", "creative");
        boolean lp = false;
        boolean mini = false;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--dir")) dir = Paths.get(args[++i]);
            else if (args[i].equals("--servers")) names = Arrays.asList(args[++i].split(","));
            else if (args[i].equals("--luckperms")) lp = true;
            else if (args[i].equals("--miniplaceholders")) mini = true;
        }
        Path pluginsDir = dir.resolve("plugins");
        StandInProxy proxy = new StandInProxy(names);
        if (lp) proxy.withLuckPerms();
        if (mini) proxy.withMiniPlaceholders();
        proxy.loadJar(new File(args[0]), pluginsDir);
        proxy.say("proxy ready; servers: " + String.join(", ", names));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                proxy.console(line);
            } catch (Exception e) {
                proxy.say("error: " + e);
            }
            if (line.trim().equals("shutdown")) break;
        }
        System.exit(0);
    }
}
