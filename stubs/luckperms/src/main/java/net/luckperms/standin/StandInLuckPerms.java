// Stand-in for the LuckPerms plugin (not served): users of the players who joined, groups,
// permissions, prefix and suffix, and context calculators, behind the served LuckPerms API and
// registered with LuckPermsProvider. Only the API members that callers use answer; any other
// throws UnsupportedOperationException.
package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ContextCalculator;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.context.ContextSetFactory;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

public final class StandInLuckPerms {

    private static final class UserData {
        final UUID id;
        final String name;
        final Set<String> groups = new LinkedHashSet<>(List.of("default"));
        final Set<String> permissions = ConcurrentHashMap.newKeySet();
        volatile String prefix;
        volatile String suffix;

        UserData(UUID id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Map<UUID, UserData> users = new ConcurrentHashMap<>();
    private final List<ContextCalculator<Object>> calculators = new CopyOnWriteArrayList<>();

    /** Builds the API object and registers it, as the LuckPerms plugin does when it enables. */
    public static StandInLuckPerms enable() throws Exception {
        StandInLuckPerms lp = new StandInLuckPerms();
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, lp.api());
        return lp;
    }

    /** Unregisters the API object, as the LuckPerms plugin does when it disables. */
    public void disable() throws Exception {
        Method unregister = LuckPermsProvider.class.getDeclaredMethod("unregister");
        unregister.setAccessible(true);
        unregister.invoke(null);
    }

    /** A player joined: its user is made (once) and kept loaded. */
    public void join(UUID id, String name) {
        users.computeIfAbsent(id, k -> new UserData(id, name));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> methods) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            switch (m.getName()) {
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return type.getSimpleName() + methods.getOrDefault("toString", a -> "").apply(args);
                default:
                    Function<Object[], Object> f = methods.get(m.getName());
                    if (f == null) throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName());
                    return f.apply(args);
            }
        });
    }

    private LuckPerms api() {
        // loadUser completes with null for a player who never joined, unlike LuckPerms, which
        // loads or makes a user for any UUID.
        UserManager userManager = proxy(UserManager.class, Map.of(
                "getUser", a -> user(users.get((UUID) a[0])),
                "loadUser", a -> CompletableFuture.completedFuture(user(users.get((UUID) a[0]))),
                "lookupUniqueId", a -> CompletableFuture.completedFuture(users.values().stream()
                        .filter(u -> u.name.equalsIgnoreCase((String) a[0])).map(u -> u.id).findFirst().orElse(null))));
        ContextSetFactory factory = proxy(ContextSetFactory.class, Map.of("immutableBuilder", a -> contextBuilder()));
        // signalContextUpdate does nothing here; the calculators are asked only by the info
        // command, so there is no cached context to clear as in LuckPerms.
        @SuppressWarnings("unchecked")
        ContextManager contexts = proxy(ContextManager.class, Map.of(
                "getContextSetFactory", a -> factory,
                "registerCalculator", a -> calculators.add((ContextCalculator<Object>) a[0]),
                "unregisterCalculator", a -> calculators.remove(a[0]),
                "signalContextUpdate", a -> null));
        return proxy(LuckPerms.class, Map.of("getUserManager", a -> userManager, "getContextManager", a -> contexts));
    }

    private ImmutableContextSet.Builder contextBuilder() {
        Map<String, Set<String>> values = new LinkedHashMap<>();
        ImmutableContextSet.Builder[] self = new ImmutableContextSet.Builder[1];
        self[0] = proxy(ImmutableContextSet.Builder.class, Map.of(
                "add", a -> {
                    values.computeIfAbsent((String) a[0], k -> new LinkedHashSet<>()).add((String) a[1]);
                    return self[0];
                },
                "build", a -> proxy(ImmutableContextSet.class, Map.of("toString", b -> values.toString()))));
        return self[0];
    }

    private User user(UserData d) {
        if (d == null) return null;
        // checkPermission gives only TRUE or UNDEFINED, never FALSE, since only nodes added by
        // permission set are kept; LuckPerms also gives FALSE for a node set to false.
        CachedPermissionData perms = proxy(CachedPermissionData.class, Map.of(
                "checkPermission", a -> d.permissions.contains((String) a[0]) ? Tristate.TRUE : Tristate.UNDEFINED));
        CachedMetaData meta = proxy(CachedMetaData.class, Map.of("getPrefix", a -> d.prefix, "getSuffix", a -> d.suffix));
        CachedDataManager cached = proxy(CachedDataManager.class, Map.of(
                "getPermissionData", a -> perms, "getMetaData", a -> meta));
        // getQueryOptions gives null, where LuckPerms gives the user's query options, and
        // getInheritedGroups ignores its query options and gives just the user's own groups by
        // name, without the groups those inherit or any context filtering.
        return proxy(User.class, Map.of(
                "getUniqueId", a -> d.id,
                "getUsername", a -> d.name,
                "getQueryOptions", a -> null,
                "getCachedData", a -> cached,
                "getInheritedGroups", a -> {
                    List<Group> out = new ArrayList<>();
                    for (String g : d.groups) out.add(proxy(Group.class, Map.of("getName", b -> g)));
                    return out;
                }));
    }

    /**
     * The console words {@code lp user <name> parent add <group>}, {@code lp user <name> meta
     * setprefix|setsuffix <text>}, {@code lp user <name> permission set <node>} and
     * {@code lp user <name> info}; subject is what the context calculators are asked about.
     */
    public String command(String line, UUID id, Object subject) {
        String[] w = line.trim().split(" ", 6);
        if (w.length < 4 || !w[1].equals("user")) return "usage: lp user <name> parent add|meta setprefix|meta setsuffix|permission set|info";
        join(id, w[2]);
        UserData d = users.get(id);
        String what = w[3] + (w.length > 4 ? " " + w[4] : "");
        switch (what) {
            case "parent add" -> d.groups.add(w[5].toLowerCase());
            case "meta setprefix" -> d.prefix = w[5];
            case "meta setsuffix" -> d.suffix = w[5];
            case "permission set" -> d.permissions.add(w[5]);
            case "info" -> {
                Map<String, List<String>> ctx = new LinkedHashMap<>();
                for (ContextCalculator<Object> c : calculators) {
                    c.calculate(subject, (k, v) -> ctx.computeIfAbsent(k, x -> new ArrayList<>()).add(v));
                }
                return "lp " + d.name + ": groups " + d.groups + ", prefix " + d.prefix + ", suffix " + d.suffix
                        + ", permissions " + d.permissions + ", contexts " + ctx;
            }
            default -> { return "unknown lp command: " + what; }
        }
        return "lp " + d.name + ": " + what + " done";
    }
}
