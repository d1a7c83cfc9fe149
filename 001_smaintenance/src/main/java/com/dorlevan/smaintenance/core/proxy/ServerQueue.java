package com.dorlevan.smaintenance.core.proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerQueue {

    /**
     * One set per lowercased scope. LinkedHashSet keeps arrival order and ignores duplicate adds.
     */
    private final Map<String, Set<UUID>> queues = new ConcurrentHashMap<String, Set<UUID>>();

    public void add(String scope, UUID id) {
        final String key = scope.toLowerCase(Locale.ROOT);
        // compute is atomic with drain's remove, so the add lands either in the set that drain
        // takes or in a fresh one, and no add is lost.
        queues.compute(key, (k, set) -> {
            if (set == null) set = Collections.synchronizedSet(new LinkedHashSet<UUID>());
            set.add(id);
            return set;
        });
    }

    public List<UUID> drain(String scope) {
        // The queue is removed before copying, so later adds start a fresh set. Iterating a
        // synchronizedSet must hold its lock.
        final Set<UUID> set = queues.remove(scope.toLowerCase(Locale.ROOT));
        if (set == null) return new ArrayList<UUID>();
        synchronized (set) {
            return new ArrayList<UUID>(set);
        }
    }

    public void remove(UUID id) {
        for (Set<UUID> s : queues.values()) s.remove(id);
    }
}
